/*
 * Shows a fixed-size VIP limit prompt with two title lines supplied by the caller, a close control
 * and a get-VIP control. The constructor only stores the activity and the strings. onCreate, which
 * Dialog runs on the first show, inflates the layout, sizes the window and binds the texts and
 * click listeners. Get-VIP opens GetOrRenewVipActivity from the stored activity and then
 * dismisses, while close only dismisses. onDestroy dismisses and drops every stored reference.
 */
package com.teltedor.gkscan.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.utils.Utils;

public class VipLimitDialog extends Dialog implements View.OnClickListener{

    private          Activity mActivity;

    private          TextView mTvTitle1;
    private          TextView mTvTitle2;
    private          String   mStrTitle1;
    private          String   mStrTitle2;
    private          View     mBtnClose;
    private          View     mBtnGetvip;

    public VipLimitDialog(Activity activity, String strTitle1, String strTitle2) {
        super(activity, R.style.dialog_update);
        mActivity = activity;
        mStrTitle1 = strTitle1;
        mStrTitle2 = strTitle2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除系统title的分割线
        int dividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        // getIdentifier returns 0 when the platform has no titleDivider id, so no view is found
        // and the null check skips this step; otherwise the divider is made fully transparent.
        View divider = findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(0x00000000);
        }

        // 显示弹出息框的布局
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_viplimit_layout, null);
        setContentView(view);

        // 设置弹出框的大小
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is fixed at Utils.dip2px(290) by Utils.dip2px(367) whatever the content
        // needs, and setAttributes writes the changed params back to the window.
        lp.width = Utils.dip2px(290);
        lp.height = Utils.dip2px(367);
        dialogWindow.setAttributes(lp);
        setCancelable(true);

        mBtnClose = view.findViewById(R.id.iv_dialog_viplimit_close);
        mBtnClose.setOnClickListener(this);
        mBtnGetvip = view.findViewById(R.id.tv_dialog_viplimit_getvip);
        mBtnGetvip.setOnClickListener(this);

        mTvTitle1 = (TextView)view.findViewById(R.id.tv_dialog_viplimit_title1);
        // Titles are set once, from the constructor strings. onCreate runs only once per dialog,
        // so the shown text stays as first given.
        mTvTitle1.setText(mStrTitle1);
        mTvTitle2 = (TextView)view.findViewById(R.id.tv_dialog_viplimit_title2);
        mTvTitle2.setText(mStrTitle2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.iv_dialog_viplimit_close:
            dismiss();
            break;
        case R.id.tv_dialog_viplimit_getvip:
            // The activity is launched before the dialog dismisses, using the activity the dialog
            // was built with.
            GetOrRenewVipActivity.launch(mActivity);
            dismiss();
            break;
        default:
            break;
        }
    }

    /**
     * Dismisses first, then drops the activity, views and strings so the dialog stops holding
     * them.
     */
    public void onDestroy() {
        dismiss();
        mActivity = null;
        mBtnClose = null;
        mBtnGetvip = null;

        mTvTitle1 = null;
        mTvTitle2 = null;
        mStrTitle1 = null;
        mStrTitle2 = null;
    }
}
