/*
 * Builds file and project names from the current time in milliseconds, with project names made
 * from a constant prefix plus a formatted timestamp, which also serves as the share name whenever
 * the given name is empty.
 */
package com.teltedor.gkscan.utils;

import android.text.TextUtils;

import com.teltedor.gkscan.app.Constants;

public class NameUtils {
    public static String getSrcFileName(){
        // Two calls within the same millisecond return the same name.
        return System.currentTimeMillis() + "_src";
    }

    public static String getResultFileName(){
        return System.currentTimeMillis() + "_crop";
    }

    public static String getProjectName() {
        String name = Constants._NEW_PROJECT;
        long time = System.currentTimeMillis();
        return name + TimeUtils.stampToStr(time);
    }

    public static String shareDefaultName(String name, Long createTime) {
        String shareName;
        // Both null and "" count as empty here, so either one falls back to the creation time.
        if (TextUtils.isEmpty(name)) {
            shareName = Constants._NEW_PROJECT + TimeUtils.stampToStr(createTime);
        } else {
            shareName = name;
        }
        return shareName;
    }
}
