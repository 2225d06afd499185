/*
 * The Builder's setters write straight into static fields, so each setting takes effect at once
 * and for the whole process. The d, i and e calls all go through log, which filters the call,
 * picks a tag, adds the optional head and border and prints once with Log.println. The file
 * switch, folder and file filter are only stored and reported by toString.
 */
package com.evvino.yizhan.common.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logging through android.util.Log, configured once by {@link Builder}: nothing is logged while
 * the log switch is off; the console gets levels from the console filter up. Logging to a file is
 * not kept here: the app switches it off.
 */
public class LogUtils {
    private static final String LINE = "────────────────────────────────────────";

    /**
     * With these defaults everything is on at VERBOSE, so logging works before any Builder is
     * used.
     */
    private static boolean sLogSwitch = true;
    private static boolean sConsoleSwitch = true;
    private static String sGlobalTag = null;
    private static boolean sLogHeadSwitch = true;
    private static boolean sLog2FileSwitch = false;
    private static String sDir = "";
    private static boolean sBorderSwitch = false;
    private static int sConsoleFilter = Log.VERBOSE;
    private static int sFileFilter = Log.VERBOSE;

    /**
     * There is no build step, and two Builders change the same global settings.
     */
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

        /**
         * Reports the current global settings, not anything held by this Builder.
         */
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

    /**
     * The filter runs before the stack walk, so dropped calls create no Throwable. Levels compare
     * as the Log constants VERBOSE 2 to ERROR 6: a console filter of Log.INFO drops d but keeps i
     * and e.
     */
    private static void log(int level, String tag, String msg) {
        if (!sLogSwitch || !sConsoleSwitch || level < sConsoleFilter) return;
        // The caller is two frames up: log() is called by d/i/e, which is called by the caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        // An empty or null tag takes the global tag, else the caller's simple class name.
        if (TextUtils.isEmpty(tag)) {
            tag = !TextUtils.isEmpty(sGlobalTag) ? sGlobalTag : simpleName(caller.getClassName());
        }
        StringBuilder text = new StringBuilder();
        if (sBorderSwitch) text.append(LINE).append('\n');
        if (sLogHeadSwitch) {
            // The head reads like "main, com.a.Foo.bar(Foo.java:42)", followed by a line break.
            text.append(Thread.currentThread().getName()).append(", ")
                    .append(caller.getClassName()).append('.').append(caller.getMethodName())
                    .append('(').append(caller.getFileName()).append(':')
                    .append(caller.getLineNumber()).append(")\n");
        }
        // A null message prints as "null".
        text.append(msg == null ? "null" : msg);
        if (sBorderSwitch) text.append('\n').append(LINE);
        Log.println(level, tag, text.toString());
    }

    /**
     * For "com.a.Foo$Inner$1", cutting at the last dot gives "Foo$Inner$1", and cutting at the
     * first '$' gives "Foo".
     */
    private static String simpleName(String className) {
        String name = className.substring(className.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        // Because inner must be above 0, a name that starts with '$' is kept whole.
        return inner > 0 ? name.substring(0, inner) : name;
    }
}
