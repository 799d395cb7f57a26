// Stand-in for the EZ open SDK's EZCameraInfo: a camera (channel) of a device, the video levels it
// offers and the one it streams at.
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants.EZVideoLevel;

import java.util.ArrayList;

public class EZCameraInfo {
    private final int cameraNo;
    private EZVideoLevel videoLevel;
    private final ArrayList<EZVideoQualityInfo> videoQualityInfos = new ArrayList<>();

    public EZCameraInfo(int cameraNo, EZVideoLevel videoLevel, EZVideoLevel... offered) {
        this.cameraNo = cameraNo;
        this.videoLevel = videoLevel;
        for (EZVideoLevel level : offered) {
            videoQualityInfos.add(new EZVideoQualityInfo(level.getVideoLevel()));
        }
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public EZVideoLevel getVideoLevel() {
        return videoLevel;
    }

    public void setVideoLevel(EZVideoLevel videoLevel) {
        this.videoLevel = videoLevel;
    }

    public ArrayList<EZVideoQualityInfo> getVideoQualityInfos() {
        return videoQualityInfos;
    }
}
