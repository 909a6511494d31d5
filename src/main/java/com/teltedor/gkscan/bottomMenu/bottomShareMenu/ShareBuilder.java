/*
 * Builds and fires share intents for files. init binds a new builder to an Activity, shareType
 * sets the MIME type, and filePathList turns paths into FileProvider content URIs. Both setters
 * must run before a shareTo method, which reads shareType and fileList. Each shareTo method sends
 * ACTION_SEND for one URI or ACTION_SEND_MULTIPLE for several and grants read and write URI
 * permission. Every one except email also pins an explicit target component. An empty or unset
 * file list shows a failure toast instead. showPopupWindow hands the whole builder to
 * SharePopuWindow2.
 */
package com.teltedor.gkscan.bottomMenu.bottomShareMenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.sharepopuwindow.SharePopuWindow2;
import com.teltedor.gkscan.view.sharepopuwindow.SortRule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建分享build
 */

public class ShareBuilder {
    public Activity activity;
    /**
     * MIME string from ShareContentType. getUsuallySpKey switches on it, so it must be set first,
     * because a switch on a null String throws NullPointerException.
     */
    public String shareType;
    public String textContent;
    /**
     * Content URIs to send. It stays null until filePathList or fileUriList is called, and every
     * shareTo method treats null like an empty list.
     */
    public List<Uri> fileList;
    /**
     * File path of the first shared file (filePathList), for the WeChat copy.
     */
    private String mFirstFilePath;
    /**
     * Preference key names, one per content type, chosen by getUsuallySpKey.
     */
    public static final String SP_USUALLY_FILE_APP = "usually_file_app_name";
    public static final String SP_USUALLY_TXT_APP = "usually_txt_app_name";
    public static final String SP_USUALLY_PDF_APP = "usually_pdf_app_name";
    public static final String SP_USUALLY_IMG_APP = "usually_img_app_name";

    private ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * 创建分享的builder
     *
     * @param activity 用于获取应用信息以及发起intent对象
     * @return
     */
    public static ShareBuilder init(Activity activity) {
        return new ShareBuilder(activity);
    }

    /**
     * 设置分享的内容类型
     *
     * @param shareType image/*等参照{@link ShareContentType}
     * @return
     */
    public ShareBuilder shareType(String shareType) {
        this.shareType = shareType;
        return this;
    }

    /**
     * 设置分享的文字内容
     *
     * @param textContent
     * @return
     */
    public ShareBuilder textContent(String textContent) {
        this.textContent = textContent;
        return this;
    }

    /**
     * 设置分享的文件路径
     *
     * @param pathList 文件路径集
     * @return
     */
    public ShareBuilder filePathList(List<String> pathList) {
        // Each call starts a fresh list and discards URIs from any earlier call.
        fileList = new ArrayList<>();
        Uri contentUri;
        for (String path : pathList) {
            // Null or empty paths are dropped, so ["", "/a.png"] yields one URI and sets
            // mFirstFilePath to "/a.png".
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            // The authority must match a FileProvider declared for the app. getUriForFile throws
            // IllegalArgumentException for a file outside that provider's configured paths.
            contentUri = FileProvider.getUriForFile(activity, "com.teltedor.gkscan.scannerProvider", new File(path));
            // Recorded only for the first path that passes the empty check.
            if (fileList.isEmpty()) {
                mFirstFilePath = path;
            }
            fileList.add(contentUri);
        }
        return this;
    }

    /**
     * 设置分享的文件路径
     *
     * @param uriList 文件路径集
     * @return
     */
    public ShareBuilder fileUriList(List<Uri> uriList) {
        // Stores the caller's list reference as is, with no conversion, and leaves mFirstFilePath
        // unset.
        fileList = uriList;
        return this;
    }

    public SharePopuWindow2 showPopupWindow() {
        return new SharePopuWindow2(this);
    }

