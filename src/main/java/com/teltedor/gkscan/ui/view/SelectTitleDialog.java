/*
 * Shows a dialog with a title, a content line and two buttons, all filled in onCreate from
 * constructor values. It is always cancelable and sets no window size, so the theme and layout
 * decide its size. A button tap goes to BtnClickBack if one is set, and the dialog is then left
 * open for the callback to dismiss; otherwise the tap dismisses it.
 */
package com.teltedor.gkscan.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltedor.gkscan.R;

/**
 * SelectTitleDialog
 */

public class SelectTitleDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mTvTitle, mTvOk, mTvCancle;
    private TextView mTvContent;
    private String mTitle, mOkText, mCancleText;
    private String mContent;
    private BtnClickBack mBtnClickBack;

    /**
     * Button texts stay null here, so the layout's labels are used.
     */
    public SelectTitleDialog(Context context, String title, String content, BtnClickBack back) {
        super(context, R.style.dialog_normal);
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
        this.mBtnClickBack = back;
    }

    public SelectTitleDialog(Context context, String title, String content, String okText, String cancleText, BtnClickBack back) {
        super(context, R.style.dialog_normal);
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
        this.mBtnClickBack = back;
        this.mOkText = okText;
        this.mCancleText = cancleText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finds the platform title divider by name. It may not exist, hence the null check before
        // hiding it.
        int divierId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = findViewById(divierId);
        if (divider != null)
            divider.setBackgroundColor(0x0);    // 去掉分割线

        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_title_layout, null);
        setContentView(rootView);

        // Always cancelable: the back key closes the dialog without calling BtnClickBack.
        this.setCancelable(true);
        mTvTitle = rootView.findViewById(R.id.tv_dialog_title);
        mTvTitle.setText(mTitle);

        mTvContent = rootView.findViewById(R.id.tv_dialog_content);
        mTvContent.setText(mContent);

        mTvOk = rootView.findViewById(R.id.tv_dialog_ok);
        mTvOk.setOnClickListener(this);
        // A null or empty text leaves the layout's own label.
        if (!TextUtils.isEmpty(mOkText)) {
            mTvOk.setText(mOkText);
        }

        mTvCancle = rootView.findViewById(R.id.tv_dialog_cancle);
        mTvCancle.setOnClickListener(this);
        if (!TextUtils.isEmpty(mCancleText)) {
            mTvCancle.setText(mCancleText);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.tv_dialog_ok) {
            if (mBtnClickBack != null) {
                // No dismiss here, so the callback decides whether the dialog closes.
                mBtnClickBack.ok(this);
            } else {
                dismiss();
            }
        } else if (viewId == R.id.tv_dialog_cancle) {
            if (mBtnClickBack != null) {
                mBtnClickBack.cancle(this);
            } else {
                dismiss();
            }
        }
    }


    /**
     * cancle answers the cancel button and ok the ok button, each given the dialog so it can close
     * it.
     */
    public interface BtnClickBack {
        void cancle(SelectTitleDialog dialog);

        void ok(SelectTitleDialog dialog);
    }
}
