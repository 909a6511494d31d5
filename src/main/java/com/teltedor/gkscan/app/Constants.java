package com.teltedor.gkscan.app;

/**
 * App-wide constants.
 */
public class Constants {

    /**
     * Prefix of new document names. It is put between quotes in SimpleDateFormat patterns, so it
     * must not hold a single quote.
     */
    public static final String _NEW_PROJECT = "新文档";

    /**
     * Stands for the current tag inside the document name pattern; matched as a regex and quoted
     * in patterns (DocumentManagerActivity replaces the same text).
     */
    public static final String TAG_Flag = "%&TAG%&";

    /**
     * Pseudo-tags of the tag list: "all documents" (same text as R.string.allProj_cn, which the
     * list shows for it) and "unfiled" (same text as R.string.unfiled_cn). Neither is ever stored
     * on a document.
     */
    public static final String TAG_ALL_TAG = "全部文档";
    public static final String TAG_NO_FLITER = "未分类";

    public static final String Left_BRACKET = "(";
    public static final String Right_BRACKET = ")";

    public static final String Select_All = "全选";
    public static final String Select_All_Cancle = "取消全选";

    public static final String GK_Email = "business@scan-service.example";

    /**
     * Keys of the QQ login result JSON.
     */
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_EXPIRES_IN = "expires_in";
    public static final String PARAM_OPEN_ID = "openid";

    /**
     * Width to height of the camera frame for the card, upright: a business licence (210 x 297)
     * and a driving licence (60 x 88).
     */
    public static final float RATE_Bizlicense = 210f / 297f;
    public static final float RATE_DriverLicense = 60f / 88f;
}
