/*
 * A text input row that shows a clear button and a function button, and runs a countdown on the
 * function button. The inner EditText's text and focus events go first to the listener a caller
 * set, then drive whether the clear button shows. A click on the function button asks the
 * FunctionBtnClick callback. If it returns true, the button is disabled and mHandler ticks once a
 * second from 60 down to 0, showing the seconds left. When the count reaches zero, or reset() is
 * called, the button is enabled again. setMode picks which of the two buttons is visible, and
 * onDetachedFromWindow drops the callbacks and any pending tick.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;

/**
 * Note：带图标的输入框
 */
public class InputEditView extends FrameLayout implements View.OnClickListener {
    /**
     * SHOW_FUNCTION and SHOW_DEL are the only values setMode reacts to; any other value leaves
     * both buttons as they are.
     */
    public static final int SHOW_FUNCTION = 1000;
    public static final int SHOW_DEL = 1001;
    private View mBtnDel;
    private TextView mBtnFunction;
    private EditText mEtContent;
    private Context  mContext;

    /**
     * TIME_COUNTDOWN is the message `what` that mHandler checks. mCountdownTime is the number of
     * seconds still to show, and it goes back to 60 when a countdown ends or reset() runs.
     */
    public static final int TIME_COUNTDOWN = 1002;
    private int mCountdownTime = 60;

    /**
     * Called on a function-button click. Returning true starts the countdown; returning false, or
     * having no callback, leaves the button clickable and unchanged.
     */
    public interface FunctionBtnClick {
        boolean click();
    }

    private FunctionBtnClick mFunctionBtnClick;
    /**
     * These are held here and not attached to the EditText. The inner listeners in initView call
     * them, so only one of each can be set, and a later set replaces the earlier one.
     */
    private TextWatcher      mTextWatcher;
    private View.OnFocusChangeListener mOnFocusChangeListener;

    public InputEditView setHintText(String hint) {
        mEtContent.setHint(hint);
        return this;
    }

    public InputEditView setText(String text) {
        mEtContent.setText(text);
        return this;
    }

    public InputEditView setInputType(int intputType) {
        mEtContent.setInputType(intputType);
        return this;
    }

    public void requestTheFocus() {
        mEtContent.setFocusable(true);
        mEtContent.setFocusableInTouchMode(true);
        mEtContent.requestFocus();
    }

    // 设置显示的状态 ，SHOW_XXX 用来指定要选择哪个按钮
    public InputEditView setMode(int mode) {
        if (SHOW_FUNCTION == mode) {
            mBtnDel.setVisibility(GONE);
            mBtnFunction.setVisibility(VISIBLE);
        } else if (SHOW_DEL == mode) {
            mBtnDel.setVisibility(VISIBLE);
            mBtnFunction.setVisibility(GONE);
        }

        return this;
    }

    public InputEditView setFunctionBtnClick(FunctionBtnClick functionBtnClick) {
        mFunctionBtnClick = functionBtnClick;
        return this;
    }

    /**
     * The listener is stored and called when the inner EditText's focus changes. It is never
     * attached to this frame's own focus.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        mOnFocusChangeListener = onFocusChangeListener;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    public InputEditView(Context context) {
        this(context, null);
    }

    public InputEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so initView runs exactly once for each instance.
     */
    public InputEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private LayoutInflater mLayoutInflater;

    private void initView() {
        mLayoutInflater = LayoutInflater.from(mContext);
        // Inflating with a null root means layout attributes on that layout's root are not
        // applied; addView gives the view this FrameLayout's default params.
        View view = mLayoutInflater.inflate(R.layout.view_inputedit, null);
        addView(view);

        mEtContent = view.findViewById(R.id.et_inputedit_content);
        // mBtnDel is assigned further down. These callbacks only touch it when text or focus
        // changes later, after initView has returned.
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (null != mTextWatcher) {
                    mTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != mTextWatcher) {
                    mTextWatcher.onTextChanged(s, start, before, count);
                }

                // This runs in every mode. For example, after setMode(SHOW_FUNCTION) hides the
                // clear button, typing a first character shows it again, and deleting the last
                // character hides it.
                if (s.length() > 0) {
                    mBtnDel.setVisibility(VISIBLE);
                } else {
                    mBtnDel.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != mTextWatcher) {
                    mTextWatcher.afterTextChanged(s);
                }
            }
        });

        mEtContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mOnFocusChangeListener != null) {
                    mOnFocusChangeListener.onFocusChange(v, hasFocus);
                }

                // Losing focus always hides the clear button. Regaining focus shows it only when
                // text remains; with empty text it stays hidden.
                if (!hasFocus) {
                    mBtnDel.setVisibility(GONE);
                } else {
                    String text = mEtContent.getText().toString();
                    if (text.length() > 0) {
                        mBtnDel.setVisibility(VISIBLE);
                    }
                }
            }
        });

        mBtnDel = view.findViewById(R.id.iv_inputedit_del);
        mBtnDel.setOnClickListener(this);

        mBtnFunction = view.findViewById(R.id.tv_inputedit_functionbtn);
        mBtnFunction.setOnClickListener(this);
    }

    public String getString() {
        return mEtContent.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnDel) {
            // Setting empty text goes through onTextChanged with length 0, so the clear button
            // hides itself.
            mEtContent.setText("");
        } else if (v == mBtnFunction) {
            // The callback is asked first, and the && stops at a null callback, so no countdown
            // starts without one.
            if (null != mFunctionBtnClick && mFunctionBtnClick.click()) {
                mBtnFunction.setBackgroundResource(R.drawable.shape_loginbtn_cannotclick_corner);
                mBtnFunction.setClickable(false);

                // "60s" shows at once, and the first tick arrives 1000 ms later.
                mBtnFunction.setText(mCountdownTime + "s");
                mHandler.sendEmptyMessageDelayed(TIME_COUNTDOWN, 1000);
            }
        }
    }

    /**
     * Can be called in the middle of a countdown. Removing the pending tick first stops
     * handleMessage from overwriting the restored text.
     */
    public void reset() {
        mHandler.removeMessages(TIME_COUNTDOWN);
        mBtnFunction.setText(mContext.getString(R.string.get_verification_code));
        mBtnFunction.setBackgroundResource(R.drawable.shape_loginbtn_canclick_corner);
        mBtnFunction.setClickable(true);

        mCountdownTime = 60;
    }

    @Override
    protected void onDetachedFromWindow() {
        // 清除监听
        mEtContent.setOnFocusChangeListener(null);

        // 赋空
        mFunctionBtnClick = null;
        mTextWatcher = null;
        mOnFocusChangeListener = null;
        mLayoutInflater = null;

        // 移除handler消息
        if (null != mHandler) {
            mHandler.removeMessages(TIME_COUNTDOWN);
        }


        super.onDetachedFromWindow();
    }

    /**
     * Each tick lowers the count and either shows it and schedules the next tick, or restores the
     * button. Trace: after the click shows 60s, ticks show 59s … 1s, and the 60th tick reaches 0
     * and re-enables the button about 60 s after the click.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == TIME_COUNTDOWN) {
                mCountdownTime--;
                if (mCountdownTime <= 0) {
                    mBtnFunction.setText(mContext.getString(R.string.get_verification_code));
                    mBtnFunction.setBackgroundResource(R.drawable.shape_loginbtn_canclick_corner);
                    mBtnFunction.setClickable(true);

                    mCountdownTime = 60;
                } else {
                    mBtnFunction.setText(mCountdownTime + "s");
                    sendEmptyMessageDelayed(TIME_COUNTDOWN, 1000);
                }
            }
        }
    };
}
