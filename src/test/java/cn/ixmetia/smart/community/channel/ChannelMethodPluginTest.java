/*
 * Tests the app's method channel as Dart calls it on a live MyFlutterActivity. Each test resets
 * CloudOpenSDK and opens a fresh screen, whose DartExecutor makes the calls through Host.callJava.
 * They check the screen's notification 998, runBackground, and an unknown method. setPushInfo
 * initialises the video SDK from the token, turns the push channel on and binds aliases and a
 * phone number, returning both push device ids as JSON. logout removes those bindings. Missing
 * user or token parts each skip their share of that work.
 */
package cn.ixmetia.smart.community.channel;

import static cn.ixmetia.smart.community.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import cn.ixmetia.smart.community.activity.MyFlutterActivity;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.hikvision.cloud.sdk.CloudOpenSDK;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelMethodPluginTest {
    private MyFlutterActivity flutter;
    private BinaryMessenger dart;
    /**
     * The factory's push service, read after each call to see what the channel set on it.
     */
    private final CloudPushService aliPush = PushServiceFactory.getCloudPushService();

    @Before
    public void open() {
        CloudOpenSDK.reset();
        flutter = Robolectric.buildActivity(MyFlutterActivity.class).setup().get();
        dart = flutter.getFlutterEngine().getDartExecutor();
    }

    private static HashMap<String, String> pushInfo(String userIdMd5, String token, String mobile) {
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("userIdMd5", userIdMd5);
        arguments.put("token", token);
        arguments.put("mobile", mobile);
        return arguments;
    }

    @Test
    public void flutterScreenRegistersPluginOnItsChannelAndShowsNotification() {
        assertNotNull(shadowOf(flutter.getSystemService(NotificationManager.class)).getNotification(998));
        // runBackground answers true and moves the task to the back; an unknown method such as
        // scanQrCode comes back as notImplemented.
        assertEquals(true, callJava(dart, "runBackground", null));
        assertTrue(shadowOf(flutter).isTaskMovedToBack());
        assertEquals("notImplemented", callJava(dart, "scanQrCode", null));
    }

    @Test
    public void tappingAppNotificationOpensFlutterScreen() throws Exception {
        // Sending the notification's content intent must start MyFlutterActivity.
        shadowOf(flutter.getSystemService(NotificationManager.class)).getNotification(998).contentIntent.send();
        idle();
        assertTrue(started(nextStarted(), MyFlutterActivity.class));
    }

    @Test
    public void setPushInfoSetsUpVideoAndBothPushServices() {
        // The answer is a JSON string with keys jPushDeviceId and aliPusDeviceId, spelled as in
        // the code; the mobile number becomes the JPush alias and the phone number, and the md5
        // user id becomes the other service's alias.
        JSONObject ids = JSONObject.parseObject((String) callJava(dart, "setPushInfo", pushInfo("md5user", "tok", "13800000000")));
        assertEquals(JPushInterface.getRegistrationID(app()), ids.getString("jPushDeviceId"));
        assertEquals(aliPush.getDeviceId(), ids.getString("aliPusDeviceId"));
        assertTrue(CloudOpenSDK.getInstance().isInitSuccess());
        assertTrue(aliPush.isPushChannelOn());
        assertEquals("13800000000", aliPush.getPhoneNumber());
        assertEquals(Collections.singleton("md5user"), aliPush.getAliases());
        assertEquals("13800000000", JPushInterface.getAlias());
    }

    @Test
    public void setPushInfoWithoutUserOrTokenDoesLess() {
        // An empty user id returns the message 用户id为空 as a plain string and sets no alias and no
        // SDK.
        assertEquals("用户id为空", callJava(dart, "setPushInfo", pushInfo("", "tok", "13800000000")));
        assertNull(JPushInterface.getAlias());
        assertFalse(CloudOpenSDK.getInstance().isInitSuccess());

        // With a user but an empty token and no mobile, both ids still come back, but the SDK
        // stays uninitialised and no phone number is bound.
        Map<?, ?> ids = JSONObject.parseObject((String) callJava(dart, "setPushInfo", pushInfo("md5user", "", null)));
        assertEquals(2, ids.size());
        assertFalse(CloudOpenSDK.getInstance().isInitSuccess());
        assertNull(aliPush.getPhoneNumber());
        assertEquals(Collections.singleton("md5user"), aliPush.getAliases());
    }

    @Test
    public void logoutClearsPushMarks() {
        callJava(dart, "setPushInfo", pushInfo("md5user", "tok", "13800000000"));
        // logout answers 清除推送标记 and clears the JPush alias, the aliases and the phone number set
        // above.
        assertEquals("清除推送标记", callJava(dart, "logout", null));
        assertNull(JPushInterface.getAlias());
        assertTrue(aliPush.getAliases().isEmpty());
        assertNull(aliPush.getPhoneNumber());
    }
}
