/*
 * Stand-in for Herewhite's com.herewhite.sdk.CommonCallbacks (the whiteboard SDK is not served):
 * the SDK-wide callbacks the app implements.
 */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.SDKError;

import org.json.JSONObject;

public interface CommonCallbacks {
    String urlInterrupter(String sourceUrl);

    void onMessage(JSONObject message);

    void sdkSetupFail(SDKError error);

    void throwError(Object args);

    void onPPTMediaPlay();

    void onPPTMediaPause();
}
