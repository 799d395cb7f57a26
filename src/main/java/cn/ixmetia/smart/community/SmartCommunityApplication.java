/*
 * Sets up app-wide state and push services once per process start. onCreate first records whether
 * the installed APK is debuggable, then creates the high-importance notification channel with id
 * "1" on Android 8.0+. It then initializes JPush and removes its alias, and finally initializes
 * Alibaba Cloud push and registers with it. Registration is asynchronous, and its outcome is only
 * reported through AppUtil.showDebugToast.
 */
package cn.ixmetia.smart.community;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;
import cn.ixmetia.smart.community.util.AppUtil;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import io.flutter.app.FlutterApplication;

public class SmartCommunityApplication extends FlutterApplication {

    private static final String TAG = "SmartCommunityApp";
    /**
     * Static and shared process-wide; it stays false until onCreate calls isApkInDebug.
     */
    public static boolean isDebugMode;
    private void isApkInDebug(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Tests the FLAG_DEBUGGABLE bit, which is set when the manifest marks the application as
        // debuggable.
        isDebugMode = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void initPushChannel(String channelId){
        /*
         * 设置通知渠道的重要性:
         * 级别　                                               取值　                描述
         * IMPORTANCE_NONE(关闭通知) 　                              0　               会关闭通知。
         * IMPORTANCE_MIN(开启通知，不会弹出，但没有提示音，状态栏中无显示) 　                 1　               没有提示音，不会弹出，状态栏中被折叠在最后。
         * IMPORTANCE_LOW(开启通知，不会弹出，不发出提示音，状态栏中显示) 　                    2　               没有提示音，不会弹出，但是状态栏中会显示。
         * IMPORTANCE_DEFAULT(开启通知，不会弹出，发出提示音，状态栏中显示) 　               3　              有提示音，不会弹出，状态栏中会显示。
         * IMPORTANCE_HIGH：(开启通知，会弹出，发出提示音，状态栏中显示) 　                                                            4　              有提示音，会弹出，状态栏中会显示。
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Per the table above, IMPORTANCE_HIGH (4) makes notifications on this channel pop up
            // and play a sound.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "smart_community_push_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("阿里云消息推送通道");
            notificationChannel.enableVibration(true);
            // The first value is the delay before vibrating and the second is the vibration
            // length: wait 100 ms, then vibrate for 200 ms.
            notificationChannel.setVibrationPattern(new long[]{100, 200});
            // If the service lookup returns null, no channel is created, and posting to channel
            // "1" on 8.0+ has no channel to use.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any push setup, so isDebugMode is already set when the later steps and their
        // callbacks run.
        isApkInDebug(getApplicationContext());
        //初化NotifictionChannel(Android 8.0 new)
        initPushChannel("1");
        /**
         * 极光推送初始化
         */
        JPushInterface.init(getApplicationContext());
        // The second argument is the JPush sequence number, which identifies this request in the
        // alias result callback.
        JPushInterface.deleteAlias(getApplicationContext(),100);
        initAliPush(getApplicationContext());

    }

    private void initAliPush(final Context context) {
        //初始化（内包含上传推送渠道逻辑）
        PushServiceFactory.init(context);
        //注册推送
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The callback runs later, which is why the context is captured as a final parameter.
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                AppUtil.showDebugToast(context, "阿里云推送初始化成功", TAG);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                AppUtil.showDebugToast(context, String.format("阿里云推送初始化失败,错误代码:%s,错误原因:%s", errorCode, errorMessage), TAG);
            }
        });
    }
}
