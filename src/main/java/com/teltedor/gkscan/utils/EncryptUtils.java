package com.teltedor.gkscan.utils;

/**
 * Passwords leave the app only as their MD5 digest.
 */
public class EncryptUtils {

    public static String encryptPassword(String password) {
        return MD5Utils.MD5_32bit(password == null ? "" : password);
    }
}
