/*
 * Wraps android.util.Log so that debug lines print when the fixed level allows DEBUG or the tag is
 * loggable at DEBUG, and error lines print when the level allows ERROR.
 */
package com.baidu.android.speech.asr.log;

import android.util.Log;

public final class LogUtils {

    private static int logLevel = Log.WARN;

    public static void logDebug(String TAG,String msg) {
        if (logLevel <= Log.DEBUG || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, msg);
        }
    }

    public static boolean isDebugEnabled() {
        return logLevel <= Log.DEBUG || Log.isLoggable("LogUtils", Log.DEBUG);
    }

    public static void logError(String TAG, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(TAG, msg);
        }
    }

}
