// Stand-in for EasyProtector's emulator check: it answers from the android.os.Build values that an
// emulator image carries (generic fingerprints and devices, emulator hardware and products).
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {

    /**
     * In this stub the context is ignored and only android.os.Build fields are checked; just the
     * first test that matches is reported to the callback, as name=value.
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String found = null;
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")) {
            found = "fingerprint=" + Build.FINGERPRINT;
        } else if (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")) {
            found = "model=" + Build.MODEL;
        } else if (Build.MANUFACTURER.contains("Genymotion")) {
            found = "manufacturer=" + Build.MANUFACTURER;
        } else if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            found = "brand=" + Build.BRAND + ",device=" + Build.DEVICE;
        } else if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.HARDWARE.contains("vbox")) {
            found = "hardware=" + Build.HARDWARE;
        } else if (Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator")) {
            found = "product=" + Build.PRODUCT;
        }
        if (found != null && callback != null) {
            callback.findEmulator(found);
        }
        return found != null;
    }
}
