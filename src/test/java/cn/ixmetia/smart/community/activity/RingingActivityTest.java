/*
 * Drives the incoming door-station call screen, RingingActivity, end to end. setUp resets
 * CloudOpenSDK and makes RxJava io work run on the calling thread. It gives the device a playable
 * default ringtone, opens the Flutter screen as Dart, and builds door station D1 with two cameras.
 * Most tests first call sdkReady, so the SDK holds a token, then call(n): the station rings, a
 * JPush call request arrives with notification id 9, the activity is built from the intent the
 * receiver started, and its video surface is created. Tests then click views and check toasts,
 * visibility, the vibrator, the audio route and the station's call status.
 */
package cn.ixmetia.smart.community.activity;

import static cn.ixmetia.smart.community.Host.*;
import static com.videogo.openapi.EZConstants.EZVideoLevel.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixmetia.smart.community.R;
import cn.ixmetia.smart.community.channel.ChannelMethodPlugin;
import cn.jpush.android.api.JPushInterface;

import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.DoorStation;
import com.videogo.openapi.EZConstants.EZTalkbackCapability;
import com.videogo.openapi.bean.EZCameraInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingingActivityTest {
    private BinaryMessenger dart;
    private DoorStation station;
    private ActivityController<RingingActivity> controller;
    private RingingActivity ringing;

    @Before
    public void setUp() {
        CloudOpenSDK.reset();
        // With io work on trampoline, subscribeOn(io) runs synchronously and only the
        // observeOn(main) step is posted, so idle() is enough to deliver results; tearDown undoes
        // this so other tests get the real io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // A phone has a default ringtone; Robolectric has none.
        Uri tone = Uri.parse("content://media/internal/audio/media/1");
        RingtoneManager.setActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE, tone);
        // Without media info registered for the tone's data source, Robolectric's MediaPlayer
        // rejects it, so ringing would fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo());
        dart = flutterDart();
        // The third argument stays null here; encryptedVideoAsksForVerifyCodeAndKeepsIt passes a
        // code instead and then gets the verify-code dialog. The tests playing channel 2 expect
        // the label 均衡 and those playing channel 1 expect 流畅, so these two EZCameraInfo entries
        // set what each channel shows.
        station = new DoorStation("D1", EZTalkbackCapability.EZTalkbackFullDuplex, null,
                new EZCameraInfo(1, VIDEO_LEVEL_FLUNET, VIDEO_LEVEL_FLUNET, VIDEO_LEVEL_HD),
                new EZCameraInfo(2, VIDEO_LEVEL_BALANCED, VIDEO_LEVEL_BALANCED));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Gives the app a user and SDK token through the channel, so the SDK is initialised before the
     * call arrives; there is no mobile number, so no JPush alias is set.
     */
    private void sdkReady() {
        Map<String, String> pushInfo = new HashMap<>();
        pushInfo.put("userIdMd5", "md5user");
        pushInfo.put("token", "tok");
        callJava(dart, "setPushInfo", pushInfo);
    }

    /**
     * The station rings and its push arrives; the call screen opens as the app starts it, and the
     * window system makes its video surface.
     */
    private void call(int channelNo) {
        open(channelNo);
        surface();
    }

    private void open(int channelNo) {
        // The station must ring before the push, because answer and reject act on the station's
        // call status; notification id 9 becomes the screen's message id, which
        // hangUpEndsCallAndCancelsPushNotification relies on.
        station.ring();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"cmdType\":\"request\",\"deviceSerial\":\"D1\","
                + "\"deviceId\":\"42\",\"callerName\":\"1号门\",\"channelNo\":" + channelNo + "}", 9);
        // The receiver started RingingActivity with the caller, serial, device id and channel as
        // extras; setup() runs it through resume.
        controller = Robolectric.buildActivity(RingingActivity.class, nextStarted()).setup();
        ringing = controller.get();
    }

    private void surface() {
        SurfaceView surface = ringing.findViewById(R.id.realplay_id_surface_v);
        // Robolectric's fake holder never creates a surface on its own, so every registered
        // callback is invoked by hand; playback starts only after this, which
        // snapshotIsSavedAndShown uses to make capture fail first.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
    }

    private void click(int id) {
        ringing.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) ringing.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return ringing.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean vibrating() {
        return shadowOf(app().getSystemService(Vibrator.class)).isVibrating();
    }

    private int soundIcon() {
        // The resource id the background was inflated from tells the sound-off selector apart from
        // the sound-on one.
        return shadowOf(ringing.findViewById(R.id.play_sound_btn).getBackground()).getCreatedFromResId();
    }

    /**
     * The door station's end of the call, as AppUtil broadcasts it.
     */
    private void remoteEnd(String deviceSerial) {
        // The intent has no package; the running screen's registered receiver matches it by action
        // and compares the serial.
        app().sendBroadcast(new Intent(RingingActivity.ACTION_EXIT_RINGING_ACTIVITY).putExtra(RingingActivity.KEY_DEVICE_SERIAL, deviceSerial));
        idle();
    }

    private void answer() {
        click(R.id.ibCallAnswer);
        assertEquals("onCall", station.getCallStatus());
    }

    @Test
    public void incomingCallShowsCallerRingsAndPlaysPushedChannel() {
        sdkReady();
        call(2);
        assertEquals("1号门", text(R.id.tvCallerName));
        assertTrue(vibrating());
        // The screen is flagged to show over the lock screen, as an incoming call must.
        assertTrue(shadowOf(ringing).getShowWhenLocked());
        assertEquals("均衡", text(R.id.video_quality_button));
        // Both views hidden means video is playing rather than stopped or loading.
        assertFalse(shown(R.id.player_play_btn));
        assertFalse(shown(R.id.realplay_id_pb));
    }

    @Test
    public void incomingCallBeforeSdkInitGetsTokenFromDartThenShowsScreen() {
        // No sdkReady here: the handler answers getSDKToken with "tok" and any other method with
        // null, so the screen must fetch the token from Dart and initialise the SDK before it
        // shows.
        dart.setDartHandler(ChannelMethodPlugin.CHANNEL_METHOD_CALL, (methodCall, result) ->
                result.success("getSDKToken".equals(methodCall.method) ? "tok" : null));
        call(1);
        assertTrue(CloudOpenSDK.getInstance().isInitSuccess());
        assertEquals("1号门", text(R.id.tvCallerName));
        assertEquals("流畅", text(R.id.video_quality_button));
        assertFalse(shown(R.id.player_play_btn));
    }

    @Test
    public void closedBeforeTokenArrivesNeitherCrashesNorRings() {
        MethodChannel.Result[] token = new MethodChannel.Result[1];
        // The Result is captured but not answered, so the token arrives only after the screen is
        // destroyed; the late answer must still initialise the SDK without starting the vibrator.
        dart.setDartHandler(ChannelMethodPlugin.CHANNEL_METHOD_CALL, (methodCall, result) -> token[0] = result);
        open(1);
        ringing.finish();
        controller.destroy();
        token[0].success("tok");
        idle();
        assertTrue(CloudOpenSDK.getInstance().isInitSuccess());
        assertFalse(vibrating());
    }

    @Test
    public void answerStartsTalkAndSwapsButtons() {
        sdkReady();
        call(1);
        answer();
        assertTrue(ShadowToast.showedToast("已接听"));
        assertFalse(vibrating());
        assertFalse(shown(R.id.llCallAnswer));
        assertTrue(shown(R.id.llSpeaker));
        assertEquals("挂断", text(R.id.tvRejectOrHangup));
    }

    @Test
    public void answerFollowsDeviceStatus() throws Exception {
        sdkReady();
        call(1);
        // A reject from the station before answering gives a toast and keeps the screen open; once
        // the station reports answer, clicking answer shows the busy toast and closes the screen.
        station.signal("reject");
        click(R.id.ibCallAnswer);
        assertTrue(ShadowToast.showedToast("用户已经停止呼叫"));
        assertFalse(ringing.isFinishing());

        station.ring();
        station.signal("answer");
        click(R.id.ibCallAnswer);
        assertTrue(ShadowToast.showedToast("设备繁忙..."));
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void rejectSignalsDeviceAndCloses() {
        sdkReady();
        call(1);
        click(R.id.ibCallReject);
        assertTrue(ShadowToast.showedToast("已拒绝"));
        assertEquals("idle", station.getCallStatus());
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void hangUpEndsCallAndCancelsPushNotification() {
        sdkReady();
        call(1);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // Posts a notification under id 9, the pushed message id, so hanging up can be seen to
        // cancel that exact notification.
        notifications.notify(9, new Notification.Builder(app(), "1").setSmallIcon(R.drawable.logo48).build());
        answer();
        click(R.id.ibCallReject);
        assertTrue(ShadowToast.showedToast("通话结束"));
        assertEquals("idle", station.getCallStatus());
        assertNull(shadowOf(notifications).getNotification(9));
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void destroyHangsUpAndStopsRinging() throws Exception {
        sdkReady();
        call(1);
        // The station is already in a call when the screen is destroyed; destroying must still
        // hang up, returning the station to idle, and stop the vibrator.
        station.signal("answer");
        controller.destroy();
        assertEquals("idle", station.getCallStatus());
        assertFalse(vibrating());
    }

    @Test
    public void remoteEndClosesOnlySameSerialBeforeAnswer() {
        sdkReady();
        call(1);
        // An end for another serial is ignored, and after answering even D1's own end leaves the
        // screen open.
        remoteEnd("D2");
        assertFalse(ringing.isFinishing());
        answer();
        remoteEnd("D1");
        assertFalse(ringing.isFinishing());
    }

    @Test
    public void remoteEndClosesRingingScreen() {
        sdkReady();
        call(1);
        remoteEnd("D1");
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void openDoorAsksDartAndShowsAnswer() {
        sdkReady();
        call(1);
        // No Dart handler is set yet, so the channel reports notImplemented and the screen shows
        // 没有实现该方法.
        click(R.id.btnOpenDoor);
        assertTrue(ShadowToast.showedToast("没有实现该方法"));

        String[] deviceId = new String[1];
        dart.setDartHandler(ChannelMethodPlugin.CHANNEL_METHOD_CALL, (methodCall, result) -> {
            deviceId[0] = (String) methodCall.arguments;
            result.success("门已打开");
        });
        click(R.id.btnOpenDoor);
        // The screen passes the device id from the push, "42", as the sole argument to Dart.
        assertEquals("42", deviceId[0]);
        assertTrue(ShadowToast.showedToast("门已打开"));

        dart.setDartHandler(ChannelMethodPlugin.CHANNEL_METHOD_CALL, (methodCall, result) -> result.error("500", "网络异常", null));
        click(R.id.btnOpenDoor);
        // Dart's error message is placed inside the failure toast.
        assertTrue(ShadowToast.showedToast("开门操作失败，原因[网络异常]"));
    }

    @Test
    public void videoControlsToggleBarAndPlayback() {
        sdkReady();
        call(1);
        // Each surface tap toggles the control bar; the sound button swaps the background between
        // the sound-off and sound-on selectors.
        click(R.id.realplay_id_surface_v);
        assertTrue(shown(R.id.play_control_bar));
        click(R.id.realplay_id_surface_v);
        assertFalse(shown(R.id.play_control_bar));
        click(R.id.play_sound_btn);
        assertEquals(R.drawable.play_control_sound_off_selector, soundIcon());
        click(R.id.play_sound_btn);
        assertEquals(R.drawable.play_control_sound_selector, soundIcon());

        // Once stopped, the play button shows and a surface tap leaves the control bar hidden;
        // pressing play hides the button again.
        click(R.id.play_stop_btn);
        assertTrue(shown(R.id.player_play_btn));
        click(R.id.realplay_id_surface_v);
        assertFalse(shown(R.id.play_control_bar));
        click(R.id.player_play_btn);
        assertFalse(shown(R.id.player_play_btn));
    }

    @Test
    public void encryptedVideoAsksForVerifyCodeAndKeepsIt() {
        // A station built with a code makes playback fail with error 400035, shown in a toast, and
        // opens the verify-code dialog.
        station = new DoorStation("D1", EZTalkbackCapability.EZTalkbackHalfDuplex, "ABCDEF",
                new EZCameraInfo(1, VIDEO_LEVEL_FLUNET, VIDEO_LEVEL_FLUNET));
        sdkReady();
        call(1);
        assertTrue(ShadowToast.showedToast("errorCode：400035, the device needs its verify code"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        EditText input = dialog.findViewById(R.id.input_id_et);
        // A blank entry is turned down with a toast; the dialog is shown again when play is
        // pressed.
        input.setText(" ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("请输入设备验证码"));

        click(R.id.player_play_btn);
        assertTrue(dialog.isShowing());
        input.setText("ABCDEF");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown(R.id.player_play_btn));
        assertFalse(shown(R.id.realplay_id_pb));
        // The accepted code is kept in share_data under VERIFY_CODE, the file SPUtils writes to.
        assertEquals("ABCDEF", app().getSharedPreferences("share_data", 0).getString("VERIFY_CODE", null));
    }

    @Test
    public void snapshotIsSavedAndShown() {
        sdkReady();
        // open without surface: no frame exists yet, so ibClip reports failure; after the surface
        // is created, capture_button writes a file under SmartCommunity on external storage.
        open(1);
        click(R.id.ibClip);
        assertEquals("无法获取截图,保存失败", ShadowToast.getTextOfLatestToast());
        surface();
        click(R.id.capture_button);
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved.startsWith("截图已保存到" + new File(Environment.getExternalStorageDirectory(), "SmartCommunity")));
        // The toast text after its prefix is the file path, and the file must not be empty.
        assertTrue(new File(saved.substring("截图已保存到".length())).length() > 0);
        ImageView picture = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.capture_img);
        assertNotNull(picture.getDrawable());

        // After playback stops, capturing fails again.
        click(R.id.play_stop_btn);
        click(R.id.ibClip);
        assertEquals("无法获取截图,保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakerSwitchTogglesAudioRoute() {
        sdkReady();
        call(1);
        answer();
        AudioManager audio = app().getSystemService(AudioManager.class);
        // After answering, the speaker is on: the first click switches to MODE_IN_COMMUNICATION
        // with the speaker off, and the second back to MODE_NORMAL with it on.
        click(R.id.ibSpeaker);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        click(R.id.ibSpeaker);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
    }

    /**
     * Opens the quality list dialog and picks the item at index, then drains the looper so the
     * result toast and label update run.
     */
    private void chooseQuality(int index) {
        click(R.id.video_quality_button);
        Shadow.<ShadowAlertDialog>extract(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    @Test
    public void qualityChoiceSetsLevelOrExplains() {
        sdkReady();
        call(1);
        // Index 2 succeeds and relabels the button 高清; picking it again only gives the already-set
        // toast. Index 3 fails and the label stays.
        chooseQuality(2);
        assertTrue(ShadowToast.showedToast("设置清晰度(高清)成功"));
        assertEquals("高清", text(R.id.video_quality_button));
        assertFalse(shown(R.id.player_play_btn));
        chooseQuality(2);
        assertTrue(ShadowToast.showedToast("当前清晰度已是高清，请勿重复操作"));
        chooseQuality(3);
        assertTrue(ShadowToast.showedToast("设置清晰度(超清)失败"));
        assertEquals("高清", text(R.id.video_quality_button));
    }

    @Test
    public void screenOnRestartsVideo() {
        sdkReady();
        open(1);
        // Before the surface exists, screen-on must not show the play button; once playing,
        // screen-on keeps a single stream; after a stop, screen-on starts playback again.
        screenOn();
        assertFalse(shown(R.id.player_play_btn));
        surface();
        screenOn();
        assertEquals(1, station.getStreams());
        click(R.id.play_stop_btn);
        assertTrue(shown(R.id.player_play_btn));
        screenOn();
        assertFalse(shown(R.id.player_play_btn));
    }

    private void screenOn() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
    }
}
