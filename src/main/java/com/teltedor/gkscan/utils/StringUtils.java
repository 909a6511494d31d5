package com.teltedor.gkscan.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * The text with length characters from start drawn in color. A range outside the text leaves
     * it uncoloured.
     */
    public static SpannableString getColorString(String text, int start, int length, int color) {
        SpannableString sp = new SpannableString(text);
        if (start >= 0 && length > 0 && start + length <= text.length()) {
            sp.setSpan(new ForegroundColorSpan(color), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * A mainland China mobile number: 11 digits starting with 1 and a second digit of 3 to 9.
     */
    public static boolean isPhoneNumber(String number) {
        return !TextUtils.isEmpty(number) && number.matches("1[3-9]\\d{9}");
    }
}
