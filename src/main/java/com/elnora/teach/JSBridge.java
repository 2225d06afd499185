package com.elnora.teach;

import android.os.Handler;
import android.os.Looper;

import com.elnora.teach.activity.WebViewActivity;

/**
 * Where the game's native calls find the app: the running MainActivity, the open web page and a
 * handler on the main thread.
 */
public class JSBridge {
    /**
     * Posts work to the main thread from any thread. The Alipay worker threads and delayCheck use
     * it to reach the game.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Set in MainActivity.onCreate. onDestroy clears it only while it still holds that instance.
     */
    public static MainActivity mMainActivity;
    public static WebViewActivity mWebActivity;
}
