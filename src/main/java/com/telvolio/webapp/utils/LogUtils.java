/*
 * Thin wrappers over android.util.Log that write info, debug or error messages under the tag
 * "webapp" unless a tag is given. String.valueOf turns a null message into "null" before it
 * reaches Log.
 */
package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {
    private static final String TAG = "webapp";

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
