// Stand-in for the JPush SDK's JPushMessageReceiver. A push reaches the app as a broadcast with
// action ACTION_RECEIVE_MESSAGE to the receiver that the manifest declares; EXTRA_EVENT tells
// whether the notification arrived or was opened, and JPushInterface's EXTRA_EXTRA and
// EXTRA_NOTIFICATION_ID carry its extras JSON and id.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_EVENT = "cn.jpush.android.EVENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        message.notificationId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(event)) {
            onNotifyMessageOpened(context, message);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(event)) {
            onNotifyMessageArrived(context, message);
        }
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }
}
