/*
 * Copies between String lists and String arrays in order. A null input is treated as empty, so
 * both methods return an empty result rather than null.
 */
package com.teltedor.gkscan.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    public static String[] listToStrarr(List<String> list) {
        int len = list == null ? 0 : list.size();
        String[] strings = new String[len];
        for (int i = 0; i < len; i++) {
            strings[i] = list.get(i);
        }
        return strings;
    }

    public static ArrayList<String> strarrToList(String[] list) {
        int len = list == null ? 0 : list.length;
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
            arrayList.add(list[i]);
        }
        return arrayList;
    }
}
