/*
 * Reports the outcome of an Aliyun push operation as a debug toast plus a log line, each prefixed
 * with the operation label given at construction.
 */
package cn.ixmetia.smart.community.push;

import android.content.Context;

import cn.ixmetia.smart.community.util.AppUtil;

import com.alibaba.sdk.android.push.CommonCallback;

/**
 * 阿里云推送服务接口回调拓展类
 */
public class AliPushCommonCallBackExt implements CommonCallback {
    //发起操作
    private String operation = "操作";
    private Context context;
    /**
     * Log tag used by the two-argument constructor.
     */
    private String TAG="AliPushCommonCallBackExt";

    public AliPushCommonCallBackExt(Context context, String aliPushOperation) {
        this.context = context;
        this.operation = aliPushOperation;
    }

    public AliPushCommonCallBackExt(Context context, String aliPushOperation,String TAG) {
        this.context = context;
        this.operation = aliPushOperation;
        this.TAG=TAG;
    }

    @Override
    public void onSuccess(String s) {
        // For example, operation "X" with result "ok" gives "X成功,返回结果:ok".
        String message = String.format("%s成功,返回结果:%s", operation, s);
        AppUtil.showDebugToast(context, message,TAG);
    }

    @Override
    public void onFailed(String errorCode, String errorMessage) {
        String message = String.format("%s失败,错误代码:%s,错误原因:%s", operation, errorCode, errorMessage);
        AppUtil.showDebugToast(context, message,TAG);
    }
}
