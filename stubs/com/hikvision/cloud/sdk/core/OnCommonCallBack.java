// Stand-in for the HikVision cloud SDK's OnCommonCallBack.
package com.hikvision.cloud.sdk.core;

public interface OnCommonCallBack {
    void onSuccess();

    void onFailed(Exception e);
}
