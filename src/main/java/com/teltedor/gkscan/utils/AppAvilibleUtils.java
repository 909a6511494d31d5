/*
 * Each check hands a fixed package name to AppUtils.isAppInstalled, so a null context gives false.
 * isQQClientAvailable accepts either of two packages and is true when at least one is installed.
 */
package com.teltedor.gkscan.utils;

import android.content.Context;

/**
 * Whether the share and payment target apps are installed.
 */
public class AppAvilibleUtils {

    public static boolean isWeixinAvilible(Context context) {
        return AppUtils.isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isAliPayAvilible(Context context) {
        return AppUtils.isAppInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isQQClientAvailable(Context context) {
        return AppUtils.isAppInstalled(context, "com.tencent.mobileqq")
                || AppUtils.isAppInstalled(context, "com.tencent.tim");
    }

    public static boolean isDingAvilible(Context context) {
        return AppUtils.isAppInstalled(context, "com.alibaba.android.rimet");
    }
}
