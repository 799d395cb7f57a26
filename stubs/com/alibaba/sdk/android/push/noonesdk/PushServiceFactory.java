// Stand-in for the Alibaba Cloud push SDK's PushServiceFactory: init binds the push service to the
// application, and before it the service refuses to register.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService cloudPushService = new CloudPushService(null);

    public static synchronized void init(Context context) {
        if (!cloudPushService.isBoundTo(context.getApplicationContext())) {
            cloudPushService = new CloudPushService(context.getApplicationContext());
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
