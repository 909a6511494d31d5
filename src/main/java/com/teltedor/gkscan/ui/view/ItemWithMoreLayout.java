/*
 * A row with a title, a right-hand info text, a "more" icon and a bottom line, set up from XML
 * attributes or chainable setters. The view registers itself as its own touch listener. While a
 * touch is held down inside its on-screen bounds it paints a translucent dark background; on
 * release, cancel or leaving those bounds it paints white. Bounds come from calcViewScreenLocation
 * and are compared with the event's raw screen coordinates.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltedor.gkscan.R;

/**
 * Note：在一条上 显示标题 + 更多 + 底线
 */

public class ItemWithMoreLayout extends FrameLayout implements View.OnTouchListener {
    private TextView         mTvLeftTitle;
    private TextView         mTvRightInfo;
    private ImageView        mIvMore;
    private View             mVBottomLine;
    private View             mView;
    private LayoutInflater   mLayoutInflater;
    /**
     * Records which background was painted last, so setTouch repaints only when the pressed state
     * actually changes.
     */
    private boolean isTouching = false;

    public ItemWithMoreLayout(@NonNull Context context) {
        this(context, null);
    }

    public ItemWithMoreLayout(@NonNull Context context,
                              @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemWithMoreLayout(@NonNull Context context,
                              @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = LayoutInflater.from(context);
        initView();
        // initView must run before initAttr, because the attributes are applied to the child views
        // that initView looks up.
        initAttr(context, attrs);

        setOnTouchListener(this);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        // Values are read by raw index into R.styleable.ItemWithMoreLayout, so each index must
        // match the position of its attribute in that array: 2 for the title, 3 for the info text,
        // 1 for the more icon and 0 for the bottom line.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemWithMoreLayout);
        String leftTitle = ta.getString(2);
        // A missing or empty attribute keeps whatever text the layout already has.
        if (!TextUtils.isEmpty(leftTitle)) {
            if (null != mTvLeftTitle) {
                mTvLeftTitle.setText(leftTitle);
            }
        }
        String rightinfo = ta.getString(3);
        if (!TextUtils.isEmpty(rightinfo)) {
            if (null != mTvRightInfo) {
                mTvRightInfo.setText(rightinfo);
            }
        }
        // The boolean defaults to false and the visibility is set unconditionally, so the icon and
        // the line are hidden unless the attribute is true.
        boolean showMore = ta.getBoolean(1, false);
        if (null != mIvMore) {
            mIvMore.setVisibility(showMore ? VISIBLE : GONE);
        }
        boolean showBottomLine = ta.getBoolean(0,
                false);
        if (null != mVBottomLine) {
            mVBottomLine.setVisibility(showBottomLine ? VISIBLE : GONE);
        }
        ta.recycle();
    }

    private void initView() {
        // Passing this as parent with attachToRoot false keeps the layout root's XML params; the
        // view is then added by hand.
        mView = mLayoutInflater.inflate(R.layout.view_itemwithmorelayout, this, false);
        addView(mView);
        mTvLeftTitle = mView.findViewById(R.id.tv_itemwithmorelayout_title);
        mTvRightInfo = mView.findViewById(R.id.tv_itemwithmorelayout_info);
        mIvMore = mView.findViewById(R.id.iv_itemwithmorelayout_more);
        mVBottomLine = mView.findViewById(R.id.iv_itemwithmorelayout_bottomline);
    }

    public ItemWithMoreLayout setLeftTitle(@NonNull String leftTitle) {
        if (null != mTvLeftTitle) {
            mTvLeftTitle.setText(leftTitle);
        }
        return this;
    }

    public ItemWithMoreLayout setRightInfo(@NonNull String rightInfo) {
        if (null != mTvRightInfo) {
            mTvRightInfo.setText(rightInfo);
        }
        return this;
    }

    public ItemWithMoreLayout setShowMore(boolean isShow) {
        if (null != mIvMore) {
            mIvMore.setVisibility(isShow ? VISIBLE : View.GONE);
        }
        return this;
    }

    public ItemWithMoreLayout setShowBottomLine(boolean isShow) {
        if (null != mVBottomLine) {
            mVBottomLine.setVisibility(isShow ? VISIBLE : View.GONE);
        }
        return this;
    }

    public void setTouch(boolean isTouch) {
        if (isTouching == isTouch) {
            return;
        }
        isTouching = isTouch;
        if (isTouching) {
            // The ARGB value 0x33000000 is a mostly transparent black used for the pressed look;
            // 0xffffffff is opaque white.
            setBackgroundColor(0x33000000);
        } else {
            setBackgroundColor(0xffffffff);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Example: a 300×50 view whose top-left is at screen (100, 200) gives RectF(100, 200, 400,
     * 250).
     */
    public static RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * getRawX and getRawY are screen coordinates, so they can be compared with the
     * getLocationOnScreen rectangle. A finger dragged off the row clears the pressed look,
     * whatever the action.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int actionMasked = event.getActionMasked();

        float x = event.getRawX();
        float y = event.getRawY();
        if (!calcViewScreenLocation(this).contains(x, y)) {
            setTouch(false);
            // Every branch hands the event to the normal View touch handling, so click behaviour
            // is kept while this listener only changes the background.
            return super.onTouchEvent(event);
        }

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                setTouch(true);
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_UP: {
                setTouch(false);
                return super.onTouchEvent(event);
            }
            // A move that stays inside the bounds keeps the current pressed state.
            case MotionEvent.ACTION_MOVE: {
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_OUTSIDE: {
                setTouch(false);
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_CANCEL: {
                setTouch(false);
                return super.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }
}
