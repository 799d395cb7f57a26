// Stand-in for the EZ open SDK's CheckTextButton: a text button of the player's control bar.
package com.videogo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CheckTextButton extends TextView {
    public CheckTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
