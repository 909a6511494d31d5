/*
 * A four-step size picker. Tapping the bar moves a marker to one of four dots, highlights and
 * lifts that step's label, and reports SMALL, MID, BIG or BEST through PicSizeBack. A one-shot
 * layout listener stores the dot centres and the three boundaries between them in this view's
 * coordinates. onTouchEvent compares the touch x against those boundaries, and setSelectDot moves
 * the marker and reports the step. Touches on the marker itself only set mSelectTouch.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;

public class PicSizeSelectView extends FrameLayout implements View.OnTouchListener{

    private PicSizeBack mPicSizeBack;
    private LayoutInflater mLayoutInflater;
    private View mView;

    private View selectDot;
    private View mLayoutDot;
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;
    private TextView level1;
    private TextView level2;
    private TextView level3;
    private TextView level4;
    private TextView mTvSelect;

    /**
     * The x offset of the dot container inside this view. It converts dot positions into this
     * view's coordinates, and while it is non-zero it also marks the dots as already measured.
     */
    private int padding = 0;
    private int centerX1;
    private int centerX2;
    private int centerX3;
    private int centerX4;

    /**
     * Touches left of divide1 pick SMALL, below divide2 pick MID, below divide3 pick BIG, and
     * beyond divide3 pick BEST.
     */
    private int divide1;
    private int divide2;
    private int divide3;

    public static final int SMALL = 0;
    public static final int MID = 1;
    public static final int BIG = 2;
    public static final int BEST = 3;

    private boolean mSelectTouch;
    /**
     * Starts at -1 so the first setSelectDot call is never skipped as a repeat.
     */
    private int mSelectLevel = -1;

    public PicSizeSelectView(Context context) {
        this(context , null);
    }

    public PicSizeSelectView(Context context,  AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public PicSizeSelectView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = LayoutInflater.from(context);
        this.initView();
    }

    private void initView() {
        mView = mLayoutInflater.inflate(R.layout.view_picsizeselect, this, false);
        this.addView(mView);

        mLayoutDot = mView.findViewById(R.id.layout_picsize_dot);
        dot1 = mView.findViewById(R.id.v_picsize_dot1);
        dot2 = mView.findViewById(R.id.v_picsize_dot2);
        dot3 = mView.findViewById(R.id.v_picsize_dot3);
        dot4 = mView.findViewById(R.id.v_picsize_dot4);
        selectDot = mView.findViewById(R.id.iv_pic_select);
        selectDot.setOnTouchListener(this);

        // Each level field is bound to the view whose id carries the opposite number, so SMALL's
        // label level1 is tv_picsize_level4.
        level1 = (TextView) mView.findViewById(R.id.tv_picsize_level4);
        level2 = (TextView) mView.findViewById(R.id.tv_picsize_level3);
        level3 = (TextView) mView.findViewById(R.id.tv_picsize_level2);
        level4 = (TextView) mView.findViewById(R.id.tv_picsize_level1);

        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so the measuring runs after the first layout only.
                PicSizeSelectView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (padding != 0){
                        return;
                    }

                padding = (int) mLayoutDot.getX();
                // Example: a container at x 40 and dot1 at x 0, 20 wide, give centerX1 = 0 + 10 +
                // 40 = 50.
                centerX1 = (int) (dot1.getX()+dot1.getWidth()/2)+padding;
                centerX2 = (int) (dot2.getX()+dot2.getWidth()/2)+padding;
                centerX3 = (int) (dot3.getX()+dot3.getWidth()/2)+padding;
                centerX4 = (int) (dot4.getX()+dot4.getWidth()/2)+padding;

                // 计算界限
                divide1 = (int) (dot2.getX() - (dot2.getX() - dot1.getX()) / 2)+padding;
                divide2 = (int) (dot3.getX() - (dot3.getX() - dot2.getX()) / 2)+padding;
                divide3 = (int) (dot4.getX() - (dot4.getX() - dot3.getX()) / 2)+padding;

            }
        });
    }
    public void setPicSizeBack(PicSizeBack
                                                   PicSizeBack) {
        this.mPicSizeBack = PicSizeBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and UP map x to a step the same way, and MOVE is ignored. Returning true keeps the
        // gesture coming so that UP arrives. Before the first layout every boundary is 0, so any x
        // above 0 picks BEST. An x of 0 or less, or exactly divide3, picks nothing.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                int xAnction = (int) event.getX();
                if (xAnction > 0 && xAnction < divide1) {
                    setSelectDot(SMALL);
                } else if (xAnction > 0 && xAnction < divide2) {
                    setSelectDot(MID);
                } else if (xAnction > 0 && xAnction < divide3) {
                    setSelectDot(BIG);
                } else if (xAnction > divide3) {
                    setSelectDot(BEST);
                }
                break;
            case MotionEvent.ACTION_UP:
                mSelectTouch = false;
                LogUtils.e("kkm"," mSelectTouch:"+mSelectTouch);
                int xUp = (int) event.getX();
                if (xUp > 0 && xUp < divide1) {
                    setSelectDot(SMALL);
                } else if (xUp > 0 && xUp < divide2) {
                    setSelectDot(MID);
                } else if (xUp > 0 && xUp < divide3) {
                    setSelectDot(BIG);
                } else if (xUp > divide3) {
                    setSelectDot(BEST);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    public void setSelectDot(int state){
        // Asking for the current level again returns early, so the callback does not fire.
        if (mSelectLevel==state){
            return;
        }

        mSelectLevel = state;
        // A state outside 0..3 keeps these SMALL defaults for position and label, but mSelectLevel
        // still stores the given state.
        int x = centerX1;
        TextView tv = level1;
        switch (state) {
            case SMALL:
                x = centerX1;
                tv = level1;
                break;
            case MID:
                x = centerX2;
                tv = level2;
                break;
            case BIG:
                x = centerX3;
                tv = level3;
                break;
            case BEST:
                x = centerX4;
                tv = level4;
                break;
        }

        tv.setTextColor(0xFFFE5B44);
        if (mTvSelect != null){
            mTvSelect.setTextColor(Color.BLACK);
        }

        // The new label moves up by 20 and the previous one returns to 0, so only one label is
        // raised at a time.
        ViewAnimationUtils.translationY(tv,100,-20);
        ViewAnimationUtils.translationY(mTvSelect,100,0);
        mTvSelect = tv;

        // 选中点也动画显示
        ViewAnimationUtils.translationX(selectDot,300 , x - selectDot.getWidth()/2);

        if (mPicSizeBack != null){
            mPicSizeBack.picSizeLevelBack(state);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.e("kkm"," mSelectTouch:true");
            mSelectTouch = true;
        }
        // Passes the marker's event to the frame's base View handling, not to the onTouchEvent
        // override above. mSelectTouch is set here on DOWN and cleared by the frame's UP.
        return super.onTouchEvent(event);
    }

    /**
     * Receives the chosen step, from 0 (SMALL) to 3 (BEST).
     */
    public interface PicSizeBack {
        // 0 1 2 3最小到最大
        void picSizeLevelBack(int level);
    }
}
