/*
 * Holds the compile-time app IDs and ad unit IDs for three ad networks, grouped by the TT, TX and
 * GG prefixes as the section comments mark. Each network has an app ID and per-format unit IDs
 * that helpers such as TXVideoHelper read when they create ads.
 */
package com.teltedor.gkscan.adHelper;

public class AdConstants {

    // 穿山甲
    public static final String TT_APP_ID = "YOUR_TT_APP_ID";  //应用id

    public static final String TT_AD_ID_SPLASH = "YOUR_TT_SPLASH_AD_ID";   // 开屏
    public static final String TT_AD_ID_REWARD = "YOUR_TT_REWARD_AD_ID";   //激励视频
    public static final String TT_AD_ID_SCREEN = "YOUR_TT_SCREEN_AD_ID";   //全屏视屏
    public static final String TT_AD_ID_FEED_LIST = "YOUR_TT_FEED_LIST_AD_ID";  //信息流
    public static final String TT_AD_ID_BANNER_APPVP = "YOUR_TT_BANNER_AD_ID";
    public static final String TT_AD_ID_DRAW = "YOUR_TT_DRAW_AD_ID";

    //腾讯
    public static final String TX_GKAPP_ID = "YOUR_TX_APP_ID";  //应用id
    /**
     * A separate splash unit for the OCR flow, kept apart from TX_GKAD_ID_SPLASH.
     */
    public static final String TX_GKAD_ID_SPLASH_OCR = "YOUR_TX_SPLASH_OCR_AD_ID"; //OCR的开屏


    public static final String TX_GKAD_ID_SPLASH = "YOUR_TX_SPLASH_AD_ID";//开屏广告ID
    public static final String TX_GKAD_ID_VIDEO = "YOUR_TX_VIDEO_AD_ID"; //视频ID
    public static final String TX_GKAD_ID_SPLASH_HOT_START = "YOUR_TX_SPLASH_HOT_START_AD_ID";//热启动动
    public static final String TX_GKAD_ID_NativeUnifiedAD = "YOUR_TX_NATIVE_UNIFIED_AD_ID"; //胶片页面的原生广告
    public static final String TX_GKAD_ID_NativeExpressAD = "YOUR_TX_NATIVE_EXPRESS_AD_ID"; //胶片页面的原生广告

    //谷歌

    public static final String GG_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String GG_AD_SPLASH_UNIT_ID = "YOUR_ADMOB_SPLASH_UNIT_ID"; //开屏
    public static final String GG_AD_SPLASH_UNIT_ID_TEST = "ca-app-pub-3940256099942544/5224354917"; //谷歌开屏广告测试ID

    //谷歌激励视频
    public static final String GG_AD_REWARD_UNIT_ID = "YOUR_ADMOB_REWARD_UNIT_ID";  //激励视频

    /**
     * Holds the same string as GG_AD_SPLASH_UNIT_ID_TEST, so both test lookups resolve to one
     * unit.
     */
    public static final String GG_AD_REWARD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/5224354917";  //谷歌激励视频测试ID

}
