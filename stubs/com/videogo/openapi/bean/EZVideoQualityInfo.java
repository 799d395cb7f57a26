// Stand-in for the EZ open SDK's EZVideoQualityInfo: one video level that a camera offers.
package com.videogo.openapi.bean;

public class EZVideoQualityInfo {
    private final int videoLevel;

    public EZVideoQualityInfo(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    public int getVideoLevel() {
        return videoLevel;
    }
}
