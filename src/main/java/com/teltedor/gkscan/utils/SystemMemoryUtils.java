/*
 * Reports device memory as readable strings. Available memory comes from ActivityManager and total
 * memory is parsed from the first line of /proc/meminfo, both passed through
 * Formatter.formatFileSize.
 */
package com.teltedor.gkscan.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 获取当前系统内存余量
 */

public class SystemMemoryUtils {

    private String getAvailMemory(Context context) {// 获取android当前可用内存大小

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
    }

    /**
     * 获取当前手机的最大运行内存
     */
    private String getTotalMemory(Context context) {
        long totalStorage= 0;
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        String[] arrayOfString;
        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            // A first line such as "MemTotal:  3876544 kB" splits into "MemTotal:", "3876544" and
            // "kB", so index 1 holds the size in kilobytes.
            arrayOfString = str2.split("\\s+");

            for (String num : arrayOfString) {

                LogUtils.e(str2, num + "\t");
            }

            // 3876544 KB times 1024 is 3969581056 bytes; the L suffix makes the product a long, so
            // it does not overflow int.
            totalStorage = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            localBufferedReader.close();

        } catch (IOException e) {
        }
        // After an IOException totalStorage is still 0, and zero bytes is what gets formatted.
        return Formatter.formatFileSize(context, totalStorage);// Byte转换为KB或者MB，内存大小规格化
    }

}
