/*
 * Thin wrapper over android.util.Log that reads AppConfig.debugEnabled on every call, so debug,
 * verbose and info output can be switched at run time, while error output is always written.
 */
package cn.elvimex.voicecall.log;

import android.util.Log;

import cn.elvimex.voicecall.voice.AppConfig;

/**
 * 日志工具类，debugEnabled关闭时只输出错误日志
 */
public final class AppLog {

    /**
     * Short alias of debug.
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (AppConfig.debugEnabled)
            Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (AppConfig.debugEnabled)
            Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (AppConfig.debugEnabled)
            Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
