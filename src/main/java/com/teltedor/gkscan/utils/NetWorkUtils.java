/*
 * Reports whether the active network, read through ConnectivityManager from the application
 * context, is connected. No service or no active network both give false.
 */
package com.teltedor.gkscan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltedor.gkscan.app.GKAppLication;

/**
 * Network state of the device.
 */
public class NetWorkUtils {

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) GKAppLication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
