/*
 * Fills a bottom sheet with one chip per non-blank word, keeps the chips in mWordViews in word
 * order, and lets a single click listener handle chips, copy and cancel. Selection lives only in
 * each chip's selected state, which onClick toggles and later reads back when copying.
 */
package com.teltedor.gkscan.jieba;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.ClipboardUtils;
import com.teltedor.gkscan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分词结果底部弹窗。
 * Shows the segmented words as chips; tapped chips are selected, and copy puts the selected words,
 * joined in their text order, on the clipboard.
 */
public class CustomBottomSheetDialog extends Dialog implements View.OnClickListener {

    private final List<String> mWords;
    private final List<TextView> mWordViews = new ArrayList<>();

    public CustomBottomSheetDialog(Activity activity, ArrayList<String> words) {
        super(activity);
        // A null list becomes empty so onCreate adds no chips; a non-null list is kept as given,
        // not copied.
        mWords = words == null ? new ArrayList<String>() : words;
        // The no-title feature must be requested before any content is set, and the constructor
        // runs before onCreate calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_jieba_bottomsheet, null);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background, bottom gravity and full width make the dialog sit
            // along the bottom edge across the screen, showing only the layout's own background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        FlexboxLayout flWords = (FlexboxLayout) view.findViewById(R.id.fl_jieba_words);
        flWords.setFlexWrap(FlexWrap.WRAP);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String word : mWords) {
            // Blanks and line breaks come out as words of their own; they get no chip.
            if (TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim())) {
                continue;
            }
            // Inflating with flWords as parent but not attached gives the chip the flexbox's
            // layout params before addView.
            TextView tvWord = (TextView) inflater.inflate(R.layout.item_jieba_word, flWords, false);
            tvWord.setText(word);
            tvWord.setOnClickListener(this);
            flWords.addView(tvWord);
            mWordViews.add(tvWord);
        }
        view.findViewById(R.id.tv_jieba_copy).setOnClickListener(this);
        view.findViewById(R.id.tv_jieba_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_jieba_copy) {
            StringBuilder builder = new StringBuilder();
            // Words are appended with no separator, in chip order; selecting chips for ab and cd
            // copies abcd.
            for (TextView tvWord : mWordViews) {
                if (tvWord.isSelected()) {
                    builder.append(tvWord.getText());
                }
            }
            // With nothing selected the dialog stays open after the toast.
            if (builder.length() == 0) {
                ToastUtils.showNormal(getContext().getString(R.string.jieba_nothing_selected));
                return;
            }
            ClipboardUtils.shareToClipboard(builder.toString());
            ToastUtils.showNormal(getContext().getString(R.string.already_copy_to_board));
            dismiss();
        } else if (id == R.id.tv_jieba_cancle) {
            dismiss();
        } else {
            // Any other click comes from a chip, since only chips, copy and cancel get this
            // listener.
            v.setSelected(!v.isSelected());
        }
    }
}
