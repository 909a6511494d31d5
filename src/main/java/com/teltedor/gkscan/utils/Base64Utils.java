/*
 * Decodes with the platform decoder's default flags and reads the bytes as UTF-8; null input
 * returns null.
 */
package com.teltedor.gkscan.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 text to its UTF-8 string.
 */
public class Base64Utils {

    public static String decode(String base64) {
        if (base64 == null) {
            return null;
        }
        return new String(Base64.decode(base64, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
