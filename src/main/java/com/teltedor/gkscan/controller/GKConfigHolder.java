/*
 * A serializable settings record that GKConfigController stores as JSON, with its defaults set by
 * init(). Several getters fill in a default when the field is null or empty: picture size, PDF
 * size, name format and save path. This means a record parsed from partial JSON still returns
 * usable values, and the filled value is written back into the object. The camera and album
 * getters return 0 whatever was stored.
 */
package com.teltedor.gkscan.controller;

import android.text.TextUtils;

import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.model.entity.PdfSizeEntity;
import com.teltedor.gkscan.utils.FileUtils;

import java.io.Serializable;

public class GKConfigHolder implements Serializable {

    /**
     * Assigned by every constructor call, so it stays null until the first instance is created. In
     * the pattern, quoted parts are literal text and the yyyy, MM, dd, HH, mm and ss fields are
     * date parts.
     */
    public static String DEFAULT_NAME;

    /**
     * The two-argument constructor takes height first: new CustomSize(972, 1296) gives height 972
     * and width 1296.
     */
    public static class CustomSize implements Serializable {
        int width;
        int height;

        public CustomSize() {
        }

        public CustomSize(int height, int width) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public String toString() {
            return "CustomSize{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * Every constant passes height first. BIGSIZE, for example, has height 1944 and width 2592,
     * and its toString prints width=2592, height=1944.
     */
    public static final CustomSize SMALLSIZE = new CustomSize(972, 1296);
    public static final CustomSize MIDSIZE = new CustomSize(1556, 2074);
    public static final CustomSize BIGSIZE = new CustomSize(1944, 2592);
    public static final CustomSize BESTSIZE = new CustomSize(3024, 4032);

    /**
     * Holds one of the GKConfigController SORT_* values; init() chooses SORT_CREATETIME.
     */
    private int sortType;//0更新时间排序  1创建时间  2 保干
    private CustomSize picSize; //图片拍摄尺寸（默认1944,2592）
    /**
     * init() and getPicSize pair level 2 with BIGSIZE. setPicSize and setPicSizeLevel are
     * independent of each other, so callers keep them consistent.
     */
    private int picSizeLevel;//拍摄图片的级别
    /**
     * Null means A4, which getPdfSize fills in.
     */
    private PdfSizeEntity pdfSize;//pdf制作尺寸信息
    /**
     * 自动修边
     * 0自动开启，
     * 1自动关闭
     */
    private int autoTrim;

    private int autoFliter;//自动高级滤镜 0自动识别 1从不

    private int useSystemCamera;//0、使用自己相机，1使用系统相机

    private int useSystemAlbum;//0、使用自己相册，1使用系统相册

    private String documentFormat;//默认文档命名格式

    private int isShowDetailed;//是否显示文档详情 0默认不显示 1显示

    private int isShowTab;//是否显示首页标签 0默认显示 1不显示

    private String myEmail;//常用邮箱

    private String documentPwd;//PDF文档默认密码

   private boolean isPDFBlank=false;//PDF 默认空白页 false默认不展示 true展示

   private boolean canFingerprint = false;

   private boolean isGridType = false;//文档列表展示样式，true 表示网格模式；默认列表样式

    private String filesavePath=FileUtils.LocalPath;

    public GKConfigHolder() {
        DEFAULT_NAME="'"+ Constants._NEW_PROJECT+"' yyyy'-'MM'-'dd' 'HH':'mm':'ss";
    }

    /**
     * The constructor runs before documentFormat is set, so DEFAULT_NAME already holds the
     * pattern. pdfSize is left null so that getPdfSize supplies A4 later.
     */
    public static GKConfigHolder init() {
        GKConfigHolder localConfig = new GKConfigHolder();
        //默认1944*2592
        localConfig.picSize = BIGSIZE;
        localConfig.picSizeLevel = 2;
        localConfig.pdfSize = null;
        //默认修边
        localConfig.autoTrim = 0;

        localConfig.canFingerprint=false;

        localConfig.autoFliter = 1;

        localConfig.useSystemCamera = 0;

        localConfig.useSystemAlbum = 0;

        localConfig.documentFormat =DEFAULT_NAME;

        localConfig.isShowDetailed = 0;

        localConfig.isShowTab = 0;

        localConfig.myEmail = "";

        localConfig.documentPwd = "";

        localConfig.isGridType = false;

        localConfig.sortType = GKConfigController.SORT_CREATETIME;

        localConfig.isPDFBlank = false;

        localConfig.filesavePath = FileUtils.LocalPath;
        return localConfig;
    }

    /**
     * A holder parsed without a size falls back to BIGSIZE at level 2, and this object then keeps
     * those values for later saves.
     */
    public CustomSize getPicSize() {
        if (picSize == null) {
            picSize = BIGSIZE;
            picSizeLevel = 2;
        }
        return picSize;
    }

    public void setPicSize(CustomSize picSize) {
        this.picSize = picSize;
    }

    /**
     * When no size is set, A4 is filled in and kept on this object.
     */
    public PdfSizeEntity getPdfSize() {
        if (pdfSize == null) {
            pdfSize = PdfSizeEntity.getA4();
        }
        return pdfSize;
    }

    public void setPdfSize(PdfSizeEntity pdfSize) {
        this.pdfSize = pdfSize;
    }

    public int getPicSizeLevel() {
        return picSizeLevel;
    }

    public void setPicSizeLevel(int picSizeLevel) {
        this.picSizeLevel = picSizeLevel;
    }

    public int getAutoTrim() {
        return autoTrim;
    }

    public void setAutoTrim(int autoTrim) {
        this.autoTrim = autoTrim;
    }

    public int getAutoFliter() {
        return autoFliter;
    }

    public void setAutoFliter(int autoFliter) {
        this.autoFliter = autoFliter;
    }

    /**
     * Returns 0 whatever setUseSystemCamera stored; the stored field is visible only in toString.
     */
    public int getUseSystemCamera() {
        return 0;
    }

    public void setUseSystemCamera(int useSystemCamera) {
        this.useSystemCamera = useSystemCamera;
    }

    /**
     * Returns 0 whatever setUseSystemAlbum stored.
     */
    public int getUseSystemAlbum() {
        return 0;
    }

    public void setUseSystemAlbum(int useSystemAlbum) {
        this.useSystemAlbum = useSystemAlbum;
    }

    public boolean isPDFBlank() {
        return isPDFBlank;
    }

    public void setPDFBlank(boolean PDFBlank) {
        isPDFBlank = PDFBlank;
    }

    public boolean isGridType() {
        return isGridType;
    }

    public void setGridType(boolean gridType) {
        isGridType = gridType;
    }

    /**
     * Any instance has already run the constructor, so DEFAULT_NAME is set by the time this
     * fallback reads it.
     */
    public String getDocumentFormat() {
        if (TextUtils.isEmpty(this.documentFormat)){
            this.documentFormat = GKConfigHolder.DEFAULT_NAME;
        }
        return documentFormat;
    }

    public void setDocumentFormat(String documentFormat) {
        this.documentFormat = documentFormat;
    }

    public int getIsShowDetailed() {
        return isShowDetailed;
    }

    public void setIsShowDetailed(int isShowDetailed) {
        this.isShowDetailed = isShowDetailed;
    }

    public int getIsShowTab() {
        return isShowTab;
    }

    public void setIsShowTab(int isShowTab) {
        this.isShowTab = isShowTab;
    }

    public String getMyEmail() {
        return myEmail;
    }

    public void setMyEmail(String myEmail) {
        this.myEmail = myEmail;
    }

    public String getDocumentPwd() {
        return documentPwd;
    }

    public void setDocumentPwd(String documentPwd) {
        this.documentPwd = documentPwd;
    }

    public boolean isCanFingerprint() {
        return canFingerprint;
    }

    public void setCanFingerprint(boolean canFingerprint) {
        this.canFingerprint = canFingerprint;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * An empty or missing path falls back to FileUtils.LocalPath, and the fallback is stored in
     * the field.
     */
    public String getFilesavePath() {
        if (TextUtils.isEmpty(filesavePath)){
            filesavePath = FileUtils.LocalPath;
        }
        return filesavePath;
    }

    public void setFilesavePath(String filesavePath) {
        this.filesavePath = filesavePath;
    }

    @Override
    public String toString() {
        return "GKConfigHolder{" +
                "sortType=" + sortType +
                ", picSize=" + picSize +
                ", picSizeLevel=" + picSizeLevel +
                ", pdfSize=" + pdfSize +
                ", autoTrim=" + autoTrim +
                ", autoFliter=" + autoFliter +
                ", useSystemCamera=" + useSystemCamera +
                ", useSystemAlbum=" + useSystemAlbum +
                ", documentFormat='" + documentFormat + '\'' +
                ", isShowDetailed=" + isShowDetailed +
                ", isShowTab=" + isShowTab +
                ", myEmail='" + myEmail + '\'' +
                ", documentPwd='" + documentPwd + '\'' +
                ", canFingerprint=" + canFingerprint +
                ", isGridType=" + isGridType +
                ", isPDFBlank=" + isPDFBlank +
                ", filesavePath=" + filesavePath +
                '}';
    }
}
