/*
 * Static helpers for files, the build channel and share-target checks. Each one falls back to
 * BaseApplication.appContext when handed a null context. With no context at all, each does nothing
 * or returns "" or false. The IO and package lookup failures they catch are logged or turned into
 * a default.
 */
package com.elnora.teach.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvino.yizhan.common.BaseApplication;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Writes text to fileName in the app's own files folder (external files when there is one,
     * the internal files folder otherwise), replacing what was there.
     */
    public static void savaBook(Context context, String fileName, String text) {
        Context ctx = context != null ? context : BaseApplication.appContext;
        if (ctx == null || TextUtils.isEmpty(fileName)) return;
        // External files come first, because getExternalFilesDir returns null when shared storage
        // is unavailable and the internal folder then takes over.
        File dir = ctx.getExternalFilesDir(null);
        if (dir == null) dir = ctx.getFilesDir();
        File file = new File(dir, fileName);
        File parent = file.getParentFile();
        // fileName may hold subfolders, such as "books/a.txt", so their folders are made before
        // the write.
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A null text writes an empty file. FileOutputStream truncates any earlier content
            // first.
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Write failures are only logged, so the caller gets no signal.
            Log.e(TAG, "savaBook " + file, e);
        }
    }

    /**
     * The channel the package was built for: the Walle channel, else the manifest meta-data
     * UMENG_CHANNEL, else "". A null context falls back to the application context.
     */
    public static String getUMChannelName(Context context) {
        Context ctx = context != null ? context : BaseApplication.appContext;
        if (ctx == null) return "";
        // The channel read from the package by Walle wins. The manifest value is read only when
        // that is empty.
        String channel = WalleChannelReader.getChannel(ctx);
        if (!TextUtils.isEmpty(channel)) return channel;
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                Object value = meta.get("UMENG_CHANNEL");
                // String.valueOf also covers meta-data the manifest parsed as a number: 1001 gives
                // "1001".
                if (value != null) return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getUMChannelName", e);
        }
        return "";
    }

    /** Whether the app of the share platform is installed. */
    public static boolean isInstall(Context context, SHARE_MEDIA platform) {
        Context ctx = context != null ? context : BaseApplication.appContext;
        if (ctx == null || platform == null) return false;
        String pkg;
        // Both WEIXIN platforms map to the same package.
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            pkg = "com.tencent.mm";
        } else if (platform == SHARE_MEDIA.QQ) {
            pkg = "com.tencent.mobileqq";
        } else if (platform == SHARE_MEDIA.SINA) {
            pkg = "com.sina.weibo";
        } else {
            // Platforms other than the four handled return false without any lookup.
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // what yields false.
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
