/*
 * Copies text to the system clipboard through the application context, as a plain-text clip
 * labelled "text". When the clipboard service is missing, nothing happens.
 */
package com.teltedor.gkscan.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.teltedor.gkscan.app.GKAppLication;

/**
 * 剪切板工具类
 */
public class ClipboardUtils {

    /**
     * Puts the text on the system clipboard as plain text.
     */
    public static void shareToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) GKAppLication.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
