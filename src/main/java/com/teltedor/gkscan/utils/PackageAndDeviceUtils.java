/*
 * Returns the version code and name compiled into BuildConfig, and the package name read from the
 * application context at run time.
 */
package com.teltedor.gkscan.utils;

import com.teltedor.gkscan.BuildConfig;
import com.teltedor.gkscan.app.GKAppLication;

/**
 * The app's own package name and version.
 */
public class PackageAndDeviceUtils {

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVerName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getPackageName() {
        return GKAppLication.getAppContext().getPackageName();
    }
}
