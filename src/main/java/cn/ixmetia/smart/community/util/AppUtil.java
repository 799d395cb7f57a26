/*
 * Static helpers for notifications, settings, toasts and permission checks, plus the dispatch of
 * JPush extras into video-call handling. handleMessage parses the extras and defaults the action
 * to video. handleCalling then either starts RingingActivity or broadcasts an exit action,
 * depending on cmdType. Debug toasts appear only while SmartCommunityApplication.isDebugMode is
 * set.
 */
package cn.ixmetia.smart.community.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.ixmetia.smart.community.R;
import cn.ixmetia.smart.community.SmartCommunityApplication;
import cn.ixmetia.smart.community.activity.RingingActivity;

import com.alibaba.fastjson.JSONObject;
import com.videogo.util.DateTimeUtil;

import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class AppUtil {
    public static final String PUSH_CHANNEL_ID = "smart_community_push_channel";
    public static final String PUSH_CHANNEL_NAME = "smart_community_push_channel";
    public static final String KEY_PUSH_CMD_TYPE = "cmdType";
    public static final String VAL_PUSH_CMD_TYPE_REQUEST = "request";
    public static final String VAL_PUSH_CMD_TYPE_CANCEL = "cancel";
    public static final String VAL_PUSH_CMD_TYPE_HANGUP = "hangUp";
    private static final String[] ACTION_LIST = new String[]{"fee", "repair", "notice", "suggest"};

    private static final String TAG = "AppUtil";

    /**
     * On O and later the channel is created on every call; for an existing id, Android keeps the
     * user's channel settings.
     */
    public static void showNotification(Context ctx, String title, String text, int id, String channelId, int icon) {
        // Without a notification service the method returns silently and nothing is posted.
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // 通知点击事件
        Intent clickedIntent = new Intent(ctx, NotificationActionReceiver.class);
        clickedIntent.setAction(NotificationActionReceiver.NOTIFICATION_CLICKED);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one click
        // PendingIntent, which broadcasts to NotificationActionReceiver.
        PendingIntent piClick = PendingIntent.getBroadcast(ctx, 0, clickedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon_bitmap = BitmapFactory.decodeResource(ctx.getResources(), icon);
        Notification notification;
        // On O and later the notification is ongoing and not auto-cancelled, so it stays until
        // cancelled by id. Below O it is auto-cancelled when tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, PUSH_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(ctx, channelId);
            builder.setTicker("来自有你社区的通知");
            builder.setChannelId(channelId);
            builder.setContentTitle(title);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setContentText(text);
            builder.setContentIntent(piClick);
            builder.setSmallIcon(R.drawable.logo48);
            // The icon parameter supplies only the large bitmap here; the small icon is always
            // logo48.
            builder.setLargeIcon(icon_bitmap);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
            builder.setTicker("来自有你物联的通知");
            builder.setAutoCancel(true);
            builder.setSmallIcon(icon);
            builder.setContentTitle(title);
            builder.setContentText(text);
            // On API 24 and 25 the compat priority takes the IMPORTANCE_HIGH value; below 24 it
            // takes PRIORITY_MAX.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPriority(NotificationManagerCompat.IMPORTANCE_HIGH);
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
            builder.setContentIntent(piClick);
            builder.setLargeIcon(icon_bitmap);
            // This replaces the small icon set from the icon parameter earlier, so the final small
            // icon is logo48 on both paths.
            builder.setSmallIcon(R.drawable.logo48);//图片必须透明度为纯白色
            notification = builder.build();
        }

        // Posting again with the same id replaces the earlier notification.
        notificationManager.notify(id, notification);
    }

    public static void startSetting(Context ctx) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The test is strictly greater than O, so API 26 itself takes the explicit
        // InstalledAppDetails route, while API 27 and up use the app-details settings action.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
            intent.setData(uri);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", ctx.getPackageName());
        }
        ctx.startActivity(intent);
    }

    public static void showToast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查权限
     */
    public static boolean checkPermission(Activity activity, String[] permissions) {
        // EasyPermissions reports true only when every listed permission is granted.
        return EasyPermissions.hasPermissions(activity, permissions);
    }

    /*****
     * 处理来自极光推送的消息
     * @param notificationExtras
     * @param notificationId
     * @param context
     */
    public static synchronized void handleMessage(String notificationExtras, int notificationId, Context context) {
        // The extras must be a non-null JSON object; the receiver checks for empty extras before
        // calling this.
        Map extras = JSONObject.parseObject(notificationExtras.trim());
        String action = (String) extras.get("a");
        // A missing or empty "a" is treated as video. Any other action matches no case and is
        // ignored: {"a":"fee"} does nothing here, while {"deviceSerial":"S","cmdType":"request"}
        // reaches handleCalling.
        if (StringUtil.isEmpty(action)) {
            action = "video";//默认值是 video
        }
        switch (action) {
            case "video":
                handleCalling(extras, notificationId, context);
                break;
            default:

        }
    }


    /**
     * Both methods lock on the AppUtil class, and handleMessage holds that lock while it calls
     * this one.
     */
    public static synchronized void handleCalling(Map<String, Object> map, int notificationID, Context context) {
        // Messages without deviceSerial are ignored.
        if (map.containsKey("deviceSerial")) {
            String deviceSerial = (String) map.get("deviceSerial");
            String deviceId = (String) map.get("deviceId");
            String cmdType = (String) map.get(KEY_PUSH_CMD_TYPE);
            String callerName = (String) map.get("callerName");

            int channelNo = RingingActivity.DEVICE_CHANNEL_NO;
            if (map.containsKey("channelNo")) {
                // channelNo must be an integer when present; otherwise
                // RingingActivity.DEVICE_CHANNEL_NO is used.
                channelNo = (int) map.get("channelNo");
            }

            // A missing cmdType counts as hangUp, so a message holding only deviceSerial sends the
            // exit broadcast. An unknown cmdType matches no case and does nothing.
            cmdType = StringUtil.isEmpty(cmdType) ? VAL_PUSH_CMD_TYPE_HANGUP : cmdType;
            switch (cmdType) {
                case VAL_PUSH_CMD_TYPE_REQUEST: //呼叫
                    Log.i(TAG, "**************************************************发送呼叫广播");
                    context.startActivity(
                            RingingActivity.createIntent(context, 0, callerName, deviceSerial, deviceId, notificationID, channelNo));
                    break;
                case VAL_PUSH_CMD_TYPE_CANCEL:
                    closeOrHangup(context, deviceSerial);
                    Log.i(TAG, "**************************************************发送中断广播");
                    break;
                case VAL_PUSH_CMD_TYPE_HANGUP:
                    closeOrHangup(context, deviceSerial);
                    Log.i(TAG, "**************************************************发送挂断广播");
                    break;
            }
        }
    }

    private static void closeOrHangup(Context context, String deviceSerial) {
        // Cancel and hangUp send this same broadcast, with the serial carried under
        // KEY_DEVICE_SERIAL.
        Intent intent = new Intent(RingingActivity.ACTION_EXIT_RINGING_ACTIVITY);
        intent.putExtra(RingingActivity.KEY_DEVICE_SERIAL, deviceSerial);
        context.sendBroadcast(intent);
    }

    public static void showShortToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        // A null msg is shown as the text "null".
        Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike showShortToast, there is no null check on context, and nothing happens outside debug
     * mode.
     */
    public static void showDebugToast(Context context, String msg) {
        if (SmartCommunityApplication.isDebugMode) {
            Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showDebugToast(Context context, String msg, String tag) {
        if (SmartCommunityApplication.isDebugMode) {
            // The toast is prefixed with the current time. The log line below is written whether
            // or not debug mode is on.
            Toast.makeText(context, String.format("[%s]%s", DateTimeUtil.getNow().toString(), msg), Toast.LENGTH_SHORT).show();
        }
        Log.i(tag, msg);
    }

    public static void showLongToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, "" + msg, Toast.LENGTH_LONG).show();
    }
}
