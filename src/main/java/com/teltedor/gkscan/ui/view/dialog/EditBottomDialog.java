/*
 * Full-width dialog anchored to the bottom of the screen, with a title, an edit field and two text
 * buttons whose strings are applied as hints. The constructor stores the strings and the callback.
 * onCreate, on the first show, builds the view and fills the field with the given content. Clicks
 * pass the dialog and the field's current text to CallBack without dismissing, so the callback
 * decides whether to close. dismiss hides the keyboard and empties the field.
 */
package com.teltedor.gkscan.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.utils.SoftKeyboardUtils;

/**
 *
 * @Description :底部弹出的带EditText的对话框
 */
public class EditBottomDialog extends Dialog implements View.OnClickListener{
    private EditText mEtContent;
    private Context mContext;
    private String midTitle;
    private String leftBtnStr;
    private String rightBtnStr;
    private String hintContent;
    private String content;
    private CallBack callBack;
    public EditBottomDialog(Context context,String midTitle,String leftBtnStr,String rightBtnStr,
                            String hintContent,String content,CallBack callBack) {
        super(context, R.style.dialog_normal);
        mContext = context;
        this.midTitle = midTitle;
        this.leftBtnStr = leftBtnStr;
        this.rightBtnStr = rightBtnStr;
        this.hintContent = hintContent;
        this.content = content;
        this.callBack = callBack;
        // onCreate later replaces this mode with STATE_HIDDEN | ADJUST_RESIZE, so ADJUST_PAN
        // applies only until the dialog is first created.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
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

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottomedit_layout,null);
        setContentView(view);
        //设置弹出框的大小
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width comes from GKAppLication.mScreenWidth. Height stays as the layout gives it, and
        // Gravity.BOTTOM pins the window to the bottom edge.
        lp.width = GKAppLication.mScreenWidth;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCancelable(true);

        TextView topTv =  view.findViewById(R.id.midText);
        topTv.setText(midTitle);
        TextView leftTv = view.findViewById(R.id.leftText);
        leftTv.setHint(leftBtnStr);
        leftTv.setOnClickListener(this);
        TextView rightTv = view.findViewById(R.id.rightText);
        rightTv.setHint(rightBtnStr);
        rightTv.setOnClickListener(this);
        // Looked up on the dialog rather than on view; this works because setContentView has
        // already attached view.
        mEtContent = findViewById(R.id.editText);
        mEtContent.setHint(hintContent);
        mEtContent.setText(content);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftText:
                if(callBack != null){
                    // Text is read at click time, so it includes the user's edits. With a null
                    // callback both buttons do nothing.
                    callBack.leftClick(EditBottomDialog.this,mEtContent.getText().toString());
                }
                break;
            case R.id.rightText:
                if(callBack != null){
                    callBack.rightClick(EditBottomDialog.this,mEtContent.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // Needs onCreate to have run, since mEtContent is null before that. The keyboard is hidden
        // while the field still has its window. The field is cleared, and onCreate runs only once,
        // so a later show starts empty instead of with the constructor's content.
        SoftKeyboardUtils.hideSoftKeyboard((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE),mEtContent);
        super.dismiss();
        mEtContent.setText("");
    }

    /**
     * Both methods receive the dialog so the receiver can dismiss it; content is the field text
     * and may be empty.
     */
    public interface CallBack{
        void leftClick(Dialog dialog, String content);
        void rightClick(Dialog dialog,String content);
    }



}
