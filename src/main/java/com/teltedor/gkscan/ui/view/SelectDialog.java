/*
 * Shows a fixed-size dialog, 297 by 120 dp, with a title and two buttons whose texts are applied
 * in onCreate from constructor values. A button tap is handed to BtnClickBack when one is set, and
 * in that case the dialog is not dismissed here, so the callback must dismiss it. Without a
 * callback, either button just dismisses.
 */
package com.teltedor.gkscan.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.Utils;

/**
 * SelectDialog
 */

public class SelectDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mTvTitle, mTvOk, mTvCancle;
    private String mTitle, mOkText, mCancleText;
    private boolean canTouchDis;
    private BtnClickBack mBtnClickBack;

    /**
     * This constructor leaves both button texts null, so the layout's own button labels are kept.
     */
    public SelectDialog(Context context, boolean canTouchDismiss, String title, BtnClickBack back) {
        super(context, R.style.dialog_normal);
        this.mContext = context;
        this.mTitle = title;
        this.canTouchDis = canTouchDismiss;
        this.mBtnClickBack = back;
    }

    public SelectDialog(Context context, boolean canTouchDismiss, String title, String okText, String cancleText, BtnClickBack back) {
        super(context, R.style.dialog_normal);
        this.mContext = context;
        this.mTitle = title;
        this.canTouchDis = canTouchDismiss;
        this.mBtnClickBack = back;
        this.mOkText = okText;
        this.mCancleText = cancleText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looks up the platform title divider by name. The null check covers themes where no such
        // view exists.
        int divierId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = findViewById(divierId);
        if (divider != null)
            divider.setBackgroundColor(0x0);    // 去掉分割线

        // Inflated without a parent, so the root's XML size is ignored; the window size is set
        // explicitly below.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_del_layout, null);

        setContentView(rootView);


        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = Utils.dip2px(297);
        lp.height = Utils.dip2px(120);
        dialogWindow.setAttributes(lp);
        // Decides whether the back key cancels the dialog; false also blocks cancelling by
        // touching outside.
        this.setCancelable(canTouchDis);
        mTvTitle = rootView.findViewById(R.id.tv_dialog_title);
        mTvTitle.setText(mTitle);

        mTvOk = rootView.findViewById(R.id.tv_dialog_ok);
        mTvOk.setOnClickListener(this);
        // A null or empty text keeps the label from the layout.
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
                // The dialog stays open unless the callback dismisses it.
                mBtnClickBack.rightOk(this);
            } else {
                dismiss();
            }
        } else if (viewId == R.id.tv_dialog_cancle) {
            if (mBtnClickBack != null) {
                mBtnClickBack.leftCancle(this);
            } else {
                dismiss();
            }
        }
    }


    /**
     * leftCancle answers the cancel button and rightOk the ok button; each receives the dialog so
     * it can dismiss it.
     */
    public interface BtnClickBack {
        void leftCancle(SelectDialog dialog);

        void rightOk(SelectDialog dialog);
    }
}
