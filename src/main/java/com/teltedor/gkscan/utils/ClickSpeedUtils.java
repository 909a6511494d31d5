package com.teltedor.gkscan.utils;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public class ClickSpeedUtils {

    private static long sLastClickTime;

    /**
     * true when the previous accepted click was less than interval ms ago. An accepted click
     * (false) starts a new interval.
     */
    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
