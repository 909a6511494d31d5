/*
 * A row with a title, a SwitchCompat and a bottom line, set up from XML attributes or chainable
 * setters. A click anywhere on the row toggles the switch. The switch then reports through
 * whatever listener was passed to setOnCheckedChangeListener.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.teltedor.gkscan.R;

/**
 * Note：在一条上 显示标题 + 开关
 */

public class ItemWithSwitchLayout extends FrameLayout implements View.OnClickListener {
    private TextView         mTvLeftTitle;
    private SwitchCompat mScSwitch;
    private View             mVBottomLine;
    private View             mView;
    private LayoutInflater   mLayoutInflater;

    public ItemWithSwitchLayout(@NonNull Context context) {
        this(context, null);
    }

    public ItemWithSwitchLayout(@NonNull Context context,@Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemWithSwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = LayoutInflater.from(context);
        initView();
        // The attributes are applied to views looked up in initView, so that call must come first.
        initAttr(context, attrs);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        // Read by raw index into R.styleable.ItemWithSwitchLayout: 1 for the title and 0 for the
        // bottom line. A missing line attribute means the line is hidden.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemWithSwitchLayout);
        String leftTitle = ta.getString(1);
        if (!TextUtils.isEmpty(leftTitle)) {
            if (null != mTvLeftTitle) {
                mTvLeftTitle.setText(leftTitle);
            }
        }
        boolean showBottomLine = ta.getBoolean(0, false);
        if (null != mVBottomLine) {
            mVBottomLine.setVisibility(showBottomLine ? VISIBLE : GONE);
        }
        ta.recycle();
    }

    private void initView() {
        mView = mLayoutInflater.inflate(R.layout.view_itemwithswitchlayout, this, false);
        addView(mView);
        mTvLeftTitle = mView.findViewById(R.id.tv_itemwithswitchlayout_title);
        mScSwitch = mView.findViewById(R.id.sc_itemwithswitchlayout_switch);
        mVBottomLine = mView.findViewById(R.id.iv_itemwithswitchlayout_bottomline);

        // The row itself is clickable, so a tap outside the switch still toggles it through
        // onClick.
        setOnClickListener(this);
    }

    public ItemWithSwitchLayout setLeftTitle(@NonNull String leftTitle) {
        if (null != mTvLeftTitle) {
            mTvLeftTitle.setText(leftTitle);
        }
        return this;
    }

    /**
     * setChecked reports to the checked-change listener when the state changes. An initial value
     * set after the listener is attached therefore fires it.
     */
    public ItemWithSwitchLayout setSwitch(boolean isSelect) {
        if (null != mScSwitch) {
            mScSwitch.setChecked(isSelect);
        }
        return this;
    }

    /**
     * Goes straight to the switch, replacing any earlier listener; null stops notifications.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        if (null != mScSwitch) {
            mScSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }


    public ItemWithSwitchLayout setShowBottomLine(boolean isShow) {
        if (null != mVBottomLine) {
            mVBottomLine.setVisibility(isShow ? VISIBLE : View.GONE);
        }
        return this;
    }


    @Override
    public void onClick(View v) {
        if (null != mScSwitch) {
            // toggle flips the checked state, which in turn calls the listener set through
            // setOnCheckedChangeListener.
            mScSwitch.toggle();
        }
    }
}
