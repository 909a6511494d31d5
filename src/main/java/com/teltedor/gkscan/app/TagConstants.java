/*
 * String keys for analytics events (埋点), grouped into membership keys, payment-flow keys and
 * document-scan keys. The payment keys come in three parallel series, show, click and success,
 * with one entry per entry point. In the numbered keys the constant name uses an underscore while
 * the value uses a hyphen. Names that differ only in case or separator still map to distinct
 * strings, so callers must use the constant rather than retyping its value.
 */
package com.teltedor.gkscan.app;

/**
 *埋点常量
 */
public class TagConstants {


    //会员
    public    static final String VIP = "VIP";
    /**
     * The value is "VIP-01" with a hyphen, not the constant's name "VIP_01".
     */
    public    static final String VIP_01 = "VIP-01";
    public    static final String VIP_02 = "VIP-02";
    public    static final String VIP_03 = "VIP-03";
    public    static final String VIP_04 = "VIP-04";
    public    static final String VIP_05 = "VIP-05";

    /**
     * Each show key here has a click and a success partner below, in the same order and with the
     * same prefix. Only the suffix changes, so all three stages of one entry point are easy to
     * match.
     */
    public    static final String Pay_start_show = "Pay_start_show";//出现
    public static final String Pay_origin_show = "Pay_origin_show";//出现
    public    static final String Pay_scantrans_show = "Pay_scantrans_show";//出现
    public static final String Taskbuild_pay_show = "Taskbuild_pay_show";//出现
    public static final String Giftbox_pay_show = "Giftbox_pay_show";//出现
    public static final String Pay_scanexport_show = "Pay_scanexport_show";//出现
    public  static final String Pay_scansave_show = "Pay_scansave_show";//出现
    public  static final String GiftAD_pay_show = "GiftAD_pay_show";//出现
    public  static final String GiftADExport_pay_show = "GiftADExport_pay_show";//出现

    /**
     * The click series, listed in the same order as the show keys.
     */
    public  static final String Pay_start_click = "Pay_start_click";//点击
    public static final String Pay_origin_click = "Pay_origin_click";//点击
    public static final String Pay_scantrans_click = "Pay_scantrans_click";//点击
    public static final String Taskbuild_pay_click = "Taskbuild_pay_click";//点击
    public static final String Giftbox_pay_click = "Giftbox_pay_click";//点击
    public static final String Pay_scanexport_click = "Pay_scanexport_click";//点击
    public static final String Pay_scansave_click = "Pay_scansave_click";//点击
    public static final String GiftAD_pay_click = "GiftAD_pay_click";//点击
    public static final String GiftADExport_pay_click = "GiftADExport_pay_click";//点击

    /**
     * The success series completes each show, click and success triple.
     */
    public  static final String Pay_start_success = "Pay_start_success";//成功
    public static final String Pay_origin_success = "Pay_origin_success";//成功
    public static final String Pay_scantrans_success = "Pay_scantrans_success";//成功
    public static final String Taskbuild_pay_success = "Taskbuild_pay_success";//成功
    public static final String Giftbox_pay_success = "Giftbox_pay_success";//成功
    public static final String Pay_scanexport_success = "Pay_scanexport_success";//成功
    public  static final String Pay_scansave_success = "Pay_scansave_success";//成功
    public static final String GiftAD_pay_success = "GiftAD_pay_success";//成功
    public static final String GiftADExport_pay_success = "GiftADExport_pay_success";//成功




    //文档扫描
    public  static final String DOC = "DOC";
    /**
     * Runs DOC-01 to DOC-19, each value being the name with its underscore replaced by a hyphen.
     */
    public  static final String DOC_01 = "DOC-01";//主页
    public  static final String DOC_02 = "DOC-02";
    public  static final String DOC_03 = "DOC-03";
    public  static final String DOC_04 = "DOC-04";
    public  static final String DOC_05 = "DOC-05";
    public  static final String DOC_06 = "DOC-06";
    public  static final String DOC_07 = "DOC-07";
    public  static final String DOC_08 = "DOC-08";
    public  static final String DOC_09 = "DOC-09";
    public static final String DOC_10 = "DOC-10";
    public static final String DOC_11 = "DOC-11";
    public static final String DOC_12 = "DOC-12";
    public static final String DOC_13 = "DOC-13";
    public static final String DOC_14 = "DOC-14";//保存成功
    public static final String DOC_15 = "DOC-15";
    public static final String DOC_16 = "DOC-16";
    public static final String DOC_17 = "DOC-17";
    public static final String DOC_18 = "DOC-18";//识别
    public static final String DOC_19 = "DOC-19";//格式转化


}