    /**
     * Returns a new list of five rules in this fixed order. Each rule is built from a package name
     * and two labels.
     */
    public List<SortRule> getSortRuleList() {
        List<SortRule> sortRules = new ArrayList<>();
        sortRules.add(new SortRule("com.android.email", "电子邮件", "Email"));

        sortRules.add(new SortRule("com.facebook.katana", "Facebook", ""));

        sortRules.add(new SortRule("com.tencent.tim", "发送给好友", ""));

        sortRules.add(new SortRule("com.tencent.mobileqq", "发送给好友", ""));

        sortRules.add(new SortRule("com.tencent.mm", "发送给朋友", "WeChat"));

        return sortRules;
    }

    public String getUsuallySpKey(){
        // FILE is the default, so a type outside the four constants maps to the file key.
        String spKey = SP_USUALLY_FILE_APP;
        switch (shareType){
            case ShareContentType.FILE:
                spKey = SP_USUALLY_FILE_APP;
                break;
            case ShareContentType.IMAGE:
                spKey = SP_USUALLY_IMG_APP;
                break;
            case ShareContentType.PDF:
                spKey = SP_USUALLY_PDF_APP;
                break;
            case ShareContentType.TEXT:
                spKey = SP_USUALLY_TXT_APP;
                break;
        }
        return spKey;
    }

    public void shareToQQ(Activity activity) {
        if (fileList != null && fileList.size() > 0) {
            Intent shareIntent = new Intent();
            shareIntent.setType(shareType);
            // Several URIs go as an ArrayList extra under ACTION_SEND_MULTIPLE, so three selected
            // images send a three-element list. A single URI goes as one EXTRA_STREAM parcel.
            if (fileList.size() > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(fileList));
            } else {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileList.get(0));
            }
            // The grant flags let the receiving app open these FileProvider content URIs, which
            // other apps cannot read without a grant.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // An explicit component skips the system chooser. startActivity throws
            // ActivityNotFoundException when that activity is not installed.
            ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            shareIntent.setComponent(componentName);
            activity.startActivity(shareIntent);
        } else {
            ToastUtils.showNormal("分享失败，请重试");
        }
    }

    public void shareToWeixin(Activity activity) {
        if (fileList != null && fileList.size() > 0) {
            Intent shareIntent = new Intent();
            shareIntent.setType(shareType);
            if (fileList.size() > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(fileList));
            } else {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileList.get(0));
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            shareIntent.setComponent(componentName);
            activity.startActivity(shareIntent);
            // Only this route copies the first file, into FileUtils.LocalPath with a "2-" prefix,
            // after the intent starts. Lists set through fileUriList leave mFirstFilePath null, so
            // no copy is made for them.
            if (mFirstFilePath != null) {
                String newPdfPath = FileUtils.LocalPath + "/2-" + new File(mFirstFilePath).getName();
                FileUtils.copyFile(mFirstFilePath, newPdfPath);
            }
        } else {
            ToastUtils.showNormal("分享失败，请重试");
        }
    }

    public void shareToEmail(Activity activity) {
        if (fileList != null && fileList.size() > 0) {
            // No component is set here, so the system resolves any app that handles the type, with
            // a fixed subject line.
            Intent shareIntent = new Intent();
            if (fileList.size() > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, new ArrayList<>(fileList));
            } else {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileList.get(0));
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GK扫描仪文档分享");
            shareIntent.setType(shareType);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivity(shareIntent);
        } else {
            ToastUtils.showNormal("分享失败，请重试");
        }
    }

    public void shareToDing(Activity activity) {
        if (fileList != null && fileList.size() > 0) {
            Intent shareIntent = new Intent();
            shareIntent.setType(shareType);
            if (fileList.size() > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(fileList));
            } else {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileList.get(0));
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Same flow as shareToQQ, with a different fixed component.
            ComponentName componentName = new ComponentName("com.alibaba.android.rimet", "com.alibaba.android.rimet.biz.BokuiActivity");
            shareIntent.setComponent(componentName);
            activity.startActivity(shareIntent);
        } else {
            ToastUtils.showNormal("分享失败，请重试");
        }

    }

}
