// Stand-in for the HikVision cloud SDK's CloudVideoPlayer: live video of one camera of a door
// station. No stream is decoded or drawn (a renderer is not rebuilt here): the player checks the
// station, the camera and the verify code and sets the camera's level. Play and talk results
// arrive later on the main thread, as the SDK's do. capturePicture gives a blank frame while playing.
package com.hikvision.cloud.sdk.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.DoorStation;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants.EZVideoLevel;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZVideoQualityInfo;

import java.util.function.Consumer;

public class CloudVideoPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String deviceSerial;
    private final int channelNo;
    private String verifyCode;
    private DoorStation station;
    private EZCameraInfo camera;
    private boolean playing;
    private CloudOpenSDKListener.OnRealPlayListener realPlayListener;
    private CloudOpenSDKListener.OnVoiceTalkListener voiceTalkListener;

    public CloudVideoPlayer(String deviceSerial, int channelNo) {
        this.deviceSerial = deviceSerial;
        this.channelNo = channelNo;
    }

    /**
     * Nothing is drawn on it.
     */
    public void setSurfaceHolder(SurfaceHolder holder) {
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setOnRealPlayListener(CloudOpenSDKListener.OnRealPlayListener listener) {
        realPlayListener = listener;
    }

    public void setOnVoicTalkListener(CloudOpenSDKListener.OnVoiceTalkListener listener) {
        voiceTalkListener = listener;
    }

    public void startRealPlay() {
        try {
            station = CloudOpenSDK.station(deviceSerial);
            camera = station.open(channelNo, verifyCode);
        } catch (BaseException e) {
            toPlayListener(l -> l.onRealPlayFailed(e.getErrorCode(), "", e.getMessage(), ""));
            return;
        }
        playing = true;
        toPlayListener(CloudOpenSDKListener.OnRealPlayListener::onRealPlaySuccess);
    }

    /**
     * A stop is local to the player, so it reports at once.
     */
    public void stopRealPlay() {
        if (playing) {
            playing = false;
            station.close();
            if (realPlayListener != null) {
                realPlayListener.onStopRealPlaySuccess();
            }
        }
    }

    /**
     * Stops without telling the listeners, which are dropped.
     */
    public void release() {
        realPlayListener = null;
        voiceTalkListener = null;
        stopRealPlay();
    }

    public boolean openSound() {
        return playing;
    }

    public boolean closeSound() {
        return playing;
    }

    public Bitmap capturePicture() {
        return playing ? Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888) : null;
    }

    /**
     * True when the camera offers the level; it then streams at it.
     */
    public boolean setVideoLevel(int level) {
        if (camera != null) {
            for (EZVideoQualityInfo quality : camera.getVideoQualityInfos()) {
                if (quality.getVideoLevel() == level) {
                    camera.setVideoLevel(EZVideoLevel.values()[level]);
                    return true;
                }
            }
        }
        return false;
    }

    public void startVoiceTalk() {
        try {
            CloudOpenSDK.station(deviceSerial).checkTalk();
        } catch (BaseException e) {
            toTalkListener(l -> l.onVoiceTalkFail(e.getErrorCode(), "", e.getMessage(), ""));
            return;
        }
        toTalkListener(CloudOpenSDKListener.OnVoiceTalkListener::onStartVoiceTalkSuccess);
    }

    public void stopVoiceTalk() {
        toTalkListener(CloudOpenSDKListener.OnVoiceTalkListener::onStopVoiceTalkSuccess);
    }

    /**
     * Half-duplex talk mutes the device's sound while it lasts; there is no sound here.
     */
    public void setVoiceTalkStatus(boolean talking) {
    }

    private void toPlayListener(Consumer<CloudOpenSDKListener.OnRealPlayListener> call) {
        mainHandler.post(() -> {
            if (realPlayListener != null) {
                call.accept(realPlayListener);
            }
        });
    }

    private void toTalkListener(Consumer<CloudOpenSDKListener.OnVoiceTalkListener> call) {
        mainHandler.post(() -> {
            if (voiceTalkListener != null) {
                call.accept(voiceTalkListener);
            }
        });
    }
}
