/*
 * Turns selected image paths into one PDF and shares that file. makePDf asks PDForTXTUtils to
 * write the PDF into FileUtils.LocalPath_TEMP and returns its path. The path stays unset when
 * either checked exception is thrown. sharePdf wraps that single path in a list and passes it to a
 * ShareBuilder with the PDF type, choosing the builder method by SHARE_MEDIA.
 */
package com.teltedor.gkscan.bottomMenu.bottomShareMenu;

import android.app.Activity;

import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.PDForTXTUtils;
import com.itextpdf.text.DocumentException;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfSharer {

    /**
     * 生成一份新的pdf文档
     *
     * @param newFileName   新文档的名字
     * @param selectImgList 被选中的img集合
     * @return 新文档的路径，失败时为空字符串
     */
    public static String makePDf(String newFileName, List<String> selectImgList) {
        String newPdfPath = "";
        try {
            newPdfPath = PDForTXTUtils.createPdfImgStr(FileUtils.LocalPath_TEMP, newFileName + "", false, selectImgList);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return newPdfPath;
    }

    /**
     * 将选中的图片生成pdf文件后分享
     *
     * @param fileName      新文档的名字
     * @param selectImgList 被选中的img集合
     * @param share_media   社交平台类型，{@link com.umeng.socialize.bean.SHARE_MEDIA}
     */
    public static void sharePdf(Activity activity, String fileName, List<String> selectImgList, SHARE_MEDIA share_media) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < selectImgList.size(); i++) {
            list.add(selectImgList.get(i));
        }
        // If creation fails, the unset path is dropped by ShareBuilder.filePathList's empty check.
        // The DINGTALK, QQ, WEIXIN and EMAIL routes then end at the builder's failure toast.
        String newPdfPath = makePDf(fileName, selectImgList);
        // Media values outside these five cases share nothing.
        switch (share_media) {
            case DINGTALK:
                shareFileToDing(activity, newPdfPath);
                break;
            case QQ:
                shareFileToQq(activity, newPdfPath);
                break;
            case WEIXIN:
                shareFileToWx(activity, newPdfPath);
                break;
            case EMAIL:
                // EMAIL and MORE build their one-path list inline, the same way the three helper
                // methods below do for the other targets.
                List<String> newList = new ArrayList<>();
                newList.add(newPdfPath);
                ShareBuilder.init(activity).shareType(ShareContentType.PDF).filePathList(newList).shareToEmail(activity);
                break;
            case MORE:
                ArrayList<String> filePathList = new ArrayList<>();
                filePathList.add(newPdfPath);
                ShareBuilder.init(activity).shareType(ShareContentType.PDF)
                        .filePathList(filePathList).showPopupWindow();
                break;
        }
    }

    private static void shareFileToDing(Activity activity, String pdfPath) {
        List<String> filePathList = new ArrayList<>();
        filePathList.add(pdfPath);
        ShareBuilder.init(activity).shareType(ShareContentType.PDF).filePathList(filePathList).shareToDing(activity);
    }

    private static void shareFileToQq(Activity activity, String pdfPath) {
        List<String> filePathList = new ArrayList<>();
        filePathList.add(pdfPath);
        ShareBuilder.init(activity).shareType(ShareContentType.PDF).filePathList(filePathList).shareToQQ(activity);
    }

    private static void shareFileToWx(Activity activity, String pdfPath) {
        List<String> filePathList = new ArrayList<>();
        filePathList.add(pdfPath);
        ShareBuilder.init(activity).shareType(ShareContentType.PDF).filePathList(filePathList).shareToWeixin(activity);
        // After the share starts, the PDF is copied into FileUtils.LocalPath with a "1-" prefix,
        // so .../doc.pdf becomes LocalPath + "/1-doc.pdf". ShareBuilder.shareToWeixin also writes
        // a "2-" copy of the same file, so this route leaves two copies.
        String newPdfPath = FileUtils.LocalPath + "/1-" + new File(pdfPath).getName();
        FileUtils.copyFile(pdfPath, newPdfPath);
    }

    /**
     * Reads the file one byte at a time into memory and returns the bytes, or returns null on any
     * exception.
     */
    private static byte[] inputStreamToByte(String pdfPath) {
        try {
            FileInputStream in = new FileInputStream(pdfPath);
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
