/*
 * Thin wrappers over android.util.Log that write only while BaseApplication.IS_DEBUGGER is true,
 * reading the flag on every call so a change takes effect at once. The one-argument forms log
 * under the fixed TAG, and the two-argument forms use a tag from the caller. The three-argument
 * forms also pass a Throwable, whose stack trace Log appends to the entry.
 */
package cn.raltero.framework.log;

import android.util.Log;

import cn.raltero.framework.application.BaseApplication;

/**
 * 日志工具类
 *
 */
public final class Logger {

    /**
     * Tag shared by every one-argument overload.
     */
    public static final String TAG = "Logger framework_lib";


    public static void d(String message) {
        // When the flag is false the call does nothing, but the caller has already built the
        // message string before this check.
        if (BaseApplication.IS_DEBUGGER) {
            Log.d(TAG, message);
        }
    }

    public static void w(String message) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.w(TAG, message);
        }
    }

    public static void e(String message) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.e(TAG, message);
        }
    }

    public static void i(String message) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.i(TAG, message);
        }
    }


    /**
     * Caller-supplied tag, so entries can be filtered per class instead of under TAG.
     */
    public static void d(String tag, String message) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.e(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.i(tag, message);
        }
    }


    public static void d(String tag, String message, Throwable tr) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.d(tag, message, tr);
        }
    }

    public static void w(String tag, String message, Throwable tr) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.w(tag, message, tr);
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.e(tag, message, tr);
        }
    }

    public static void i(String tag, String message, Throwable tr) {
        if (BaseApplication.IS_DEBUGGER) {
            Log.i(tag, message, tr);
        }
    }
}
