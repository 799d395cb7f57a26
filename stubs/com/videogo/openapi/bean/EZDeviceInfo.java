// Stand-in for the EZ open SDK's EZDeviceInfo: a device's serial, talk capability and cameras.
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants.EZTalkbackCapability;

import java.util.Arrays;
import java.util.List;

public class EZDeviceInfo {
    private final String deviceSerial;
    private final EZTalkbackCapability talkCapability;
    private final List<EZCameraInfo> cameraInfoList;

    public EZDeviceInfo(String deviceSerial, EZTalkbackCapability talkCapability, EZCameraInfo... cameras) {
        this.deviceSerial = deviceSerial;
        this.talkCapability = talkCapability;
        this.cameraInfoList = Arrays.asList(cameras);
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public EZTalkbackCapability isSupportTalk() {
        return talkCapability;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }
}
