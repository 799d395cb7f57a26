// Stand-in for the JPush client SDK (the push service is outside and not served here). init gives
// this device its registration id, and the alias is kept as the service would keep it. Pushes reach
// the app as broadcasts to the manifest's JPushMessageReceiver (see that stand-in).
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    private static String registrationId = "";
    private static String alias;

    /**
     * The stand-in writes no log of its own, so there is nothing to switch.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static synchronized void init(Context context) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
    }

    /**
     * Empty until init.
     */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /**
     * The alias the service holds for this device: what a run or test checks.
     */
    public static synchronized String getAlias() {
        return alias;
    }
}
