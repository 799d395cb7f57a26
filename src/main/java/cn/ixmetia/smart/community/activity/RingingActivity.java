/*
 * Runs the incoming video-intercom call screen for one device. It shows live video through the
 * cloud SDK player, rings and vibrates, and lets the user answer, reject or hang up, open the door
 * through a Flutter method channel, capture snapshots and change video quality. onCreate makes
 * sure the SDK is initialised, fetching a token over the method channel when needed, and then
 * initEntrance reads the intent extras, builds the views, registers two receivers and starts
 * ringing. Surface creation triggers getDeviceInfo, which starts playback. All closing goes
 * through onDragBottom, which also queries the call status and sends reject or hangUp. Players,
 * play/sound/talk flags and isTalking are shared across callbacks.
 */
package cn.ixmetia.smart.community.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixmetia.smart.community.R;
import cn.ixmetia.smart.community.SmartCommunityApplication;
import cn.ixmetia.smart.community.channel.ChannelMethodPlugin;
import cn.ixmetia.smart.community.push.HikVisionSDKCallBackExt;
import cn.ixmetia.smart.community.util.AppUtil;
import cn.ixmetia.smart.community.util.RxUtils;
import cn.ixmetia.smart.community.util.SPUtils;
import cn.ixmetia.smart.community.util.StringUtil;

import com.gyf.immersionbar.ImmersionBar;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.core.OnCommonCallBackV2;
import com.hikvision.cloud.sdk.core.TalkCallInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZVideoQualityInfo;
import com.videogo.util.DateTimeUtil;
import com.videogo.widget.CheckTextButton;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener, so every control registered in initEvent is dispatched
 * through the single view-id switch in onClick.
 */
