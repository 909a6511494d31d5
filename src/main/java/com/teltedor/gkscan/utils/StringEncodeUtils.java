package com.teltedor.gkscan.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Reversible encoding of the user backup file, so it is not plain text: UTF-8, each byte XORed
 * with a fixed mask, then Base64 on one line.
 */
public class StringEncodeUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int MASK = 0x5A;

    public static String encode(String text) {
        byte[] bytes = text.getBytes(UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ MASK);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Surrounding whitespace and line breaks (FileUtils.txt2String adds one in front) are ignored.
     * Text that is not an encoding gives "".
     */
    public static String decode(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(text.trim(), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return "";
        }
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ MASK);
        }
        return new String(bytes, UTF_8);
    }
}
