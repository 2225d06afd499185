package com.evvino.yizhan.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.evvino.yizhan.common.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging through android.util.Log, configured once by {@link Builder}: nothing is logged while
 * the log switch is off; the console gets levels from the console filter up, the log file (when
 * switched on) levels from the file filter up.
 */
public class LogUtils {
    private static final String LINE = "────────────────────────────────────────";

    private static boolean sLogSwitch = true;
    private static boolean sConsoleSwitch = true;
    private static String sGlobalTag = null;
    private static boolean sLogHeadSwitch = true;
    private static boolean sLog2FileSwitch = false;
    private static String sDir = "";
    private static boolean sBorderSwitch = false;
    private static int sConsoleFilter = Log.VERBOSE;
    private static int sFileFilter = Log.VERBOSE;

    public static class Builder {
        public Builder setLogSwitch(boolean logSwitch) {
            sLogSwitch = logSwitch;
            return this;
        }

        public Builder setConsoleSwitch(boolean consoleSwitch) {
            sConsoleSwitch = consoleSwitch;
            return this;
        }

        public Builder setGlobalTag(String tag) {
            sGlobalTag = tag;
            return this;
        }

        public Builder setLogHeadSwitch(boolean logHeadSwitch) {
            sLogHeadSwitch = logHeadSwitch;
            return this;
        }

        public Builder setLog2FileSwitch(boolean log2FileSwitch) {
            sLog2FileSwitch = log2FileSwitch;
            return this;
        }

        public Builder setDir(String dir) {
            sDir = dir;
            return this;
        }

        public Builder setBorderSwitch(boolean borderSwitch) {
            sBorderSwitch = borderSwitch;
            return this;
        }

        public Builder setConsoleFilter(int consoleFilter) {
            sConsoleFilter = consoleFilter;
            return this;
        }

        public Builder setFileFilter(int fileFilter) {
            sFileFilter = fileFilter;
            return this;
        }

        @Override
        public String toString() {
            return "switch: " + sLogSwitch
                    + "\nconsole: " + sConsoleSwitch
                    + "\ntag: " + (sGlobalTag == null ? "null" : sGlobalTag)
                    + "\nhead: " + sLogHeadSwitch
                    + "\nfile: " + sLog2FileSwitch
                    + "\ndir: " + sDir
                    + "\nborder: " + sBorderSwitch
                    + "\nconsoleFilter: " + sConsoleFilter
                    + "\nfileFilter: " + sFileFilter;
        }
    }

    public static void d(String msg) {
        log(Log.DEBUG, null, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, null, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, null, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        if (!sLogSwitch) return;
        boolean toConsole = sConsoleSwitch && level >= sConsoleFilter;
        boolean toFile = sLog2FileSwitch && level >= sFileFilter;
        if (!toConsole && !toFile) return;
        // The caller is two frames up: log() is called by d/i/e, which is called by the caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        if (TextUtils.isEmpty(tag)) {
            tag = !TextUtils.isEmpty(sGlobalTag) ? sGlobalTag : simpleName(caller.getClassName());
        }
        StringBuilder text = new StringBuilder();
        if (sBorderSwitch) text.append(LINE).append('\n');
        if (sLogHeadSwitch) {
            text.append(Thread.currentThread().getName()).append(", ")
                    .append(caller.getClassName()).append('.').append(caller.getMethodName())
                    .append('(').append(caller.getFileName()).append(':')
                    .append(caller.getLineNumber()).append(")\n");
        }
        text.append(msg == null ? "null" : msg);
        if (sBorderSwitch) text.append('\n').append(LINE);
        if (toConsole) Log.println(level, tag, text.toString());
        if (toFile) writeFile(level, tag, text.toString());
    }

    private static String simpleName(String className) {
        String name = className.substring(className.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }

    /** Appends to log-yyyy-MM-dd.txt in the set dir, or in the app's files/log when none is set. */
    private static synchronized void writeFile(int level, String tag, String text) {
        File dir;
        if (!TextUtils.isEmpty(sDir)) {
            dir = new File(sDir);
        } else if (BaseApplication.appContext != null) {
            dir = new File(BaseApplication.appContext.getFilesDir(), "log");
        } else {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) return;
        Date now = new Date();
        File file = new File(dir, "log-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt");
        String levelName = "--VDIWEA".substring(level, level + 1);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)
                    + " " + levelName + "/" + tag + ": " + text + "\n");
        } catch (IOException e) {
            Log.e("LogUtils", "log to file failed", e);
        }
    }
}
