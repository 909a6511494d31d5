package com.teltedor.gkscan.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Device language, form factor and phone number checks.
 */
public class DeviceUtils {

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * Large and extra large screens count as tablets.
     */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPhoneNumber(String number) {
        return StringUtils.isPhoneNumber(number);
    }
}
