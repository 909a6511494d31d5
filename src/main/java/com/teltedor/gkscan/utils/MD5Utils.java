/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as hex.
 */
package com.teltedor.gkscan.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具类，输出 32 位小写十六进制字符串。
 */
public class MD5Utils {

    private static final String ALGORITHM_MD5 = "MD5";
    private final static String UTF_8 = "UTF-8";

    /**
     * Returns an empty string if MD5 or UTF-8 is unavailable; a null s throws.
     */
    public final static String MD5_32bit(String s) {
        MessageDigest messageDigest = null;
        String digestStr = "";
        try {
            messageDigest = MessageDigest.getInstance(ALGORITHM_MD5);
            messageDigest.update(s.getBytes(UTF_8));

            byte[] digest = messageDigest.digest();

            StringBuffer ab = new StringBuffer("");
            for (int i = 0; i < digest.length; i++) {
                int j = digest[i];
                // Java bytes are signed, so negatives are shifted into 0..255: -1 becomes 255 and
                // prints ff.
                if (j < 0) {
                    j = 256 + j;
                }
                // Values below 16 get a leading zero, so 10 prints 0a and every byte adds exactly
                // two characters.
                if (j < 16) {
                    ab.append("0");
                }
                ab.append(Integer.toHexString(j));
            }
            digestStr = ab.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return digestStr;
    }

}
