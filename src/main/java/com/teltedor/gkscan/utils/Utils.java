/*
 * Converts dp and sp to pixels with the application's display metrics, and reads an activity's
 * default display metrics.
 */
package com.teltedor.gkscan.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.teltedor.gkscan.app.GKAppLication;

/**
 * Unit conversions and screen metrics.
 */
public class Utils {

    /**
     * dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dip2px(float dpValue) {
        float density = GKAppLication.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 10 dp at density 2.75 is 27.5 + 0.5, which gives 28
        // px.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Not rounded, and scaledDensity follows the user's font size setting.
     */
    public static float sp2px(float spValue) {
        return spValue * GKAppLication.getAppContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static DisplayMetrics getScreenPix(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
