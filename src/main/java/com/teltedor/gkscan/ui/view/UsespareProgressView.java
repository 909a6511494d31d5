/*
 * Sizes the "use" image inside this view to a fraction of the view's own width. setUse stores the
 * fraction and posts one message to the handler. The handler multiplies the view's width by that
 * fraction and applies the result as the image's layout width. Attaching the view posts the
 * message again with the stored fraction.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.teltedor.gkscan.R;

/**
 *          进度条下的进度
 */
public class UsespareProgressView extends FrameLayout {

    private Context mContext;
    private GKImageView mIvUse;

    public UsespareProgressView(Context context) {
        this(context, null);
    }

    public UsespareProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UsespareProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with a null root drops the inflated root's layout_ attributes, so it gets this
        // FrameLayout's default params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_progress_userspare,null);
        addView(view);
        mIvUse = view.findViewById(R.id.iv_progressusespare_use);
    }

    /**
     * Fraction of the view's width given to the image. For example, 0.25 on a 400 px wide view
     * gives 100 px.
     */
    private float mRota = 0;

    public void setUse(float pro) {
        mRota = pro;
        if(mHandler != null){
            // Removing the pending message first collapses rapid calls into one update that uses
            // the latest fraction.
            mHandler.removeMessages(Flag_Set_Width);
            mHandler.sendEmptyMessage(Flag_Set_Width);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applies the stored fraction, so a value set before attach, or before a detach and
        // reattach, takes effect.
        setUse(mRota);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending or retrying width update from running while detached.
        mHandler.removeMessages(Flag_Set_Width);
    }

    public static final int Flag_Set_Width = 1000;

    /**
     * Width is read in a posted message. While it is still 0 (not yet laid out), the message
     * retries every 100 ms until the view is detached; attaching it again sets the width anew.
     * Handler() binds to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Flag_Set_Width:
                    int width = getWidth();
                    if(width > 0){
                        // The product is truncated toward zero. For example, 333 px × 0.5 gives
                        // 166.
                        int w = (int) (width * mRota);
                        // The cast requires the image's params to be RelativeLayout params. When
                        // the image has none, new ones are created with the computed width.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvUse.getLayoutParams();
                        if(layoutParams == null){
                            layoutParams = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
                        }
                        layoutParams.width = w;
                        mIvUse.setLayoutParams(layoutParams);
                    }else{
                        sendEmptyMessageDelayed(Flag_Set_Width,100);
                    }
                    break;
            }
        }
    };
}
