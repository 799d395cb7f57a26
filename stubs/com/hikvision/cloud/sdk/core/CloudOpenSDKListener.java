// Stand-in for the HikVision cloud SDK's player listeners.
package com.hikvision.cloud.sdk.core;

public interface CloudOpenSDKListener {
    interface OnRealPlayListener {
        void onRealPlaySuccess();

        void onStopRealPlaySuccess();

        void onVideoSizeChanged(int width, int height);

        void onRealPlayFailed(int errorCode, String moduleCode, String description, String solution);
    }

    interface OnVoiceTalkListener {
        void onStartVoiceTalkSuccess();

        void onStopVoiceTalkSuccess();

        void onVoiceTalkFail(int errorCode, String moduleCode, String description, String solution);
    }
}
