/*
 * Stand-in for Agora RTC's io.agora.rtc.Constants (the served 3.4.0 SDK is native code no JVM
 * loads): the channel profile and client role values, with the numbers the SDK documents.
 */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
}
