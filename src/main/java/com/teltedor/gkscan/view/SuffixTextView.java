/*
 * Text view that appends a fixed suffix when text is set through setSuffixText, and strips it
 * again in getOriginalText; plain setText calls leave the text unchanged.
 */
package com.teltedor.gkscan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SuffixTextView extends AppCompatTextView {

    private String mSuffixStr = "";

    public SuffixTextView(Context context) {
        super(context);
    }

    public SuffixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuffixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getSuffixStr() {
        return mSuffixStr;
    }

    public void setSuffixStr(String mSuffixStr) {
        this.mSuffixStr = mSuffixStr;
    }

    public void setSuffixText(CharSequence text) {
        CharSequence source = text;
        // The suffix is added only when both strings are non-empty and the text does not already
        // end with it, so repeated calls never double it.
        if (!TextUtils.isEmpty(text)
                && !TextUtils.isEmpty(mSuffixStr)
                && !text.toString().endsWith(mSuffixStr)) {
            source = text + mSuffixStr;
        }
        super.setText(source);
    }

    public String getOriginalText() {
        String target = super.getText().toString();
        if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(mSuffixStr)) {
            // Example: the text 12kg with the suffix kg gives an index of 2 and returns 12.
            int index = target.indexOf(mSuffixStr);
            if (index <= 0 || index > target.length() - 1) {
                index = target.length() - 1;
            }
            target = target.substring(0, index);
        }
        return target;
    }


}
