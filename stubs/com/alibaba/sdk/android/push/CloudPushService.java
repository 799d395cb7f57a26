// Stand-in for the Alibaba Cloud push SDK's CloudPushService (the push service is outside and not
// served here). It keeps what the service keeps for this device: the device id from register, the
// push channel state, the bound phone and the aliases. Every call answers through its callback,
// which may be null; register refuses before PushServiceFactory.init, the others before register.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {
    public static final String ERROR_NOT_INITIALIZED = "NOT_INITIALIZED";
    public static final String ERROR_NOT_REGISTERED = "NOT_REGISTERED";
    private final Context application;
    private String deviceId;
    private boolean pushChannelOn = true;
    private String phoneNumber;
    private final Set<String> aliases = new LinkedHashSet<>();

    public CloudPushService(Context application) {
        this.application = application;
    }

    public boolean isBoundTo(Context application) {
        return this.application == application;
    }

    public void register(Context context, CommonCallback callback) {
        if (application == null) {
            answer(callback, ERROR_NOT_INITIALIZED, "PushServiceFactory.init has not run");
            return;
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        answer(callback, null, deviceId);
    }

    /**
     * Null before register.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void turnOnPushChannel(CommonCallback callback) {
        if (registered(callback)) {
            pushChannelOn = true;
            answer(callback, null, "push channel on");
        }
    }

    public void turnOffPushChannel(CommonCallback callback) {
        if (registered(callback)) {
            pushChannelOn = false;
            answer(callback, null, "push channel off");
        }
    }

    public void bindPhoneNumber(String phoneNumber, CommonCallback callback) {
        if (registered(callback)) {
            this.phoneNumber = phoneNumber;
            answer(callback, null, phoneNumber);
        }
    }

    public void unbindPhoneNumber(CommonCallback callback) {
        if (registered(callback)) {
            phoneNumber = null;
            answer(callback, null, "phone unbound");
        }
    }

    public void addAlias(String alias, CommonCallback callback) {
        if (registered(callback)) {
            aliases.add(alias);
            answer(callback, null, String.join(",", aliases));
        }
    }

    /**
     * A null or empty alias removes them all.
     */
    public void removeAlias(String alias, CommonCallback callback) {
        if (registered(callback)) {
            if (alias == null || alias.isEmpty()) {
                aliases.clear();
            } else {
                aliases.remove(alias);
            }
            answer(callback, null, String.join(",", aliases));
        }
    }

    // What the service holds for this device: what a run or test checks.
    public boolean isPushChannelOn() {
        return pushChannelOn;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Set<String> getAliases() {
        return aliases;
    }

    private boolean registered(CommonCallback callback) {
        if (deviceId == null) {
            answer(callback, ERROR_NOT_REGISTERED, "register has not succeeded");
        }
        return deviceId != null;
    }

    /**
     * A failure when errorCode is given, else a success with the text.
     */
    private static void answer(CommonCallback callback, String errorCode, String text) {
        if (callback == null) {
            return;
        }
        if (errorCode == null) {
            callback.onSuccess(text);
        } else {
            callback.onFailed(errorCode, text);
        }
    }
}
