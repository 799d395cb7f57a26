/*
 * Reports the HikVision SDK init result as a debug toast and a log line under the tag given by the
 * caller.
 */
package cn.ixmetia.smart.community.push;

import android.content.Context;

import cn.ixmetia.smart.community.util.AppUtil;

import com.hikvision.cloud.sdk.core.OnCommonCallBack;

public class HikVisionSDKCallBackExt implements OnCommonCallBack {
    private Context context;
    private String tag;

    public HikVisionSDKCallBackExt(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public void onSuccess() {
        AppUtil.showDebugToast(context, "HikVisionSDK初始化成功", tag);
    }

    @Override
    public void onFailed(Exception e) {
        // If the exception has no message, concatenation inserts the text "null".
        AppUtil.showDebugToast(context, "HikVisionSDK初始化失败:" + e.getLocalizedMessage(), tag);
    }

}
