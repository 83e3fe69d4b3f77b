/*
 * Wraps android.util.Log so that error messages are always written while debug messages depend on
 * a flag read once from the app manifest by init.
 */
package com.landetor.plugin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class LogUtils {

    /**
     * Starts true, so debug output appears until init runs and reads the manifest.
     */
    private static boolean loggingEnabled = true;

    public static void init(Context context) {
        try {
            // The flag is true only when the GOWLoggingEnabled meta-data entry is present and
            // true; a missing entry means false.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data entries
            loggingEnabled = appInfo.metaData != null && appInfo.metaData.getBoolean("GOWLoggingEnabled", false);
        } catch (PackageManager.NameNotFoundException e) {
            // Error logging ignores the flag, so this message is written even though debug output
            // is then turned off.
            LogUtils.e("LogUtils", e);
            loggingEnabled = false;
        }
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, e.getClass() + ": " + e.getMessage(), e);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message + ":\r\n" + e.getClass() + ": " + e.getMessage(), e);
    }

    public static void e(String tag, String e) {
        Log.e(tag, e);
    }

    /**
     * Only debug messages are gated by loggingEnabled.
     */
    public static void d(String tag, String message) {
        if (loggingEnabled) {
            Log.d(tag, message);
        }
    }
}
