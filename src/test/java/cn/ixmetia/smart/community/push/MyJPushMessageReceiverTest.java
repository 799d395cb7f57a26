/*
 * Tests the JPush receiver by broadcasting notification events through Host.push. openApp opens
 * the Flutter screen and records every method the app sends to Dart, answering each with
 * success(null). An opened notification always starts MyFlutterActivity, and only some extras,
 * here the repair one, are forwarded to Dart as toDartAction. A received call request starts
 * RingingActivity with the caller's fields and the notification id as extras. Cancel or missing
 * cmdType sends the exit broadcast for the serial, and show 0 also removes the notification.
 */
package cn.ixmetia.smart.community.push;

import static cn.ixmetia.smart.community.Host.*;
import static cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED;
import static cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_RECEIVED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import cn.ixmetia.smart.community.R;
import cn.ixmetia.smart.community.activity.MyFlutterActivity;
import cn.ixmetia.smart.community.activity.RingingActivity;
import cn.ixmetia.smart.community.channel.ChannelMethodPlugin;

import com.alibaba.fastjson.JSON;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyJPushMessageReceiverTest {
    private final List<MethodCall> toDart = new ArrayList<>();

    @Before
    public void openApp() {
        flutterDart().setDartHandler(ChannelMethodPlugin.CHANNEL_METHOD_CALL, (call, result) -> {
            toDart.add(call);
            result.success(null);
        });
    }

    private List<String> exitBroadcasts() {
        // Reads every broadcast sent so far with the exit action and keeps its deviceSerial extra,
        // in sending order.
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(intent -> RingingActivity.ACTION_EXIT_RINGING_ACTIVITY.equals(intent.getAction()))
                .map(intent -> intent.getStringExtra("deviceSerial")).collect(Collectors.toList());
    }

    @Test
    public void openedNotificationOpensAppAndSendsListedPagesToDart() {
        push(ACTION_NOTIFICATION_OPENED, "{\"a\":\"repair\",\"id\":7}", 3);
        assertTrue(started(nextStarted(), MyFlutterActivity.class));
        assertEquals("toDartAction", toDart.get(0).method);
        // Both sides are parsed before comparing, so key order and spacing in the forwarded string
        // do not matter.
        assertEquals(JSON.parseObject("{\"a\":\"repair\",\"id\":7}"), JSON.parseObject((String) toDart.get(0).arguments));

        // The parking extra and empty extras still open the app but send nothing to Dart, leaving
        // a single recorded call.
        push(ACTION_NOTIFICATION_OPENED, "{\"a\":\"parking\"}", 4);
        push(ACTION_NOTIFICATION_OPENED, "", 5);
        assertTrue(started(nextStarted(), MyFlutterActivity.class));
        assertTrue(started(nextStarted(), MyFlutterActivity.class));
        assertEquals(1, toDart.size());
    }

    @Test
    public void arrivedCallRequestOpensCallScreen() {
        push(ACTION_NOTIFICATION_RECEIVED, "{\"cmdType\":\"request\",\"deviceSerial\":\"D1\",\"deviceId\":\"42\",\"callerName\":\"1号门\",\"channelNo\":2}", 9);
        Intent ringing = nextStarted();
        assertTrue(started(ringing, RingingActivity.class));
        assertEquals("1号门", ringing.getStringExtra(RingingActivity.KEY_CALLER_NAME));
        assertEquals("D1", ringing.getStringExtra(RingingActivity.KEY_DEVICE_SERIAL));
        assertEquals("42", ringing.getStringExtra(RingingActivity.KEY_DEVICE_Id));
        // The notification id 9 travels as the message id, and channelNo 2 arrives as an int.
        assertEquals(9, ringing.getIntExtra(RingingActivity.KEY_MESSAGE_ID, 0));
        assertEquals(2, ringing.getIntExtra(RingingActivity.KEY_CHANNEL_NO, 0));
    }

    @Test
    public void arrivedCancelOrEmptyCmdEndsRingingAndShowZeroRemovesNotification() {
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        notifications.notify(11, new Notification.Builder(app(), "1").setSmallIcon(R.drawable.logo48).build());
        // cmdType cancel with show 0 removes notification 11 and ends ringing for D1.
        push(ACTION_NOTIFICATION_RECEIVED, "{\"cmdType\":\"cancel\",\"deviceSerial\":\"D1\",\"show\":0}", 11);
        assertNull(shadowOf(notifications).getNotification(11));
        // No cmdType still ends ringing for D2; the request with no serial and the empty extras
        // send no exit broadcast.
        push(ACTION_NOTIFICATION_RECEIVED, "{\"deviceSerial\":\"D2\"}", 12);
        push(ACTION_NOTIFICATION_RECEIVED, "{\"cmdType\":\"request\",\"a\":\"video\"}", 13);
        push(ACTION_NOTIFICATION_RECEIVED, "", 14);
        assertEquals(List.of("D1", "D2"), exitBroadcasts());
        // None of the four pushes starts any activity.
        assertNull(nextStarted());
    }
}
