package com.teltedor.gkscan.utils;

import android.util.Log;

import com.teltedor.gkscan.BuildConfig;

/**
 * Debug log that is silent unless the build sets LOG_DEBUG.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
