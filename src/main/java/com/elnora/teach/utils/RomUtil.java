package com.elnora.teach.utils;

import android.os.Build;
import android.text.TextUtils;

public class RomUtil {
    /**
     * EMUI (Huawei's system) sets ro.build.version.emui; when that property cannot be read the
     * maker's name decides.
     */
    public static boolean isEmui() {
        try {
            // SystemProperties is a hidden class, so it is reached by reflection.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            String emui = (String) clazz.getMethod("get", String.class).invoke(null, "ro.build.version.emui");
            return !TextUtils.isEmpty(emui);
        } catch (Exception e) {
            // Any failure (class, method, call or cast) falls back to the maker's name.
            return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }
}
