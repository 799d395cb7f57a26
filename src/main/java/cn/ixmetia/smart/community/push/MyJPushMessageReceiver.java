/*
 * Handles JPush notification events. On a click it opens the Flutter activity and, when the
 * extras' "a" action is one of the known pages, forwards the extras to Dart through
 * ChannelMethodPlugin's static channel. On arrival it cancels the notification when the extras
 * hold "show" equal to 0, then passes the extras to AppUtil.handleMessage for call handling.
 */
package cn.ixmetia.smart.community.push;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.ixmetia.smart.community.activity.MyFlutterActivity;
import cn.ixmetia.smart.community.channel.ChannelMethodPlugin;
import cn.ixmetia.smart.community.util.AppUtil;
import cn.ixmetia.smart.community.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class MyJPushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "MyJPushMessageReceiver";
    /**
     * Only these actions are forwarded to Dart; any other action just opens the activity.
     */
    public static final String[] PAGES_NAME_LIST = new String[]{"fee", "repair", "notice", "suggest"};

    //notification 被点击后调用
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        // The activity starts before the extras are checked, so a click opens the app even when
        // there are no extras.
        context.startActivity(MyFlutterActivity.createIntent(context));

        String notificationExtras = message.notificationExtras;
        if (StringUtil.isEmpty(notificationExtras)) {
            return;
        }
        // The extras must be a JSON object, and the page name is read from its "a" key.
        Map extras = JSONObject.parseObject(notificationExtras.trim());
        String action = (String) extras.get("a");
        boolean isMatch = false;
        for (String page : PAGES_NAME_LIST) {
            if (page.equals(action)) {
                isMatch = true;
                break;
            }
        }
        if (isMatch) {
            // The whole extras map is serialised back to JSON and sent as a string; the Dart reply
            // is only logged.
            ChannelMethodPlugin.methodChannel.invokeMethod("toDartAction", JSON.toJSONString(extras), new MethodChannel.Result() {
                @Override
                public void success(Object o) {
                    Log.i(TAG, "success");
                }

                @Override
                public void error(String errorCode, String s1, Object o) {
                    Log.i(TAG, "error");
                }

                @Override
                public void notImplemented() {
                    Log.i(TAG, "notImplemented");
                }
            });
        }
    }

    // 收到推送消息后调用
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        String extras = message.notificationExtras;
        if (StringUtil.isEmpty(extras)) {
            return;
        }
        Map map = JSONObject.parseObject(extras.trim());
        // A missing "show" key means show. When the key is present, its value must be an integer,
        // and 0 removes the notification. For example, {"show":0} cancels it, while {"show":1} or
        // {} keeps it.
        boolean isShow = !map.containsKey("show") || (int) map.get("show") != 0;
        if (!isShow) {
            //删除指定通知栏
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(message.notificationId);
            }
        }

        // handleMessage runs for every arrived message with extras, including those removed above.
        super.onNotifyMessageArrived(context, message);
        // The raw extras string is passed on, and AppUtil parses it again.
        AppUtil.handleMessage(message.notificationExtras, message.notificationId, context);
    }
}
