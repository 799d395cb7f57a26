/*
 * Static helpers the tests share to stand in for the device, Dart and the push service. Tests take
 * the application and drain the main looper with idle() after anything that posts work. They pop
 * started intents with nextStarted and match them by class name. flutterDart builds a real Flutter
 * screen whose DartExecutor then serves both to call the app's channel, through callJava, and to
 * answer the app's calls, through setDartHandler. push broadcasts a JPush intent and drains the
 * looper, so the receiver's work is done when it returns.
 */
package cn.ixmetia.smart.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.ixmetia.smart.community.activity.MyFlutterActivity;
import cn.ixmetia.smart.community.channel.ChannelMethodPlugin;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests play: the phone, the Dart side and the push service.
 */
public final class Host {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static boolean started(Intent intent, Class<?> activity) {
        // A null intent, meaning nothing was started, yields false instead of throwing; an intent
        // without a component would throw.
        return intent != null && intent.getComponent().getClassName().equals(activity.getName());
    }

    /**
     * The Flutter screen, which registers the app's channel; its messenger plays Dart.
     */
    public static BinaryMessenger flutterDart() {
        // Each call builds and sets up a new MyFlutterActivity, so every caller gets a fresh
        // engine.
        return Robolectric.buildActivity(MyFlutterActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    /**
     * Dart calls the app's channel: the answer, "error:…" or "notImplemented".
     */
    public static Object callJava(BinaryMessenger dart, String method, Object arguments) {
        // A one-slot array lets the anonymous Result store the answer; it is read straight after
        // callJava, so an answer given later than the call itself returns null here.
        Object[] answer = new Object[1];
        dart.callJava(ChannelMethodPlugin.CHANNEL_METHOD_CALL, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // Only the message is kept; the error code and details are dropped.
                answer[0] = "error:" + errorMessage;
            }

            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    /**
     * A JPush notification reaches the app, as the push service delivers it.
     */
    public static void push(String event, String extras, int notificationId) {
        // setPackage limits delivery to this app's receivers, and the three extras are what the
        // JPush receiver reads.
        app().sendBroadcast(new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app().getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_EVENT, event)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId));
        idle();
    }
}
