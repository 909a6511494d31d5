/*
 * Records the file path of a source signature image and eleven derived image paths, indexed 0 to
 * 10, plus a selected index and a type flag. getSignUrl maps an index to one of the eleven paths
 * and falls back to index 5 for anything out of range. creatSign renders a bitmap through
 * BitmapUtils.getImageToAlpha with the index and saves it under a timestamped name in
 * FileUtils.Path_Sign, returning the path a caller can store with the matching setSignUrl_N.
 * delete removes the files behind all twelve paths.
 */
package com.teltedor.gkscan.model.entity;

import android.graphics.Bitmap;

import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.FileUtils;

import java.io.Serializable;

/**
 * 本地签名的bean类，其中只保存了本地存储的文件的路径
 */
@SuppressWarnings("all")
public class LocalSignEntity implements Serializable
{
    /**
     * Values for signType; new instances start as CAN_THICK.
     */
    public static final int CAN_THICK = 1;
    public static final int CANNOT_THICK = 2;
    private String signSrcUrl;
    private String signUrl_0;
    private String signUrl_1;
    private String signUrl_2;
    private String signUrl_3;
    private String signUrl_4;
    private String signUrl_5;
    private String signUrl_6;
    private String signUrl_7;
    private String signUrl_8;
    private String signUrl_9;
    private String signUrl_10;
    private int signType = CAN_THICK;
    // 取值 0 ~ 10，对应 signUrl_0 ~ signUrl_10
    private int selectProgress = 5;

    public int getSelectProgress()
    {
        return selectProgress;
    }

    /**
     * No clamping here; an out-of-range value is absorbed by getSignUrl's fallback to index 5.
     */
    public void setSelectProgress(int selectProgress)
    {
        this.selectProgress = selectProgress;
    }

    public void setSignType(int signType)
    {
        this.signType = signType;
    }

    /**
     * Returns the stored path, which is null if that slot was never set.
     */
    public String getSignUrl(int nu)
    {
        switch (nu)
        {
            case 0:
                return signUrl_0;
            case 1:
                return signUrl_1;
            case 2:
                return signUrl_2;
            case 3:
                return signUrl_3;
            case 4:
                return signUrl_4;
            case 5:
                return signUrl_5;
            case 6:
                return signUrl_6;
            case 7:
                return signUrl_7;
            case 8:
                return signUrl_8;
            case 9:
                return signUrl_9;
            case 10:
                return signUrl_10;
        }
        // Any index outside 0 to 10, e.g. -1 or 11, lands here, the same slot as the default
        // selectProgress of 5.
        return signUrl_5;
    }


    @Override
    public String toString()
    {
        return "LocalSignEntity{" +
                "signSrcUrl='" + signSrcUrl + '\'' +
                ", signUrl_0='" + signUrl_0 + '\'' +
                ", signUrl_1='" + signUrl_1 + '\'' +
                ", signUrl_2='" + signUrl_2 + '\'' +
                ", signUrl_3='" + signUrl_3 + '\'' +
                ", signUrl_4='" + signUrl_4 + '\'' +
                ", signUrl_5='" + signUrl_5 + '\'' +
                ", signUrl_6='" + signUrl_6 + '\'' +
                ", signUrl_7='" + signUrl_7 + '\'' +
                ", signUrl_8='" + signUrl_8 + '\'' +
                ", signUrl_9='" + signUrl_9 + '\'' +
                ", signUrl_10='" + signUrl_10 + '\'' +
                '}';
    }

    public String getSignSrcUrl()
    {
        return signSrcUrl;
    }

    public void setSignSrcUrl(String signSrcUrl)
    {
        this.signSrcUrl = signSrcUrl;
    }

    public String getSignUrl_0()
    {
        return signUrl_0;
    }

    public void setSignUrl_0(String signUrl_0)
    {
        this.signUrl_0 = signUrl_0;
    }

    public String getSignUrl_1()
    {
        return signUrl_1;
    }

    public void setSignUrl_1(String signUrl_1)
    {
        this.signUrl_1 = signUrl_1;
    }

    public String getSignUrl_2()
    {
        return signUrl_2;
    }

    public void setSignUrl_2(String signUrl_2)
    {
        this.signUrl_2 = signUrl_2;
    }

    public String getSignUrl_3()
    {
        return signUrl_3;
    }

    public void setSignUrl_3(String signUrl_3)
    {
        this.signUrl_3 = signUrl_3;
    }

    public String getSignUrl_4()
    {
        return signUrl_4;
    }

    public void setSignUrl_4(String signUrl_4)
    {
        this.signUrl_4 = signUrl_4;
    }

    public String getSignUrl_5()
    {
        return signUrl_5;
    }

    public void setSignUrl_5(String signUrl_5)
    {
        this.signUrl_5 = signUrl_5;
    }

    public String getSignUrl_6()
    {
        return signUrl_6;
    }

    public void setSignUrl_6(String signUrl_6)
    {
        this.signUrl_6 = signUrl_6;
    }

    public String getSignUrl_7()
    {
        return signUrl_7;
    }

    public void setSignUrl_7(String signUrl_7)
    {
        this.signUrl_7 = signUrl_7;
    }

    public String getSignUrl_8()
    {
        return signUrl_8;
    }

    public void setSignUrl_8(String signUrl_8)
    {
        this.signUrl_8 = signUrl_8;
    }

    public String getSignUrl_9()
    {
        return signUrl_9;
    }

    public void setSignUrl_9(String signUrl_9)
    {
        this.signUrl_9 = signUrl_9;
    }

    public String getSignUrl_10()
    {
        return signUrl_10;
    }

    public void setSignUrl_10(String signUrl_10)
    {
        this.signUrl_10 = signUrl_10;
    }


    /**
     * Passes all twelve paths to FileUtils.deleteFile, including unset ones, and leaves the fields
     * holding the old paths afterwards.
     */
    public void delete()
    {
        FileUtils.deleteFile(signSrcUrl);


        FileUtils.deleteFile(signUrl_0);
        FileUtils.deleteFile(signUrl_1);
        FileUtils.deleteFile(signUrl_2);
        FileUtils.deleteFile(signUrl_3);
        FileUtils.deleteFile(signUrl_4);
        FileUtils.deleteFile(signUrl_5);
        FileUtils.deleteFile(signUrl_6);
        FileUtils.deleteFile(signUrl_7);
        FileUtils.deleteFile(signUrl_8);
        FileUtils.deleteFile(signUrl_9);
        FileUtils.deleteFile(signUrl_10);
    }

    /**
     * Same as the three-argument form with isRecycle true.
     */
    public static String creatSign(Bitmap signImg, int nu)
    {
        return creatSign(signImg, nu, true);
    }

    public static String creatSign(Bitmap signImg, int nu, boolean isRecycle)
    {
        // The name combines the current millisecond with the index, so two calls with the same
        // index in the same millisecond produce one path and the second write overwrites the
        // first.
        String thisSignUrl = FileUtils.Path_Sign + System.currentTimeMillis() + "_" + nu + "_sign.png";
        Bitmap alphaBitmap = BitmapUtils.getImageToAlpha(signImg, nu);
        FileUtils.saveImgBitmapToPath(alphaBitmap, thisSignUrl, 70);

        // Only the derived bitmap is ever destroyed here; signImg stays owned by the caller in
        // both cases.
        if (isRecycle)
        {
            BitmapUtils.destroyBitmap(alphaBitmap);
        }
        return thisSignUrl;
    }

}
