// Stand-in for the HikVision cloud SDK (the door stations and their video cloud are devices, not
// served here). init takes any non-empty token. The devices on the cloud are the DoorStation
// objects that a run or test makes; call signals and status queries answer at once, and everything
// but init fails before a successful init.
package com.hikvision.cloud.sdk;

import android.app.Application;

import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.core.OnCommonCallBackV2;
import com.hikvision.cloud.sdk.core.TalkCallInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class CloudOpenSDK {
    public static final int ERROR_NOT_INIT = 10001;
    public static final int ERROR_NOT_FOUND = 10002;
    private static final CloudOpenSDK INSTANCE = new CloudOpenSDK();
    private static final Map<String, DoorStation> STATIONS = new HashMap<>();
    private volatile boolean initSuccess;

    public static CloudOpenSDK getInstance() {
        return INSTANCE;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * The stand-in writes no log of its own, so there is nothing to switch.
     */
    public CloudOpenSDK setLogDebugMode(boolean debug) {
        return this;
    }

    public void init(Application application, String accessToken, OnCommonCallBack callBack) {
        initSuccess = accessToken != null && !accessToken.isEmpty();
        if (initSuccess) {
            callBack.onSuccess();
        } else {
            callBack.onFailed(new BaseException("accessToken is empty", ERROR_NOT_INIT));
        }
    }

    public static EZDeviceInfo getEZDeviceInfo(String deviceSerial) throws BaseException {
        return station(deviceSerial);
    }

    public CloudVideoPlayer createPlayer(String deviceSerial, int channelNo) {
        return new CloudVideoPlayer(deviceSerial, channelNo);
    }

    public void sendVideoIntercomCallSignal(TalkCallInfo talkCallInfo, String cmdType, OnCommonCallBack callBack) {
        try {
            station(talkCallInfo.getDeviceSerial()).signal(cmdType);
        } catch (BaseException e) {
            callBack.onFailed(e);
            return;
        }
        callBack.onSuccess();
    }

    public void getVideoIntercomCallStatus(String deviceSerial, OnCommonCallBackV2<String> callBack) {
        String status;
        try {
            status = station(deviceSerial).getCallStatus();
        } catch (BaseException e) {
            callBack.onFailed(e);
            return;
        }
        callBack.onSuccess(status);
    }

    /**
     * Starts anew, as a new process with an empty cloud would: not initialised, no stations.
     */
    public static synchronized void reset() {
        INSTANCE.initSuccess = false;
        STATIONS.clear();
    }

    static synchronized void addStation(DoorStation station) {
        STATIONS.put(station.getDeviceSerial(), station);
    }

    /**
     * The device with this serial, for an initialised SDK.
     */
    public static synchronized DoorStation station(String deviceSerial) throws BaseException {
        if (!INSTANCE.initSuccess) {
            throw new BaseException("the SDK is not initialised", ERROR_NOT_INIT);
        }
        DoorStation station = STATIONS.get(deviceSerial);
        if (station == null) {
            throw new BaseException("no device " + deviceSerial, ERROR_NOT_FOUND);
        }
        return station;
    }
}
