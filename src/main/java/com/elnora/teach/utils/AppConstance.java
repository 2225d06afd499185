package com.elnora.teach.utils;

import android.Manifest;
import android.net.Uri;

/**
 * Values the app shares between the game bridge and its activities.
 */
public class AppConstance {
    /** Picture (data URL "data:image/...;base64,...") waiting for NativeModule_File.savePhotoBase64. */
    public static String photoBase64 = "";
    /** Address and position in seconds of the video last played full screen. */
    public static String CURRENT_VIDEO_URL = "";
    /**
     * Starts at 0; a position is only known once a video has been played full screen.
     */
    public static int CURRENT_VIDEO_TIME = 0;
    /** Deep link MainActivity was opened with, handed to the game by enterGame. */
    public static Uri uri;
    /** Push payload waiting for the game to enter. */
    public static String pushCustomData = "";
    /** Push device token and whether the game asked for it before it was known. */
    public static String pushDeviceToken = "";
    /**
     * Starts false, and stays so until the game asks for the token.
     */
    public static boolean isNeedPushDeviceToken = false;
    /** What a live class needs: the microphone and the camera. */
    public static final String[] LIVE_REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
}
