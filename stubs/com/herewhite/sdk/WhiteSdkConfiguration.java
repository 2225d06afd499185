/*
 * Stand-in for Herewhite's com.herewhite.sdk.WhiteSdkConfiguration (the whiteboard SDK is not
 * served): the app's whiteboard identity and whether the SDK logs.
 */
package com.herewhite.sdk;

public class WhiteSdkConfiguration {
    private final String appIdentifier;
    private final boolean log;

    public WhiteSdkConfiguration(String appIdentifier, boolean log) {
        this.appIdentifier = appIdentifier;
        this.log = log;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public boolean isLog() {
        return log;
    }
}
