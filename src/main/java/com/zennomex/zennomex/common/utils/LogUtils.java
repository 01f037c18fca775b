/*
 * Sends info and debug messages to Logcat under one fixed tag.
 */
package com.zennomex.zennomex.common.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "zennomex";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
