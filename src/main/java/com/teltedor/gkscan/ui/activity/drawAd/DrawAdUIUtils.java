package com.teltedor.gkscan.ui.activity.drawAd;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in dp, which the express draw ad slot asks for.
 */
public class DrawAdUIUtils {

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    /**
     * 屏幕高度（dp）
     */
    public static float getHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density;
    }
}
