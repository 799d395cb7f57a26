// Stand-in for the EZ open SDK's EZConstants: talk capabilities and video levels.
package com.videogo.openapi;

public class EZConstants {
    public enum EZTalkbackCapability {
        EZTalkbackNoSupport(0), EZTalkbackFullDuplex(1), EZTalkbackHalfDuplex(2);

        private final int capability;

        EZTalkbackCapability(int capability) {
            this.capability = capability;
        }

        public int getCapability() {
            return capability;
        }
    }

    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0), VIDEO_LEVEL_BALANCED(1), VIDEO_LEVEL_HD(2), VIDEO_LEVEL_SUPERCLEAR(3);

        private final int videoLevel;

        EZVideoLevel(int videoLevel) {
            this.videoLevel = videoLevel;
        }

        public int getVideoLevel() {
            return videoLevel;
        }
    }
}
