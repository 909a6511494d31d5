/*
 * Stores a list of Long values in one text column as comma-terminated decimal text and parses it
 * back; GreenDAO calls one method on write and the other on read. Null stays null both ways, and
 * an empty list becomes "" and comes back as an empty list.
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
public class LongConverter implements PropertyConverter<List<Long>, String> {

    @Override
    public List<Long> convertToEntityProperty(String databaseValue) {
        // Reading "3,7," gives ["3","7"] because String.split drops trailing empty strings. Empty
        // pieces, as in "3,,7", are skipped, and a non-numeric piece makes new Long throw
        // NumberFormatException.
        if (databaseValue == null) {
            return null;
        } else if (databaseValue.equals("")) {
            return new ArrayList<>();
        }
        List<Long> str =new ArrayList<>();

        for (String string: Arrays.asList(databaseValue.split(","))){
            if (!TextUtils.isEmpty(string)) {
                str.add(new Long(string));
            }
        }
        return str;
    }

    @Override
    public String convertToDatabaseValue(List<Long> entityProperty) {
        // Every element is followed by a comma, so [3, 7] becomes "3,7,".
        if (entityProperty == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (Long link : entityProperty) {
                sb.append(link);
                sb.append(",");
            }
            return sb.toString();
        }
    }
}
