/*
 * Centered input dialog with a title, an edit field and OK and cancel controls that report through
 * BtnClickBack. The constructor stores the title, the hint text and the prefill flag. onCreate,
 * run by the first show, builds the view and, when the flag is set, puts the hint text into the
 * field already selected. show then focuses the field and asks for the keyboard, and dismiss hides
 * the keyboard and empties the field. setTitleAndHint refills the field for a later show, and
 * clicks leave dismissing to the callback.
 */
package com.teltedor.gkscan.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.SoftKeyboardUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewNullUtils;

public class EditSingleDialog extends Dialog implements View.OnClickListener {
    private View mBtnCancle;
    private View mBtnOk;
    private EditText mEtContent;
    private Context   mContext;
    private String    mTitle;
    private String    mTitleAndHint;
    private boolean   mHasContent;

    private TextView mTvTitle;

    private BtnClickBack mBtnClickBack;

    /**
     * Bound to the Looper of the thread that constructs the dialog.
     */
    private Handler mHandler = new Handler();
    private InputMethodManager mInputMethodManager;

    public EditSingleDialog(Context context, String title, String titleAndHint, boolean hasContent, BtnClickBack btnClickBack) {
        super(context, R.style.dialog_normal);
        mContext = context;
        mTitle = title;
        mHasContent=hasContent;
        mTitleAndHint = titleAndHint;
        mBtnClickBack = btnClickBack;
        Window window = getWindow();
        // onCreate replaces this with STATE_HIDDEN | ADJUST_RESIZE, and show later sets
        // STATE_ALWAYS_VISIBLE.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    }

    @Override
    public void show() {
        super.show();
        // On the first call super.show has already run onCreate, so the field exists here. Focus
        // plus STATE_ALWAYS_VISIBLE brings the keyboard up on every show.
        if(mEtContent != null) {
            mEtContent.setFocusable(true);
            mEtContent.setFocusableInTouchMode(true);
            mEtContent.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_layout, null);
        setContentView(view);

        // 设置弹出框的大小
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = Utils.dip2px(297);
        lp.height = Utils.dip2px(150);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        setCancelable(true);

        mTvTitle = (TextView) view.findViewById(R.id.tv_edit_dialog_title);
        mTvTitle.setText(mTitle);

        mEtContent = (EditText) view.findViewById(R.id.et_edit_dialog_content);
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mEtContent.setHint(mTitleAndHint);
        // Prefilled text is fully selected so the first keystroke replaces it. For example,
        // hasContent true with "Name" shows "Name" selected in the field, while false shows "Name"
        // only as a hint.
        if(mHasContent){
            mEtContent.setText(mTitleAndHint);
            mEtContent.selectAll();
        }

        mBtnOk = view.findViewById(R.id.tv_edit_dialog_ok);
        mBtnOk.setOnClickListener(this);
        mBtnCancle = view.findViewById(R.id.tv_edit_dialog_cancle);
        mBtnCancle.setOnClickListener(this);


    }

    /**
     * Needs onCreate to have run, since mEtContent is set there. Call it before showing again to
     * restore the prefilled text that dismiss cleared.
     */
    public void setTitleAndHint(String titleAndHint) {
        mTitleAndHint = titleAndHint;
        mEtContent.setHint(mTitleAndHint);
        if(mHasContent){
            mEtContent.setText(mTitleAndHint);
            mEtContent.selectAll();
        }
    }

    /**
     * Only stores the flag. It takes effect at the first onCreate or the next setTitleAndHint, not
     * on text already in the field.
     */
    public void setHasContent(boolean hasContent){
        mHasContent=hasContent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_edit_dialog_cancle:
            if (mBtnClickBack != null) {
                mBtnClickBack.cancle(EditSingleDialog.this);
            }
            break;
        case R.id.tv_edit_dialog_ok:
            if (mBtnClickBack != null) {
                // Cancel passes only the dialog; OK also passes the field text as read at click
                // time.
                mBtnClickBack
                        .ok(EditSingleDialog.this, mEtContent.getText().toString());
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void dismiss() {
        // Clears the field after dismissing. Since onCreate does not run again, prefilled text
        // returns only through setTitleAndHint. The keyboard is hidden while the field still has
        // its window.
        SoftKeyboardUtils.hideSoftKeyboard(mInputMethodManager,mEtContent);
        super.dismiss();
        if (mEtContent != null) {
            mEtContent.setText("");
        }
    }

    /**
     * Dismisses first so the keyboard is hidden while the views still exist, then drops the
     * context and the input manager.
     */
    public void onDestory() {
        dismiss();
        mContext = null;
        ViewNullUtils.nullView(mBtnCancle);
        ViewNullUtils.nullView(mEtContent);
        ViewNullUtils.nullView(mBtnOk);
        ViewNullUtils.nullView(mTvTitle);
        mSoftkeyRunnable = null;
        mInputMethodManager = null;
    }

    public static interface BtnClickBack {
        public abstract void cancle(EditSingleDialog dialog);

        public abstract void ok(EditSingleDialog dialog, String content);
    }

    /**
     * Fetches the manager from mContext when it is not yet set, so this needs a non-null mContext.
     * If the input method is already active it returns without calling
     * SoftKeyboardUtils.showSoftKeyboard.
     */
    private Runnable mSoftkeyRunnable = new Runnable() {

        public void run() {
            if (mInputMethodManager == null) {
                mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if (mInputMethodManager.isActive()) {
                return;
            }
            SoftKeyboardUtils.showSoftKeyboard(mInputMethodManager);
        }
    };
}
