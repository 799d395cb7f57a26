/*
 * Receives the click broadcast from notifications posted by AppUtil.showNotification and opens
 * MyFlutterActivity; any other action does nothing.
 */
package cn.ixmetia.smart.community.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ixmetia.smart.community.activity.MyFlutterActivity;

public class NotificationActionReceiver extends BroadcastReceiver {
    /**
     * AppUtil.showNotification sets this same action on its click intent.
     */
    public static final String NOTIFICATION_CLICKED="notification_clicked";
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()){
            case NOTIFICATION_CLICKED:
                context.startActivity(MyFlutterActivity.createIntent(context));
                break;
        }
    }
}
