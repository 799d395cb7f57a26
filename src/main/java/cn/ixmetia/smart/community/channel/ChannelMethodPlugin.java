/*
 * Bridges a Flutter method channel to the native push and video SDKs. registerWith builds the
 * static channel and installs a handler instance. onMethodCall first maps the method name to an
 * index, then acts on that index: exit the process, move the task to the background, clear push
 * aliases on logout, or, for setPushInfo, initialise HikVision, Aliyun push and JPush and reply
 * with both device ids as a JSON string. The static methodChannel is also used by
 * MyJPushMessageReceiver to call into Dart, and it stays null until registerWith has run.
 */
package cn.ixmetia.smart.community.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.ixmetia.smart.community.SmartCommunityApplication;
import cn.ixmetia.smart.community.push.AliPushCommonCallBackExt;
import cn.ixmetia.smart.community.push.HikVisionSDKCallBackExt;
import cn.ixmetia.smart.community.util.AppUtil;
import cn.ixmetia.smart.community.util.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.hikvision.cloud.sdk.CloudOpenSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

public class ChannelMethodPlugin implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL_METHOD_CALL = "cn.ixmetia.smart.community.channel/CHANNEL_METHOD_CALL";
    /**
     * Shared with the push receiver; each registerWith call replaces it with a new channel.
     */
    public static MethodChannel methodChannel;
    private static final String TAG = "ChannelMethodPlugin";
    private Context context;
    private Activity activity;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        methodChannel = new MethodChannel(registrar.messenger(), CHANNEL_METHOD_CALL);

        // The constructor reads the application context from this activity, so the registrar must
        // supply a non-null activity.
        ChannelMethodPlugin instance = new ChannelMethodPlugin(registrar.activity());
        //setMethodCallHandler在此通道上接收方法调用的回调
        methodChannel.setMethodCallHandler(instance);
    }

    /**
     * The activity is kept for moveTaskToBack, getApplication and the HikVision callback, while
     * the application context serves the push SDKs and toasts.
     */
    public ChannelMethodPlugin(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    /***
     * 设置阿里云推送服务信息
     * @param aliAccount
     */
    private void setAliCloudPushInfo(String aliAccount, String phoneNumber) {
        //打开推送服务
        PushServiceFactory.getCloudPushService().turnOnPushChannel(new AliPushCommonCallBackExt(context, "打开推送"));

        //绑定手机号
        if (StringUtil.isNotEmpty(phoneNumber)) {
            // Binding is skipped for an empty phone number, but the push channel is still turned
            // on.
            PushServiceFactory.getCloudPushService().bindPhoneNumber(phoneNumber, new AliPushCommonCallBackExt(context, "绑定手机"));
        }

        // onMethodCall passes userIdMd5 here as the alias.
        if (StringUtil.isNotEmpty(aliAccount)) {
            //设置阿里云账号别名,这里使用非明文形式的Md5加密账号来标识, AddAlias方式可以添加多个Alias
            PushServiceFactory.getCloudPushService().addAlias(aliAccount, new AliPushCommonCallBackExt(context, "设置别名"));
        }
    }

    /****
     * 初始化极光客户ID和别名
     */
    private void initJPush(String userIdMd5, String aliPushAlias) {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
        // Sequence 100 is the same value that logout passes to deleteAlias. The alias here is the
        // mobile number that onMethodCall passes in.
        JPushInterface.setAlias(context, 100, aliPushAlias);
    }

    /**
     * 初始化海康威视云镜
     *
     * @param application
     * @param accessToken
     */
    private void initHikVisionSDK(Application application, String accessToken) {
        // With an empty token only the HikVision init is skipped; the caller still goes on to set
        // up both push services.
        if (StringUtil.isEmpty(accessToken)) {
            AppUtil.showDebugToast(context, "海康威视sdk token为空!");
            return;
        }
        // SDK logging follows the app-wide debug flag, and the init result is reported through a
        // debug toast and a log line.
        CloudOpenSDK.getInstance()
                .setLogDebugMode(SmartCommunityApplication.isDebugMode)
                .init(application, accessToken, new HikVisionSDKCallBackExt(activity, TAG));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Read for every call, but only the setPushInfo branch uses it.
        String userIdMd5 = call.argument("userIdMd5");
        int cmdIndex = -1;
        Log.i(TAG, "onMethodCall:" + call.method);
        // An unknown name keeps index -1, which falls through to notImplemented in the second
        // switch.
        switch (call.method) {
            case "setPushInfo":
                cmdIndex = 3;
                break;
            case "logout":
                cmdIndex = 2;
                break;
            case "runBackground":
                cmdIndex = 1;
                break;
            case "exitApp":
                cmdIndex = 0;
                break;
            default:
                cmdIndex = -1;
                break;
        }

        switch (cmdIndex) {
            case 0:
                // The process ends without replying to the Dart caller.
                System.exit(0);
                break;
            case 1:
                // The reply is sent before the task moves to the background.
                result.success(true);
                activity.moveTaskToBack(true);
                break;
            case 2:
                JPushInterface.deleteAlias(context, 100);
                //登出清理阿里云推送
                PushServiceFactory.getCloudPushService().removeAlias(null, null);
                // 账号解绑绑定手机号
                PushServiceFactory.getCloudPushService().unbindPhoneNumber(new AliPushCommonCallBackExt(context, "解绑手机"));
                // The reply does not wait for the unbind; that outcome appears only through the
                // callback's toast and log.
                result.success("清除推送标记");
                break;
            case 3:
                JSONObject jsonResult = new JSONObject();
                // A missing user id is answered through success with plain text rather than JSON,
                // so the Dart side must tell the two replies apart.
                if (StringUtil.isEmpty(userIdMd5)) {
                    jsonResult.put("errMsg", "用户id为空");
                    result.success("用户id为空");
                } else {
                    // Assumes the call arguments arrive as a map holding token and mobile.
                    HashMap args = (HashMap) call.arguments;
                    String token = (String) args.get("token");
                    Application myApp = activity.getApplication();
                    initHikVisionSDK(myApp, token);//初始化海康威视云镜

                    String mobile = (String) args.get("mobile");
                    setAliCloudPushInfo(userIdMd5, mobile);//设置阿里云推送

                    initJPush(userIdMd5, mobile);//初始化极光推送客户id

                    // 获取客户id
                    String jPushDeviceRegistrationID = JPushInterface.getRegistrationID(context);
                    CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
                    String aliPushDeviceId = cloudPushService.getDeviceId();

                    jsonResult.put("jPushDeviceId", jPushDeviceRegistrationID);
                    // The key is spelled aliPusDeviceId, and the Dart side must read it under that
                    // exact name.
                    jsonResult.put("aliPusDeviceId", aliPushDeviceId);
                    result.success(jsonResult.toString());
                }

                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
