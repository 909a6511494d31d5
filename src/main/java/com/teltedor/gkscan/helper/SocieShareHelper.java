/*
 * Opens the user's mail app with recipients, subject and body prefilled; both entry points build
 * the same intent and show a toast instead of crashing when no app can take it.
 */
package com.teltedor.gkscan.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.teltedor.gkscan.utils.ToastUtils;

/**
 * 邮件分享：打开邮件应用写一封邮件
 */
public class SocieShareHelper {

    /**
     * 合作邮件：收件人 to，主题 subject，正文 text
     */
    public static void cooperateToEmail(Activity activity, String subject, String text, String[] to) {
        Intent intent = emailIntent(to, subject, text);
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles mailto.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showNormal("未找到邮件应用");
        }
    }

    /**
     * 给识别结果里的邮箱地址 address 写邮件；结果回到 activity 的 onActivityResult(requestCode)
     */
    public static void localShareTheEmail(Activity activity, String address, String subject, String text, int requestCode) {
        // EXTRA_EMAIL takes a String array, so the single address is wrapped in one.
        Intent intent = emailIntent(new String[]{address}, subject, text);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showNormal("未找到邮件应用");
        }
    }

    private static Intent emailIntent(String[] to, String subject, String text) {
        // SENDTO with a bare mailto URI limits the choice to mail apps; the recipients come from
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
