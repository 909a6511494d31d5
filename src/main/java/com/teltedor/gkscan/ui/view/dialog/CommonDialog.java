/*
 * Generic dialog that shows either a layout resource or a view the caller built, depending on
 * which constructor is used. onCreate runs on the first show: it clears the title divider, keeps
 * the keyboard hidden with resize on input, and inflates the resource only when no view was
 * passed, so a passed view takes precedence.
 */
package com.teltedor.gkscan.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.teltedor.gkscan.R;

/**
 *
 * @Description :默认的弹出对话框
 */
public class CommonDialog extends Dialog {

    private int    mLayoutRes;
    private View   mView;

    public CommonDialog(Context context, int resId) {
        super(context, R.style.dialog_normal);
        mLayoutRes = resId;
    }

    public CommonDialog(Context context, View view) {
        super(context, R.style.dialog_normal);
        mView = view;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除系统title的分割线
        int dividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(0x00000000);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 显示弹出息框的布局
        if (mView == null) {
            // Reached only through the resource constructor, since the view constructor always
            // sets mView.
            mView = LayoutInflater.from(getContext()).inflate(mLayoutRes, null);
        }
        setContentView(mView);
        setCancelable(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only dismisses; the stored view and layout id are kept, so the dialog can be shown again.
     */
    public void onDestory() {
        dismiss();
    }
}
