package com.teltedor.gkscan.netNew.youtu.sign;

import android.util.Base64;

/**
 * Base64 without line breaks, as the Youtu requests carry it.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
