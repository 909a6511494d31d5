/*
 * Resizes the view once, on its first draw with a drawable, so that its layout box takes the
 * drawable's aspect ratio while fitting inside the parent's measured size. Auto sizing comes from
 * the first SizeImageView styleable attribute, defaulting to true, or is set directly by the
 * boolean constructor. The setting size, data and center point fields are only stored and returned
 * for callers.
 */
package com.teltedor.gkscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ui.view.GKImageView;

/**
 * 此类的功能:
 * 设置imageview的宽高比与其Drawable的宽高比一致
 */
public class SizeImageView extends GKImageView {

    /**
     * When false, onDraw draws normally and never resizes; the one- and two-argument constructors
     * reach the attribute read, while the boolean constructor sets this directly.
     */
    private boolean mAutoSize;

    /**
     * Set after the first resize so that later draws, including the one caused by the new layout
     * params, leave the size alone.
     */
    private boolean hasMeasureSelf = false;

    private int settingWidth = 0;
    private int settingHeight = 0;

    private Object data;
    private float [] centerPoint;

    public int getSettingWidth() {
        return settingWidth;
    }

    public void setSettingWidth(int settingWidth) {
        this.settingWidth = settingWidth;
    }

    public int getSettingHeight() {
        return settingHeight;
    }

    public void setSettingHeight(int settingHeight) {
        this.settingHeight = settingHeight;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public float[] getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(float[] centerPoint) {
        this.centerPoint = centerPoint;
    }

    public SizeImageView(Context context) {
        this(context, null);
    }

    public SizeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeImageView(Context context, boolean autoSize) {
        super(context);
        this.mAutoSize = autoSize;
    }

    public SizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SizeImageView, defStyle, 0);
        mAutoSize = a.getBoolean(0, true);
        a.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mAutoSize) {
            return;
        }
        if (getDrawable() != null && !hasMeasureSelf) {
            ViewGroup parent = (ViewGroup) getParent();
            int width = parent.getMeasuredWidth();
            int height = parent.getMeasuredHeight();
            // The ratios use the drawable's current bounds, not its intrinsic size.
            int intrisicWidth = getDrawable().getBounds().width();
            int intrisicHeight = getDrawable().getBounds().height();
            float viewRate = width * 1.0f / height;
            float imgRate = (intrisicWidth * 1.0f) / intrisicHeight;
            ViewGroup.LayoutParams params = getLayoutParams();
            // Example: a parent of 1000 by 500 gives viewRate 2.0, and drawable bounds of 800 by
            // 800 give imgRate 1.0, so the height branch sets 500 by 500.
            if (viewRate > imgRate) {
                // 以高为基准
                params.height = height;
                params.width = (int) (height * imgRate);
            } else {
                // 以宽度为基准
                params.width = width;
                params.height = (int) (width / imgRate);
            }
            setLayoutParams(params);
            hasMeasureSelf = true;
        }
    }

}
