/*
 * Shows a title that the user can tap to rename in place. Tapping the title hides it, selects all
 * text in the edit field, focuses it and opens the soft keyboard. The clear button is shown only
 * while the field holds text. Pressing the keyboard's Done action calls softDown, which closes the
 * keyboard, shows the title again with the new text and reports the text to the EditTitleFinish
 * listener. The title's visibility is the edit-mode flag that isEditMode reads.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.SoftKeyboardUtils;

/**
 * @description: 可编辑标题
 */
public class TitleEditView extends LinearLayout implements View.OnClickListener {

    private TextView mTvTitle;
    private EditText mEtEdit;
    private View mBtnCancle;
    private Context mContext;
    private String mTranTitleStr = "";

    public TitleEditView(Context context) {
        this(context, null);
    }

    public TitleEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Starts with a string resource until setTitle replaces it. Nothing in this class reads it
        // afterwards.
        mTranTitleStr = context.getString(R.string.img_emptyName);
        initView();
    }

    private void initView() {
        // Inflating with a null root drops the layout_ attributes of the inflated root, so addView
        // gives it this LinearLayout's default layout params.
        addView(LayoutInflater.from(mContext).inflate(R.layout.view_titleedit, null));
        mBtnCancle = findViewById(R.id.btn_titleedit_edit_cancle);
        mEtEdit = findViewById(R.id.et_titleedit_edit);
        mTvTitle = findViewById(R.id.tv_titleedit_title);
        mBtnCancle.setOnClickListener(this);
        mTvTitle.setOnClickListener(this);
        mEtEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Keeps the clear button visible exactly while the field is non-empty. The
                // visibility checks skip redundant set calls on every keystroke.
                if (s.toString().length() > 0) {
                    if (mBtnCancle.getVisibility() != VISIBLE)
                        mBtnCancle.setVisibility(VISIBLE);
                } else {
                    if (mBtnCancle.getVisibility() != GONE)
                        mBtnCancle.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEtEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action is consumed. Returning false for other actions leaves them
                // to the EditText's default handling.
                if (i == EditorInfo.IME_ACTION_DONE) { // 软键盘点击“确认”
                    softDown();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Commits the edit. The title text changes only when the field is non-empty, but the listener
     * always gets the raw text. For example, an empty field keeps the old title and reports "".
     */
    public void softDown() {
        hideSoftKeyboard();
        mTvTitle.setVisibility(VISIBLE);
        String s = mEtEdit.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            mTvTitle.setText(s);
        }
        //发生改变,回调
        if (mEditTitleFinish != null) {
            mEditTitleFinish.editFinish(mEtEdit.getText().toString());
        }
        mEtEdit.clearFocus();
    }

    public String getText() {
        return mEtEdit.getText().toString();
    }

    /**
     * Also sets the hint, so an emptied field still shows the current title faintly.
     */
    public void setTitle(String title) {
        mTranTitleStr = title;
        mTvTitle.setText(title);
        mEtEdit.setHint(title);
    }

    public void setEditTitleFinish(EditTitleFinish editTitleFinish) {
        mEditTitleFinish = editTitleFinish;
    }

    private EditTitleFinish mEditTitleFinish;

    public interface EditTitleFinish {
        void editFinish(String title);
    }


    /**
     * Leaves edit mode without updating the title or calling the listener.
     */
    public void reset() {
        hideSoftKeyboard();
        mTvTitle.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clearing the text also hides the clear button through the TextWatcher.
        if (v == mBtnCancle) {
            mEtEdit.setText("");
        } else if (v == mTvTitle) {
            if (mTvTitle.getVisibility() != GONE) {
                mTvTitle.setVisibility(GONE);
                mEtEdit.selectAll();
                mEtEdit.requestFocus();
                showSoftKeyboard();
            } else
                mTvTitle.setVisibility(VISIBLE);
        }
    }

    public boolean isEditMode() {
        return mTvTitle.getVisibility() == GONE;
    }


    private InputMethodManager mInputMethodManager;
    /**
     * The InputMethodManager is looked up lazily on first use and then shared by show and hide.
     */
    public void showSoftKeyboard() {
        if (mInputMethodManager == null)
            mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        SoftKeyboardUtils.showSoftKeyboard(mInputMethodManager);
    }

    public void hideSoftKeyboard() {
        if (mInputMethodManager == null)
            mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        SoftKeyboardUtils.hideSoftKeyboard(mInputMethodManager, mEtEdit);
    }

}
