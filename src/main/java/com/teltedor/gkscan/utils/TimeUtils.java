/*
 * Turns millisecond timestamps into short numeric suffixes, dated names and date strings, parses
 * dates back, and counts whole days from a stored timestamp string. Each call builds its own
 * SimpleDateFormat, which uses the default locale and time zone.
 */
package com.teltedor.gkscan.utils;

import android.text.TextUtils;

import com.teltedor.gkscan.app.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间戳的格式化处理类
 */
public class TimeUtils {

    /**
     * 取时间戳的后五位
     */
    public static String stampToStr_pdf_toShare(long timestamp) {
        // Leading zeros are lost: 1700000000045 gives "45"; a negative stamp gives a negative
        // remainder.
        return  timestamp%100000+"";
    }

    /**
     * 当前时间
     */
    public static long getTimeStmp() {
        return System.currentTimeMillis();
    }

    public static String formatName(String simpleDateFormat,String sourceName, long stamp) {
        String folederName = "";
        try {
            SimpleDateFormat sf = new SimpleDateFormat(simpleDateFormat);
            java.util.Date curDate = new java.util.Date(stamp);
            String dIr = sf.format(curDate);
            // An empty formatted string falls back to Constants._NEW_PROJECT, and then every
            // occurrence of Constants.TAG_Flag is replaced by sourceName.
            folederName = TextUtils.isEmpty(dIr)?Constants._NEW_PROJECT:dIr;
            folederName = folederName.replace(Constants.TAG_Flag,sourceName);
        } catch (Exception e) {
            // An invalid pattern makes the SimpleDateFormat constructor throw, so the name becomes
            // sourceName, an underscore and a yyyy-MM-dd date.
            folederName = sourceName +"_" + stampToStr(stamp);
        }
        return folederName;
    }



    /**
     * 时间戳转化成日期
     */
    public static String stampToStr(long timestamp) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return sDateFormat.format(new java.util.Date(timestamp));
    }


    /**
     * 时间戳转化成日期并且带上时分秒
     */
    public static String stampToStr_Second_toShare(long timestamp) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
    return sDateFormat.format(new java.util.Date(timestamp));
    }



    /**
     * 时间戳转化成日期并且带上时分秒
     */
    public static String stampToStr_Second(long timestamp) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
        return sDateFormat.format(new java.util.Date(timestamp));
    }


    /**
     * 时间戳转化成日期并且带上时分
     */
    public static String stampToStr_Minute(long timestamp) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm");
        return sDateFormat.format(new java.util.Date(timestamp));
    }


    /**
     * 比较两个时间所相差的天数
     *
     * @param strTime 时间戳
     * @return 0 表示未使用过或者为无效的时间戳  else  为指定的时间与当前时间相差的天数
     */
    public static int DateDifference(String strTime) {
        int nDays = 0;
        if (strTime == null || "".equals(strTime)) {
            return nDays;
        } else {
            // A non-numeric string throws NumberFormatException here.
            long nlTime = Long.parseLong(strTime);//未格式化的时间
            // Integer division truncates, so a stamp 36 hours old gives 1; Math.abs below makes
            // future stamps count as positive too.
            nDays = (int) ((System.currentTimeMillis() - nlTime) / (1000 * 3600 * 24));
        }
        return Math.abs(nDays);
    }

    /**
     * 将字符串按指定格式转为日期
     */
    public static Date string2Date(String string, String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        Date result = null;
        try {
            // On a ParseException the result stays null.
            result = format.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  result;
    }



}
