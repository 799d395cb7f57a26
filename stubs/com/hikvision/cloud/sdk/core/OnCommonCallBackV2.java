// Stand-in for the HikVision cloud SDK's OnCommonCallBackV2: a callback with a result.
package com.hikvision.cloud.sdk.core;

public interface OnCommonCallBackV2<T> {
    void onSuccess(T result);

    void onFailed(Exception e);
}
