/*
 * Uses the same comma-terminated text format as LongConverter, but for lists of strings. Elements
 * must not contain commas, since reading splits on every comma.
 */
package com.teltedor.gkscan.helper.daoHelper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 *
 * 存取列表还是字符串，自己选
 */
public class StringConverter implements PropertyConverter<List<String>, String> {

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        // "a,,b," reads back as ["a", "", "b"]. Empty pieces in the middle are kept, but split
        // drops trailing ones, so ["a", ""] is stored as "a,," and returns as ["a"].
        if (databaseValue == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(databaseValue)){
            return list;
        }
        //可以直接转移asList
        list.addAll(Arrays.asList(databaseValue.split(",")));
        return list;
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        // Null maps to null, and an empty list maps to "", which convertToEntityProperty turns
        // back into an empty list.
        if (entityProperty == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (String link : entityProperty) {
                sb.append(link);
                sb.append(",");
            }
            return sb.toString();
        }
    }
}
