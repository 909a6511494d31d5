/*
 * A VideoView that fills whatever size its parent offers instead of keeping the video's aspect
 * ratio.
 */
package com.teltedor.gkscan.ui.activity.drawAd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a default of 0 returns the spec's size for EXACTLY and AT_MOST and 0
        // for UNSPECIFIED; for example, a 1080 by 2340 parent yields 1080 by 2340.
        int w= getDefaultSize(0,widthMeasureSpec);
        int h = getDefaultSize(0,heightMeasureSpec);
        //如果需要其他比例的，在这里任意定制
        setMeasuredDimension(w,h);
    }
}
