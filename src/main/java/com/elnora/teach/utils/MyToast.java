package com.elnora.teach.utils;

import android.widget.Toast;

import com.evvino.yizhan.common.BaseApplication;

public class MyToast {
    /** Shows msg as a short toast on the application context. */
    public static void showMsg(String msg) {
        // Needs BaseApplication.appContext to be set, and, as with any toast, a thread with a
        // Looper.
        Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_SHORT).show();
    }
}
