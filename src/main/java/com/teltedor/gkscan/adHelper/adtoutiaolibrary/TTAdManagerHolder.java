package com.teltedor.gkscan.adHelper.adtoutiaolibrary;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the Pangle ad SDK for the app: init once from the Application, then get() the manager that
 * makes the ad loaders (TTRewardAdMangerHelper, DrawAdActivity).
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static synchronized void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context.getApplicationContext());
            sInit = true;
        }
    }
}
