// Stand-in's own class: a HikVision door station on the video cloud, the device behind the
// CloudOpenSDK stand-in. A run or test makes one (serial, talk capability, optional verify code,
// cameras) and makes it ring; the SDK's calls then read and change its call status:
// ring -> answer -> onCall, ring -> reject -> idle, onCall -> hangUp -> idle. It counts its open
// video streams.
package com.hikvision.cloud.sdk;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants.EZTalkbackCapability;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

public class DoorStation extends EZDeviceInfo {
    public static final int ERROR_VERIFY_CODE_MISSING = 400035;
    public static final int ERROR_VERIFY_CODE_WRONG = 400036;
    public static final int ERROR_CALL_STATE = 20001;
    public static final int ERROR_NO_TALK = 20002;
    private final String verifyCode;
    private String callStatus = "idle";
    private int streams;

    /**
     * A null verifyCode: the video is not encrypted.
     */
    public DoorStation(String deviceSerial, EZTalkbackCapability talk, String verifyCode, EZCameraInfo... cameras) {
        super(deviceSerial, talk, cameras);
        this.verifyCode = verifyCode;
        CloudOpenSDK.addStation(this);
    }

    public synchronized void ring() {
        callStatus = "ring";
    }

    public synchronized String getCallStatus() {
        return callStatus;
    }

    /**
     * answer and reject need a ringing station, hangUp a call in progress.
     */
    public synchronized void signal(String cmdType) throws BaseException {
        String needed = "hangUp".equals(cmdType) ? "onCall" : "ring";
        boolean known = "answer".equals(cmdType) || "reject".equals(cmdType) || "hangUp".equals(cmdType);
        if (!known || !needed.equals(callStatus)) {
            throw new BaseException(String.format("%s refused: the device is %s", cmdType, callStatus), ERROR_CALL_STATE);
        }
        callStatus = "answer".equals(cmdType) ? "onCall" : "idle";
    }

    /**
     * The camera of this channel, when the verify code opens it.
     */
    public synchronized EZCameraInfo open(int channelNo, String code) throws BaseException {
        for (EZCameraInfo camera : getCameraInfoList()) {
            if (camera.getCameraNo() == channelNo) {
                if (verifyCode != null && code == null) {
                    throw new BaseException("the device needs its verify code", ERROR_VERIFY_CODE_MISSING);
                }
                if (verifyCode != null && !verifyCode.equals(code)) {
                    throw new BaseException("wrong verify code", ERROR_VERIFY_CODE_WRONG);
                }
                streams++;
                return camera;
            }
        }
        throw new BaseException("no camera " + channelNo + " on " + getDeviceSerial(), CloudOpenSDK.ERROR_NOT_FOUND);
    }

    /**
     * A stream that open gave ends.
     */
    public synchronized void close() {
        streams--;
    }

    /**
     * Live streams open on it now.
     */
    public synchronized int getStreams() {
        return streams;
    }

    public synchronized void checkTalk() throws BaseException {
        if (isSupportTalk() == EZTalkbackCapability.EZTalkbackNoSupport) {
            throw new BaseException("the device cannot talk", ERROR_NO_TALK);
        }
        if (!"onCall".equals(callStatus)) {
            throw new BaseException("talk needs a call in progress", ERROR_CALL_STATE);
        }
    }
}