public class RingingActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RingingActivity";
    /**
     * Extra keys written by createIntent and read back in initEntrance; KEY_DEVICE_SERIAL is also
     * read from exit broadcasts to match them to this call.
     */
    public static final String KEY_DEVICE_Id = "deviceId";
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_CHANNEL_NO = "channelNo";
    public static final String KEY_CALLING_TYPE = "callingType";
    public static final String KEY_CALLER_NAME = "callerName";
    public static final String KEY_DEVICE_SERIAL = "deviceSerial";
    /**
     * Default channel used by the shorter createIntent overloads and as the fallback when an
     * intent carries no KEY_CHANNEL_NO extra.
     */
    public static int DEVICE_CHANNEL_NO = 1;
    /**
     * Static, so a value confirmed in the verification dialog is shared by later instances in the
     * same process; it pre-fills the dialog and is passed to the player only when isEncrypt is
     * true.
     */
    public static String VERIFY_CODE = "**填写验证码**";

    private TextView tvRejectOrHangup;
    private ImageButton ibCallAnswer, ibCallReject;

    /**
     * Becomes true only when the user confirms a code in the verification dialog; after that every
     * restart, such as a quality change or screen-on, passes VERIFY_CODE again.
     */
    private boolean isEncrypt = false;
    /**
     * Button
     */
    private CheckTextButton ctbCaptureBtn, ctbVideoQualitySelector;
    private SurfaceView mSurfaceView;
    private TextView tvCallerName;
    private Button btnOpenDoor;
    /**
     * Null until getDeviceInfo delivers device info; switchTalk and onRealPlaySuccess compare it
     * against the two duplex values, so a null value means no talk.
     */
    private EZConstants.EZTalkbackCapability mTalkAbility;
    /**
     * Matched against each camera number in getDeviceInfo and passed to createPlayer, so both
     * quality lookup and playback use the same channel.
     */
    private int mChannelNo;
    private LinearLayout llCallAnswer, llSpeaker;
    private LinearLayout mPlayerControlLl;
    private AlertDialog mVerifyCodeAlertDialog;

    /**
     * Play Control
     */
    private ImageView mPlayerSoundBtn, mPlayerStopBtn;
    private RelativeLayout mPlayerPlayLargeBtn;
    private RelativeLayout mPlayerAreaRl;

    /**
     * 清晰度
     */
    private int mCurrentLevelQuality = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel();
    /**
     * Index order doubles as the SDK level number: showItemDialog passes the chosen position
     * straight to setVideoLevel, and getDeviceInfo reads the label back by level.
     */
    private String[] totalVideoLevelOptions = { "流畅", "均衡", "高清", "超清" };
    /**
     * PopupWindow
     */
    private PopupWindow mCapturePicPopupWindow;
    /**
     * Bound from the popup layout each time the popup is built; it receives the bitmap of the
     * latest capture.
     */
    private ImageView mCaptureImgIv;

    /**
     * ProgressBar
     */
    private ProgressBar mProgressBar;

    private EZDeviceInfo mDeviceInfo;
    private Disposable mPlayerDeviceInfoDisposable;
    private ArrayList<EZVideoQualityInfo> mVideoQualityList;
    private Disposable mPlayerLevelSettingDisposable;
    private CloudVideoPlayer mRealPlayer;
    /**
     * Half duplex talk is marked on only when the SDK confirms the start here; full duplex status
     * is flipped directly in switchTalk, and stop or failure always clears it.
     */
    private CloudOpenSDKListener.OnVoiceTalkListener onVoiceTalkListener = new CloudOpenSDKListener.OnVoiceTalkListener() {
        @Override
        public void onStartVoiceTalkSuccess() {
            if (mTalkAbility == EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex) {
                mRealPlayer.setVoiceTalkStatus(true);
                voiceTalkStatus = true;
            }
        }

        @Override
        public void onStopVoiceTalkSuccess() {
            Log.e(TAG, "关闭对讲功能");
            voiceTalkStatus = false;
        }

        @Override
        public void onVoiceTalkFail(int i, String s, String s1, String s2) {
            voiceTalkStatus = false;
            Log.e(TAG, s1);
        }
    };
    private String mDeviceSerial, mDeviceId, callerName;
    private int callingType = 0;
    /**
     * 是否正在通话
     */
    private boolean isTalking = false;
    /**
     * Set only after both receivers are registered in initEntrance, so onDestroy skips
     * unregistering when the screen closed before initEntrance got that far.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Notification id cancelled in onDragBottom; the default 0 means no notification is cancelled.
     */
    private int messageId;
    /**
     * 震动
     */
    private Vibrator vibrator;
    /**
     * 铃声
     */
    private Ringtone ringtone;
    /**
     * Only SCREEN_ON is acted on: it restarts playback, which releases any existing player and
     * creates a new one; SCREEN_OFF is registered but ignored.
     */
    private BroadcastReceiver mScreenStatusReceiver = new BroadcastReceiver() {
        String SCREEN_ON = "android.intent.action.SCREEN_ON";
        String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SCREEN_ON.equals(intent.getAction())) {
                autoPlayVideo(true);
            }
        }
    };
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private AudioManager audioManager;
    private ImageButton ibClip, ibSpeaker;
    private boolean isSpeakerOn = true;
    public static final String ACTION_EXIT_RINGING_ACTIVITY = "ACTION_EXIT_RINGING_ACTIVITY";
    /**
     * Lets another part of the app close this screen for a given device, but only while the call
     * has not been answered.
     */
    private BroadcastReceiver exitRingingActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            Log.i(TAG, "*****************************收到广播" + action);
            // isAlive returns true here, so only a missing or empty action stops processing.
            if (!isAlive() || !StringUtil.isNotEmpty(action, true)) {
                Log.e(TAG, "exitRingingActivityReceiver.onReceive  isAlive() == false || StringUtil.isNotEmpty(action, true) == false >> return;");
                return;
            }

            if (ACTION_EXIT_RINGING_ACTIVITY.equals(action) && !isTalking) {
                Log.i(TAG, "*****************************ACTION_EXIT_RINGING_ACTIVITY.equals(action) && !isTalking");
                String deviceSerial = intent.getStringExtra(KEY_DEVICE_SERIAL);
                // Comparing serials keeps a broadcast for a different device from closing this
                // call.
                if (mDeviceSerial.equals(deviceSerial)) {
                    Log.i(TAG, "*****************************挂断");
                    // Closing this way also runs beforeClose, which rejects a still-ringing call.
                    onDragBottom(true);
                }
            }
        }
    };

    /**
     * 创建意图
     *
     * @param context
     * @param callingType
     * @param callerName
     * @param deviceSerial
     * @param deviceId
     * @return
     */
    public static Intent createIntent(Context context, int callingType, String callerName, String deviceSerial, String deviceId) {
        // Uses messageId 0, so onDragBottom cancels no notification for screens started this way.
        return createIntent(context, callingType, callerName, deviceSerial, deviceId, 0);
    }

    public static Intent createIntent(Context context, int callingType, String callerName, String deviceSerial, String deviceId, int messageId) {
        // Falls back to DEVICE_CHANNEL_NO, which is read at call time and not fixed when the class
        // loads.
        return createIntent(context, callingType, callerName, deviceSerial, deviceId, messageId, DEVICE_CHANNEL_NO);
    }

    /**
     * Registered on the activity context; onDestroy unregisters it from the same context when
     * isReceiverRegistered is true.
     */
    private void registerScreenStatusReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, filter);
    }

    /**
     * Needs initView to have run first, because it uses tvCallerName and mSurfaceView.
     */
    public void initData() {
        tvCallerName.setText(callerName);
        initSurfaceView();
    }

    /**
     * Distinguishes the first surface creation, which fetches device info, from later
     * re-creations, which only resume playback.
     */
    private boolean isSurfaceHolderFirstCreated = true;

    private void initSurfaceView() {
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The first creation defers playback to getDeviceInfo so talk ability and quality
                // are known before the first play, and getDeviceInfo itself calls startPlay.
                if (isSurfaceHolderFirstCreated) {
                    isSurfaceHolderFirstCreated = false;
                    getDeviceInfo();
                    return;
                }
                // A re-created surface, for example after returning to the screen, restarts only
                // if video was playing when the surface was destroyed.
                if (isOldPlaying) {
                    startPlay(isEncrypt);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The flag must be captured before stopPlay, because the stop callback sets
                // isPlayOpenStatus to false.
                isOldPlaying = isPlayOpenStatus;
                stopPlay();
            }
        });
    }

    /**
     * 是否原先正在播放
     */
    private boolean isOldPlaying;

    /**
     * Looks up the device through the SDK inside an Observable and hands the result to the
     * observer. A null result becomes onError; the later onComplete on the emitter is then ignored
     * by RxJava.
     */
    private void getDeviceInfo() {
        mPlayerDeviceInfoDisposable = Observable.create((ObservableEmitter<EZDeviceInfo> emitter) -> {
            EZDeviceInfo ezDeviceInfo = CloudOpenSDK.getEZDeviceInfo(mDeviceSerial);
            if (ezDeviceInfo != null) {
                emitter.onNext(ezDeviceInfo);
            } else {
                emitter.onError(new Throwable());
            }
            emitter.onComplete();
        })
                .compose(RxUtils.io2Main())
                .subscribeWith(new DisposableObserver<EZDeviceInfo>() {
                    @Override
                    public void onNext(EZDeviceInfo ezDeviceInfo) {
                        mDeviceInfo = ezDeviceInfo;
                        // This is the only place mTalkAbility is set, so talk controls depend on
                        // this lookup succeeding.
                        mTalkAbility = mDeviceInfo.isSupportTalk();
                        List<EZCameraInfo> cameraInfos = mDeviceInfo.getCameraInfoList();
                        // With no camera list, the method returns before startPlay, so video
                        // starts only when the user taps the large play button.
                        if (cameraInfos == null) {
                            return;
                        }
                        // Worked example: a camera level of 2 shows totalVideoLevelOptions[2]; a
                        // level of 5 is out of range and shows the first label. If no camera
                        // matches mChannelNo, the quality fields keep their previous values.
                        for (EZCameraInfo cameraInfo : cameraInfos) {
                            if (cameraInfo.getCameraNo() == mChannelNo) {
                                mVideoQualityList = cameraInfo.getVideoQualityInfos();
                                mCurrentLevelQuality = cameraInfo.getVideoLevel().getVideoLevel();
                                String text = mCurrentLevelQuality < totalVideoLevelOptions.length
                                        && mCurrentLevelQuality >= 0
                                        ? totalVideoLevelOptions[mCurrentLevelQuality] : "流畅";
                                ctbVideoQualitySelector.setText(text);
                            }
                        }
                        startPlay(isEncrypt);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof BaseException) {
                            Log.d(TAG, e.getMessage());
                        }
                        // Error and completion both dispose this subscription, so the reference is
                        // not left holding a finished stream.
                        if (mPlayerDeviceInfoDisposable != null && !mPlayerDeviceInfoDisposable.isDisposed()) {
                            mPlayerDeviceInfoDisposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (mPlayerDeviceInfoDisposable != null && !mPlayerDeviceInfoDisposable.isDisposed()) {
                            mPlayerDeviceInfoDisposable.dispose();
                        }
                    }
                });
    }

    /**
     * 创建意图
     *
     * @param context
     * @param callingType
     * @param callerName
     * @param deviceSerial
     * @param deviceId
     * @param messageId
     * @return
     */
    public static Intent createIntent(Context context, int callingType, String callerName, String deviceSerial, String deviceId, int messageId, int channelNo) {
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context such as a push
        // handler, and FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the call screen out of the
        // recent-apps list.
        return new Intent(context, RingingActivity.class)
                .putExtra(KEY_CALLING_TYPE, callingType)
                .putExtra(KEY_CALLER_NAME, callerName)
                .putExtra(KEY_DEVICE_Id, deviceId)
                .putExtra(KEY_MESSAGE_ID, messageId)
                .putExtra(KEY_CHANNEL_NO, channelNo)
                .putExtra(KEY_DEVICE_SERIAL, deviceSerial)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    /**
     * Stops sound and stream but keeps the player object; release happens in startPlay,
     * onDragBottom or onDestroy.
     */
    private void stopPlay() {
        if (mRealPlayer != null) {
            mRealPlayer.closeSound();
            mRealPlayer.stopRealPlay();
        }
    }

    /**
     * 设置清晰度
     */
    private void setVideoLevel(String text, int level) {
        // Choosing the current level only shows a toast and sends nothing to the player.
        if (mCurrentLevelQuality == level) {
            AppUtil.showToast(getApplicationContext(), String.format("当前清晰度已是%s，请勿重复操作", text));
            return;
        }
        // The level is applied on the current player; on success the stream is stopped and
        // restarted, and startPlay replaces the player with one created at the new level.
        mPlayerLevelSettingDisposable = Observable.create((ObservableEmitter<Boolean> emitter) -> {
            emitter.onNext(mRealPlayer.setVideoLevel(level));
            emitter.onComplete();
        })
                .compose(RxUtils.io2Main())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        String toastMessage;
                        if (isSuccess) {
                            // mCurrentLevelQuality changes only on success, so a failed change
                            // keeps the previous selection checked in the dialog.
                            mCurrentLevelQuality = level;
                            toastMessage = String.format("设置清晰度(%s)成功", text);
                            ctbVideoQualitySelector.setText(text);
                            stopPlay();
                            startPlay(isEncrypt);
                        } else {
                            toastMessage = String.format("设置清晰度(%s)失败", text);
                        }
                        AppUtil.showToast(getApplicationContext(), toastMessage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mPlayerLevelSettingDisposable != null && !mPlayerLevelSettingDisposable.isDisposed()) {
                            mPlayerLevelSettingDisposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (mPlayerLevelSettingDisposable != null && !mPlayerLevelSettingDisposable.isDisposed()) {
                            mPlayerLevelSettingDisposable.dispose();
                        }
                    }
                });
    }

    /**
     * Sets isPlayOpenStatus at once instead of waiting for the player callbacks, which later set
     * it again.
     */
    private void autoPlayVideo(boolean openOrClose) {
        if (openOrClose) {   // 打开
            startPlay(isEncrypt);
            isPlayOpenStatus = true;
        } else {    // 关闭
            stopPlay();
            isPlayOpenStatus = false;
        }
    }

    /**
     * Flips between play and stop based on the current flag; for example, while playing, the stop
     * button leads to stopPlay and the flag becomes false.
     */
    private void autoPlayVideo() {
        autoPlayVideo(!isPlayOpenStatus);
    }

    /**
     * Asks the Flutter side to open the door for mDeviceId. A non-null result is cast to String
     * and shown as is; null, error or notImplemented each show a failure toast.
     */
    private void openDoor() {
        ChannelMethodPlugin.methodChannel.invokeMethod("openDoor", mDeviceId, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                if (result != null) {
                    String s = (String) result;
                    Log.i(TAG, s);
                    AppUtil.showToast(getApplicationContext(), s);
                } else {
                    AppUtil.showToast(getApplicationContext(), "开门操作失败");
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Log.i(TAG, errorMessage);
                AppUtil.showToast(getApplicationContext(), "开门操作失败，原因[" + errorMessage + "]");
            }

            @Override
            public void notImplemented() {
                AppUtil.showToast(getApplicationContext(), "没有实现该方法");
            }
        });
    }

    /**
     * Taps do nothing until video is playing; after that each tap toggles the control bar.
     */
    private void surfaceClick() {
        if (!isPlayOpenStatus) {
            return;
        }
        if (mPlayerControlLl.getVisibility() == View.VISIBLE) {
            mPlayerControlLl.setVisibility(View.GONE);
        } else {
            mPlayerControlLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each view registered here must have a matching case in onClick, or its taps are silently
     * ignored.
     */
    public void initEvent() {
        ibClip.setOnClickListener(this);
        ibSpeaker.setOnClickListener(this);
        btnOpenDoor.setOnClickListener(this);
        ibCallAnswer.setOnClickListener(this);
        ibCallReject.setOnClickListener(this);
        mPlayerPlayLargeBtn.setOnClickListener(this);
        ctbVideoQualitySelector.setOnClickListener(this);
        mSurfaceView.setOnClickListener(this);
        mPlayerStopBtn.setOnClickListener(this);
        ctbCaptureBtn.setOnClickListener(this);
        mPlayerSoundBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOpenDoor:  // 开门
                openDoor();
                break;
            case R.id.player_play_btn:
                startPlay(isEncrypt);
                break;
            // Before answering this rejects the call after a status check; after answering it
            // closes the screen directly, and beforeClose then sends hangUp while the device
            // reports onCall.
            case R.id.ibCallReject:
                if (isTalking) { // 通话中
                    // 挂断
                    onDragBottom(true);
                } else {
                    // 拒绝
                    initCall("reject", true);
                }
                break;
            // Answering also goes through initCall, so the device status is checked before the
            // answer signal is sent.
            case R.id.ibCallAnswer:
                // 接听
                initCall("answer", true);
                break;
            case R.id.realplay_id_surface_v:
                surfaceClick();
                break;
            case R.id.video_quality_button:
                showItemDialog(mCurrentLevelQuality);
                break;
            case R.id.play_sound_btn:
                autoSwitchSound();
                break;
            case R.id.play_stop_btn:
                autoPlayVideo();
                break;
            case R.id.capture_button:
                capture();
                break;
            case R.id.ibClip:
                clip();
                break;
            case R.id.ibSpeaker:
                switchSpeaker();
                break;
        }
    }

    /**
     * Creates a player for mDeviceSerial and mChannelNo, binds it to the surface holder and starts
     * the stream. Outcomes arrive on the listener, which owns isPlayOpenStatus, isSoundOpenStatus
     * and the control images.
     */
    private void startPlay(boolean isEncrypt) {
        // The last player is released and a new one is created on every start. All later calls
        // such as sound, talk, capture and level go to whichever player was created last.
        if (mRealPlayer != null) {
            mRealPlayer.release();
        }
        mRealPlayer = CloudOpenSDK.getInstance().createPlayer(mDeviceSerial, mChannelNo);
        /* 2 Set the display window, displaying the callback interface */
        mRealPlayer.setSurfaceHolder(mSurfaceView.getHolder());
        // The verification code is applied only after the user has confirmed one in the dialog.
        if (isEncrypt) {
            mRealPlayer.setPlayVerifyCode(VERIFY_CODE);
        }
        mRealPlayer.startRealPlay();
        // The large play button stays hidden and the spinner stays visible until one of the
        // listener callbacks runs.
        mPlayerPlayLargeBtn.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        mRealPlayer.setOnRealPlayListener(new CloudOpenSDKListener.OnRealPlayListener() {
            @Override
            public void onRealPlaySuccess() {
                isPlayOpenStatus = true;
                mProgressBar.setVisibility(View.GONE);
                // Sound is opened automatically on every successful start; the flag becomes true
                // only if openSound reports success.
                if (mRealPlayer.openSound()) {
                    isSoundOpenStatus = true;
                }
                // mTalkAbility is set in getDeviceInfo and stays null if play starts before device
                // info arrives. For full duplex, voice talk is resumed on a new player if it was on
                // before, for example after a quality change or surface recreation.
                if (mTalkAbility == EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex) {
                    if (voiceTalkStatus) {
                        mRealPlayer.startVoiceTalk();
                    }
                }
                mPlayerSoundBtn.setBackgroundResource(R.drawable.play_control_sound_selector);
                mPlayerStopBtn.setBackgroundResource(R.drawable.player_stop_selector);
            }

            @Override
            public void onStopRealPlaySuccess() {
                isPlayOpenStatus = false;
                isSoundOpenStatus = false;
                mPlayerSoundBtn.setBackgroundResource(R.drawable.play_control_sound_off_selector);
                mPlayerStopBtn.setBackgroundResource(R.drawable.player_play_selector);
                mPlayerControlLl.setVisibility(View.GONE);
                mPlayerPlayLargeBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVideoSizeChanged(int i, int i1) {
            }

            @Override
            public void onRealPlayFailed(int errorCode, String s, String s1, String s2) {
                // The toast shows the numeric code, for example "errorCode：123, <message>", so
                // failures can be told apart.
                s1 = String.format("errorCode：%d, %s", errorCode, s1);
                Log.i(TAG, s1);
                AppUtil.showToast(getApplicationContext(), s1);
                isPlayOpenStatus = false;
                isSoundOpenStatus = false;
                mProgressBar.setVisibility(View.GONE);
                // For these two codes the player is left as is and the verification dialog is
                // shown at most once at a time; any other code stops playback.
                if (errorCode == 400035 || errorCode == 400036) {
                    if (!mVerifyCodeAlertDialog.isShowing()) {
                        mVerifyCodeAlertDialog.show();
                    }
                } else {
                    stopPlay();
                }
            }
        });
    }

    /**
     * Must run after setContentView in initEntrance, because every lookup here needs the inflated
     * layout.
     */
    public void initView() {
        tvRejectOrHangup = findViewById(R.id.tvRejectOrHangup);
        ibClip = findViewById(R.id.ibClip);
        ibSpeaker = findViewById(R.id.ibSpeaker);
        btnOpenDoor = findViewById(R.id.btnOpenDoor);
        tvCallerName = findViewById(R.id.tvCallerName);
        ibCallAnswer = findViewById(R.id.ibCallAnswer);
        ibCallReject = findViewById(R.id.ibCallReject);
        llCallAnswer = findViewById(R.id.llCallAnswer);

        llSpeaker = findViewById(R.id.llSpeaker);


        //player initial
        mSurfaceView = findViewById(R.id.realplay_id_surface_v);
        mProgressBar = findViewById(R.id.realplay_id_pb);
        mPlayerPlayLargeBtn = findViewById(R.id.player_play_btn);
        mPlayerAreaRl = findViewById(R.id.realplay_player_area);
        mPlayerControlLl = findViewById(R.id.play_control_bar); // 播放控制容器
        mPlayerStopBtn = findViewById(R.id.play_stop_btn);
        mPlayerSoundBtn = findViewById(R.id.play_sound_btn);
        ctbCaptureBtn = findViewById(R.id.capture_button);
        ctbVideoQualitySelector = findViewById(R.id.video_quality_button);

        // The dialog is built once per screen and reused; its field is pre-filled with the
        // VERIFY_CODE current when the view is created.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.item_edit_view, null);
        EditText inputEt = dialogView.findViewById(R.id.input_id_et);
        inputEt.setText(VERIFY_CODE);
        mVerifyCodeAlertDialog = new AlertDialog.Builder(this)
                .setTitle("设备验证码")
                .setView(dialogView)
                .setPositiveButton("确定", (dialogInterface, i) -> {
                    String text = inputEt.getText().toString().trim();
                    // Empty input shows a toast and leaves VERIFY_CODE, the stored value and
                    // isEncrypt unchanged.
                    if (StringUtil.isEmpty(text)) {
                        AppUtil.showToast(getApplicationContext(), "请输入设备验证码");
                        return;
                    }
                    // The code is kept in the static field, stored through SPUtils under
                    // "VERIFY_CODE", and isEncrypt is set so later restarts reuse it.
                    VERIFY_CODE = text;
                    SPUtils.put(getApplication(), "VERIFY_CODE", text);
                    isEncrypt = true;
                    startPlay(true);
                    mVerifyCodeAlertDialog.dismiss();
                }).setNegativeButton("取消", (dialogInterface, i) -> {
                    mVerifyCodeAlertDialog.dismiss();
                })
                .create();
        // Touching outside does not close the dialog; only its two buttons do.
        mVerifyCodeAlertDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * With no player the bitmap is null, and saveImageToGallery returns -1 after a toast; the
     * preview popup shows only after a successful save, which returns 2.
     */
    private void capture() {
        Bitmap captureBitmap = mRealPlayer == null ? null : mRealPlayer.capturePicture();
        if (saveImageToGallery(captureBitmap) > 0) {
            showCapturePicPopupWindow(captureBitmap);
        }
    }

    /**
     * 保存图片到图库
     */
    public int saveImageToGallery(Bitmap bmp) {
        // Returns -1 on every failure path and 2 on success; the only caller tests for a value
        // above zero.
        if (bmp == null) {
            AppUtil.showToast(getApplicationContext(), "无法获取截图,保存失败");
            return -1;
        }
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "SmartCommunity");
        if (!appDir.exists()) {
            boolean isCreated = appDir.mkdirs();
            if (!isCreated) {
                AppUtil.showToast(getApplicationContext(), "无法创建文件夹,保存失败");
                return -1;
            }
        }
        long millis = System.currentTimeMillis();
        @SuppressLint("SimpleDateFormat")
        String fileName = new SimpleDateFormat("yyyy-MM-ddHHmmssSSS").format(new Date(millis)) + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            file.setLastModified(DateTimeUtil.getNow().getTime());
            // JPEG at quality 100, the highest setting Bitmap.compress accepts.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // 最后通知图库更新
            RingingActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            String msg = "截图已保存到" + appDir.getAbsolutePath() + File.separator + fileName;
            AppUtil.showToast(getApplicationContext(), msg);
            return 2;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // The stream is closed on success and on both failure paths; a close error is only
            // printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 声音开关状态
    private boolean isSoundOpenStatus;
    // 播放开关状态
    private boolean isPlayOpenStatus;
    /**
     * Unlike the play and sound flags, this survives player re-creation, so onRealPlaySuccess can
     * restart full duplex talk on a new player.
     */
    private boolean voiceTalkStatus = false;

    /**
     * 切换扬声器
     */
    private void switchSpeaker() {
        // Worked example: the flag starts true, so the first tap sets it to false, switches the
        // audio mode to MODE_IN_COMMUNICATION and turns the speakerphone off; a second tap
        // restores MODE_NORMAL with the speakerphone on.
        isSpeakerOn = !isSpeakerOn;
        audioManager.setMode(isSpeakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(isSpeakerOn);
        ibSpeaker.setBackgroundResource(isSpeakerOn ? R.drawable.icon_call_speaker_on : R.drawable.icon_call_speaker_off);
    }

    /**
     * 截屏
     */
    private void clip() {
        // The clip button and the capture button do the same thing.
        capture();
    }

    /**
     * 隐藏取消或接听按钮
     */
    private void hideCancelOrAnswerBtn() {
        // After answering, the answer row is hidden and the speaker row shown, and the reject
        // button's label changes to hang up.
        llCallAnswer.setVisibility(View.GONE);
        llSpeaker.setVisibility(View.VISIBLE);
        tvRejectOrHangup.setText("挂断");
    }

    /**
     * 停止响铃
     */
    private void stopRinging() {
        // The vibrator is nulled so a second call skips it; the ringtone reference is kept and
        // stopped again on each call.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    /**
     * Sends the signal for cmdType with the fixed call info. hangUp and reject close the screen on
     * success and on failure; a failed answer only shows a toast and leaves the screen open.
     */
    private void responseCall(final String cmdType, final boolean isShowToast) {
        TalkCallInfo talkCallInfo = getTalkCallInfo();
        CloudOpenSDK.getInstance().sendVideoIntercomCallSignal(talkCallInfo, cmdType, new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                switch (cmdType) {
                    case "hangUp":
                        if (isShowToast) {
                            AppUtil.showToast(getApplicationContext(), "已挂断");
                        }
                        Log.i(TAG, "已挂断");
                        // When reached from beforeClose, this closes the screen again, which
                        // queries the status once more; the chain ends when the device reports
                        // neither ring nor onCall.
                        onDragBottom(true);
                        return;
                    case "reject":
                        if (isShowToast) {
                            AppUtil.showToast(getApplicationContext(), "已拒绝");
                        }
                        Log.i(TAG, "已拒绝");
                        onDragBottom(true);
                        return;
                    case "answer":
                        // isTalking is set before the UI changes, so the reject button and exit
                        // broadcasts from now on treat the call as answered.
                        isTalking = true;
                        if (isShowToast) {
                            AppUtil.showToast(getApplicationContext(), "已接听");
                        }
                        Log.i(TAG, "已接听");
                        stopRinging();
                        // This is a toggle, not an open: it flips the sound state that playback
                        // left, and does nothing while video is not playing.
                        autoSwitchSound();  // 切换声音
                        // For full duplex devices this starts talk, because voiceTalkStatus is
                        // still false before the first answer.
                        switchTalk();   // 打开对讲
                        hideCancelOrAnswerBtn();
                        break;
                }
            }

            @Override
            public void onFailed(Exception e) {
                switch (cmdType) {
                    case "hangUp":
                        onDragBottom(true);
                        break;
                    case "reject":
                        onDragBottom(true);
                        break;
                }
                AppUtil.showToast(getApplicationContext(), "操作失败,原因[" + e.getLocalizedMessage() + "]");
                Log.i(TAG, "操作失败,原因[" + e.getLocalizedMessage() + "]");
            }
        });
    }

    /**
     * 初始化通讯
     *
     * @param cmdType     指令
     * @param isShowToast 是否显示提示
     */
    private void initCall(final String cmdType, final boolean isShowToast) {
        // Checks the device's call status before signalling. idle still sends the signal after a
        // toast, ring sends it, onCall closes the screen, any other status does nothing, and a
        // failed query closes the screen.
        CloudOpenSDK.getInstance().getVideoIntercomCallStatus(mDeviceSerial, new OnCommonCallBackV2<String>() {
            @Override
            public void onSuccess(String status) {
                // 设备状态 idle: 空闲， ring: 设备振铃，此状态可进行calleeAnswer操作或calleeReject操作，
                // onCall 设备电话接通状态中，同时只能存在一路通话状态，只有此状态可进行hangup
                switch (status) {
                    case "idle":    // 空闲
                        if (isShowToast) {
                            AppUtil.showToast(getApplicationContext(), "用户已经停止呼叫");
                        }
                        responseCall(cmdType, isShowToast);
                        return;
                    case "ring":    // 振铃
                        responseCall(cmdType, isShowToast);
                        return;
                    case "onCall":  // 繁忙
                        onDragBottom(true);
                        if (isShowToast) {
                            AppUtil.showToast(getApplicationContext(), "设备繁忙...");
                        }
                        return;
                }
            }

            @Override
            public void onFailed(Exception e) {
                Log.i(TAG, "获取设备状态失败!原因[" + e.getLocalizedMessage() + "]");
                onDragBottom(true);
            }
        });
    }

    /**
     * 自动切换开关声音
     */
    private void autoSwitchSound() {
        // Without active playback there is no sound to switch, so the flag and button stay
        // unchanged.
        if (!isPlayOpenStatus) {
            return;
        }

        boolean isOpenOk;
        if (isSoundOpenStatus) {
            isOpenOk = mRealPlayer.closeSound();
        } else {
            isOpenOk = mRealPlayer.openSound();
        }

        // 仅在原先关闭且打开成功时视为开启
        isSoundOpenStatus = isOpenOk && !isSoundOpenStatus;
        mPlayerSoundBtn.setBackgroundResource(isSoundOpenStatus ? R.drawable.play_control_sound_selector : R.drawable.play_control_sound_off_selector);
    }


    /**
     * 显示截屏后的提示图像
     */
    private void showCapturePicPopupWindow(Bitmap bmap) {
        //1 First hide the playWindow during previous playback,to avoid the problem of corverage
        hideCapturePicPopupWindow();

        //2 display
        if (mCapturePicPopupWindow == null) {
            // Always reached: hideCapturePicPopupWindow above nulls the field, so a new popup and
            // preview view are built for every capture.
            LayoutInflater inflater = (LayoutInflater) RingingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_capture_pic, null, true);

            ImageView mCaptureCloseIc = view.findViewById(R.id.capture_close_ic);
            mCaptureImgIv = view.findViewById(R.id.capture_img);

            mCapturePicPopupWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);

            // The following two sentences have the function of making the PopupWindow can be returned by the back button,
            // which can be considered as the method of dismiss the PopupWindow
            mCapturePicPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // set animation style
            mCapturePicPopupWindow.setAnimationStyle(R.style.popwindowAppearAnim);
            //把PopupWindow的焦点使能，当PopupWindow打开的时候，系统认为其他界面上的所有触摸或者按键消息和它无关，
            //这个时候如果用户触摸了别的界面或者按了别的按键，只要页面还能够接受到触摸或者按键消息
            //这些消息只能由这个拥有焦点的PopupWindow接收到。注意：只有当PopupWindow里面有能获得焦点的控件时，设置了无效
            mCapturePicPopupWindow.setFocusable(true);
            //设置为true后，只有触摸到PopupWindow界面外部才会被系统消费消息，同时才会触发PopupWindow消失的事件，而不是PopupWindow
            //区域内部不消费，区域周边之外才消费，如果开启这个功能，就不能back键dismiss，设置了无效
            mCapturePicPopupWindow.setOutsideTouchable(false);
            // The popup is anchored under the player area and filled with the bitmap afterwards,
            // then refreshed with update.
            mCapturePicPopupWindow.showAsDropDown(mPlayerAreaRl);
            // Back, the close icon and any other dismissal all route through
            // hideCapturePicPopupWindow, which clears the field.
            mCapturePicPopupWindow.setOnDismissListener(() -> hideCapturePicPopupWindow());

            mCaptureCloseIc.setOnClickListener(view1 -> hideCapturePicPopupWindow());
        }

        mCaptureImgIv.setImageBitmap(bmap);
        mCapturePicPopupWindow.update();
    }

    private void hideCapturePicPopupWindow() {
        // Nulling after dismiss makes later calls do nothing, including the call made again from
        // the dismiss listener.
        if (null != mCapturePicPopupWindow) {
            mCapturePicPopupWindow.dismiss();
            mCapturePicPopupWindow = null;
        }
    }

    /**
     * 用户界面的入口
     */
    private void initEntrance() {
        // The screen may have been closed while the SDK token was fetched.
        if (isFinishing()) {
            return;
        }
        ImmersionBar.with(this).init();
        // These flags let an incoming call wake the device and appear over the lock screen; on API
        // levels above O the newer setShowWhenLocked and setTurnScreenOn calls are made as well.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD       //解锁屏幕
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED          //显示在锁屏上
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON            //开启屏幕
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);          //常亮
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        // The layout must be set before initView, which looks up every view.
        setContentView(R.layout.activity_real_play);
        ImmersionBar.with(this).transparentStatusBar();
        Intent intent = getIntent();

        mDeviceSerial = intent.getStringExtra(KEY_DEVICE_SERIAL);
        mDeviceId = intent.getStringExtra(KEY_DEVICE_Id);
        callingType = intent.getIntExtra(KEY_CALLING_TYPE, 0);
        callerName = intent.getStringExtra(KEY_CALLER_NAME);
        messageId = intent.getIntExtra(KEY_MESSAGE_ID, 0);

        // An intent without a channel falls back to DEVICE_CHANNEL_NO, which the short
        // createIntent overloads also write.
        mChannelNo = intent.getIntExtra(KEY_CHANNEL_NO, DEVICE_CHANNEL_NO);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // The order matters: initData and initEvent use views that initView binds.
        initView();
        initData();
        initEvent();

        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction(ACTION_EXIT_RINGING_ACTIVITY);
        // Registered on the application context, and onDestroy unregisters it from that same
        // context; using a different context there would throw.
        getApplicationContext().registerReceiver(exitRingingActivityReceiver, exitFilter);

        registerScreenStatusReceiver();
        isReceiverRegistered = true;

        // Ringing and vibration start last and run until stopRinging, which answering and closing
        // both call.
        vibrate();
        ringing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudOpenSDK cloudOpenSDK = CloudOpenSDK.getInstance();
        // If the SDK is not ready, a token is fetched from the Flutter side first. On success the
        // SDK is initialised with it; on every path the call screen then appears unless it was closed.
        if (!cloudOpenSDK.isInitSuccess()) {
            ChannelMethodPlugin.methodChannel.invokeMethod("getSDKToken", null, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    // An empty token only produces a debug toast; SDK init is still attempted with
                    // it, and the call screen is shown.
                    String token = (String) result;
                    if (StringUtil.isEmpty(token)) {
                        AppUtil.showDebugToast(getApplicationContext(), "海康威视SDK的token为空", TAG);
                    }
                    cloudOpenSDK
                            .setLogDebugMode(SmartCommunityApplication.isDebugMode)
                            .init(getApplication(), token, new HikVisionSDKCallBackExt(RingingActivity.this, TAG));
                    // Until this callback runs, the activity has no content view; each of the
                    // three outcomes ends in initEntrance.
                    initEntrance();
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    AppUtil.showDebugToast(getApplicationContext(), "执行方法失败:" + "getSDKToken", TAG);
                    initEntrance();
                }

                @Override
                public void notImplemented() {
                    AppUtil.showDebugToast(getApplicationContext(), "未实现该方法:" + "getSDKToken", TAG);
                    initEntrance();
                }
            });
            return;
        }
        initEntrance();
    }

    /**
     * 获取通话信息
     *
     * @param roomNum      房号, 即从联络表中拿到的房号
     * @param number       区号
     * @param buildNo      楼号
     * @param unitNo       单元号
     * @param floorNo      楼层号
     * @param devIndex     对本平台设置的ID(没有默认为1)
     * @param talkCallType
     * @return
     */
    private TalkCallInfo getTalkCallInfo(String roomNum, String number, String buildNo,
                                         String unitNo, String floorNo, String devIndex, String talkCallType) {
        // Fills a call-signal description for the current device serial; each string is passed to
        // the SDK as given.
        TalkCallInfo callInfo = new TalkCallInfo();
        callInfo.setDeviceSerial(mDeviceSerial);
        callInfo.setRoomNum(roomNum);
        callInfo.setPeriodNumber(number);
        callInfo.setBuildingNumber(buildNo);
        callInfo.setUnitNumber(unitNo);
        callInfo.setFloorNumber(floorNo);
        callInfo.setDevIndex(devIndex);
        callInfo.setUnitType(talkCallType);
        return callInfo;
    }

    /**
     * 获取通话信息
     *
     * @return
     */
    private TalkCallInfo getTalkCallInfo() {
        // Every signal from this screen (answer, reject, hangUp) uses these same fixed values;
        // only the device serial varies.
        return getTalkCallInfo("2901", "1", "1", "1",
                "29", "1", "outdoor");
    }

    /**
     * 切换对讲功能
     */
    private void switchTalk() {
        // Full duplex flips voiceTalkStatus as soon as start or stop is requested; stop or failure
        // callbacks later force it false. Half duplex only starts talk and waits for the start
        // callback. Any other ability, including null, shows a toast.
        if (mTalkAbility == EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex) {
            if (!voiceTalkStatus) {
                mRealPlayer.setOnVoicTalkListener(onVoiceTalkListener);
                mRealPlayer.startVoiceTalk();
            } else {
                mRealPlayer.stopVoiceTalk();
            }
            voiceTalkStatus = !voiceTalkStatus;
        } else if (mTalkAbility == EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex) {
            mRealPlayer.setOnVoicTalkListener(onVoiceTalkListener);
            mRealPlayer.startVoiceTalk();
        } else {
            AppUtil.showToast(getApplicationContext(), "该设备不支持对讲功能");
        }
    }

    /**
     * 挂断
     */
    private void hangUp() {
        // Sends hangUp with no status check and only logs the outcome; onDestroy calls it on every
        // destroy.
        TalkCallInfo talkCallInfo = getTalkCallInfo();
        CloudOpenSDK.getInstance().sendVideoIntercomCallSignal(talkCallInfo, "hangUp", new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "已挂断");
            }

            @Override
            public void onFailed(Exception e) {
                Log.i(TAG, "挂断失败");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through the overridden finish, so it also runs onDragBottom's
        // closing steps.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are removed only when initEntrance registered them; afterwards playback
        // and ringing are stopped and a hangUp signal is sent.
        if (mRealPlayer != null) {
            mRealPlayer.release();
        }
        if (isReceiverRegistered && exitRingingActivityReceiver != null) {
            getApplicationContext().unregisterReceiver(exitRingingActivityReceiver);
        }
        if (isReceiverRegistered && mScreenStatusReceiver != null) {
            unregisterReceiver(mScreenStatusReceiver);
        }
        stopPlay();
        stopRinging();
        hangUp();
    }

    /**
     * 响铃
     */
    private void ringing() {
        // Plays the device's current default ringtone; the reference is kept so stopRinging can
        // stop it.
        Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(this, alarmUri);
        ringtone.play();
    }

    /**
     * 震动
     */
    private void vibrate() {
        // Values are millisecond durations, starting with an off period: 0 off, 400 on, 800 off,
        // 600 on, and so on.
        long[] pattern = {0, 400, 800, 600, 800, 800, 800, 1000};
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //Android O以上震动效果新写法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A repeat index of 3 loops the pattern from the 600 ms on-period until the vibrator
            // is cancelled; the first two entries play once.
            VibrationEffect effect = VibrationEffect.createWaveform(pattern, 3);
            vibrator.vibrate(effect);
        } else {
            vibrator.vibrate(pattern, 3);
        }
    }

    @Override
    public void finish() {
        // Every finish(), from code or the home button, runs the full closing sequence in
        // onDragBottom.
        onDragBottom(false);
    }

    /**
     * 关闭当前窗口
     */
    public void onDragBottom(boolean isDrag) {
        // The toast shows on every close. The player is stopped and released, beforeClose queries
        // the status asynchronously, and its callback may arrive after this screen has finished.
        AppUtil.showToast(getApplicationContext(), "通话结束");
        if (mRealPlayer != null) {
            mRealPlayer.stopRealPlay();
            mRealPlayer.release();
        }
        // 告知呼叫自己的一方已经拒绝/挂断
        beforeClose();
        // A messageId of 0 or less, as left by the shorter createIntent overloads, cancels no
        // notification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && messageId > 0) {
            notificationManager.cancel(messageId);
        }
        // super.finish is needed because this class's own finish calls back into onDragBottom, and
        // calling it here would recurse.
        super.finish();
    }

    /**
     * 在关闭前
     */
    private void beforeClose() {
        // 判断对方是否正在呼叫自己
        CloudOpenSDK.getInstance().getVideoIntercomCallStatus(mDeviceSerial, new OnCommonCallBackV2<String>() {
            // Only ring and onCall lead to a signal, reject and hangUp respectively, with toasts
            // off; every other status, and a failed query, sends nothing.
            @Override
            public void onSuccess(String status) {
                // 设备状态 ring: 设备振铃，此状态可进行calleeAnswer操作或calleeReject操作，
                // onCall 设备电话接通状态中，同时只能存在一路通话状态，只有此状态可进行hangup
                switch (status) {
                    case "ring":    // 振铃
                        responseCall("reject", false);
                        return;
                    case "onCall":  // 繁忙
                        responseCall("hangUp", false);
                        return;
                }
            }

            @Override
            public void onFailed(Exception e) {
                Log.i(TAG, "获取设备状态失败!原因[" + e.getLocalizedMessage() + "]");
            }
        });
    }

    /**
     * The current quality is pre-checked only when it falls within the option range; picking an
     * option dismisses the dialog and passes its position as the level.
     */
    private void showItemDialog(int currentVideoQuality) {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(totalVideoLevelOptions, currentVideoQuality, (dialog, which) -> {
                    dialog.dismiss();
                    setVideoLevel(totalVideoLevelOptions[which], which);
                }).show();
    }

    /**
     * 是否存活
     *
     * @return
     */
    private boolean isAlive() {
        // Always true, so exitRingingActivityReceiver never returns early on this check.
        return true;
    }

}
