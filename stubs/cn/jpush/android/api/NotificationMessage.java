// Stand-in for the JPush SDK's NotificationMessage: the extras JSON and the id of a notification.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
    public int notificationId;
}
