/*
 * Stand-in for Herewhite's com.herewhite.sdk.domain.SDKError (the whiteboard SDK is not served):
 * the error a failed whiteboard call reports.
 */
package com.herewhite.sdk.domain;

public class SDKError extends Exception {
    public SDKError(String message) {
        super(message);
    }
}
