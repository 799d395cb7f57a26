/*
 * Checks what process start alone sets up, before any screen or Dart call. The manifest's
 * application class is in place with debug mode off, and notification channel "1" exists. JPush
 * has a registration id but no alias yet, the other push service has a device id, and its success
 * message is logged under the tag SmartCommunityApp.
 */
package cn.ixmetia.smart.community;

import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void processStartSetsUpChannelAndBothPushServices() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SmartCommunityApplication);
        assertFalse(SmartCommunityApplication.isDebugMode);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("1"));
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // The alias is only set by setPushInfo with a mobile number, as ChannelMethodPluginTest
        // shows, so it is still null at start.
        assertNull(JPushInterface.getAlias());
        assertNotNull(PushServiceFactory.getCloudPushService().getDeviceId());
        assertTrue(ShadowLog.getLogsForTag("SmartCommunityApp").stream().anyMatch(l -> l.msg.equals("阿里云推送初始化成功")));
    }
}
