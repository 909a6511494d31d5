/*
 * A clickable tile that holds a logo, a loading image and a title. Its look comes from the
 * OperateItemView XML attributes. The constructor inflates and binds the children before it reads
 * any attributes, because the attribute handling writes straight into those children.
 * setAnotherState swaps the logo image, and showLoading hides the logo behind a spinning loading
 * image until loadFinish brings it back. Clicks on the inner container reach the
 * setOnClickListener listener with the tile as the source. Detaching from the window tears down
 * the children, the listener and the animator.
 */
package com.teltedor.gkscan.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;

public class OperateItemView extends RelativeLayout {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private AttributeSet mAttrs;
    private View mView;
    private LinearLayout mContainerLayout;
    private GKImageView mIvLoading;
    private GKImageView mIvLogo;
    private TextView mTvTitle;
    private OnClickListener mOnClickListener;
    /**
     * Created by the first showLoading and reused by later calls, so every loading cycle shares
     * one endless rotation.
     */
    private ObjectAnimator mAnimator;

    public OperateItemView(Context context) {
        this(context, null);
    }

    public OperateItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mAttrs = attrs;
        // initView must run first, because initAttr uses mTvTitle, mIvLogo and mContainerLayout
        // and would throw if they were still unbound.
        this.initView();
        this.initAttr();
    }

    private void initAttr() {
        // Attributes are read by position in the styleable array, so each index below must match
        // the attribute order declared for OperateItemView.
        TypedArray ta = mContext.obtainStyledAttributes(mAttrs, R.styleable.OperateItemView);

        // 标题显示情况
        boolean isShowTitle = ta.getBoolean(3,true);
        if (isShowTitle){
            mTvTitle.setVisibility(View.VISIBLE);
        }else {
            mTvTitle.setVisibility(View.GONE);
        }

        // logo 图片显示情况
        boolean isShowLogo = ta.getBoolean(2,true);
        if (isShowLogo){
            mIvLogo.setVisibility(View.VISIBLE);
        }else {
            mIvLogo.setVisibility(View.GONE);
        }

        // 自定义背景颜色
        int colorBackground = ta.getColor(0,-1);
        if (colorBackground != -1){
            mContainerLayout.setBackgroundColor(colorBackground);
        }
        // 自定义背景图片，设置后覆盖背景颜色
        Drawable drawableBackground = ta.getDrawable(1);
        if (drawableBackground != null){
            mContainerLayout.setBackground(drawableBackground);
        }
        // 设置炫耀像点击涟漪效果
        setBackgroundResource(R.drawable.click_bg_titlecolor);

        // 自定logo 图标
        mLogoRes = ta.getResourceId(4,-1);
        if (mLogoRes != -1){
            mIvLogo.setImageResource(mLogoRes);
        }

        mLogoStateRes = ta.getResourceId(7,-1);

        float logoWidth = ta.getDimension(6, -1);
        float logoHeight = ta.getDimension(5, -1);
        // The cast requires the logo's layout parent to be a RelativeLayout. A new wrap-content
        // params object is used only if none is attached yet.
        RelativeLayout.LayoutParams ivParam = (LayoutParams) mIvLogo.getLayoutParams();
        if (ivParam == null){
            ivParam =  new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // Both sizes are always written. If an attribute is missing, its default -1 lands here,
        // and LayoutParams reads -1 as MATCH_PARENT. A 24.6px dimension becomes 24 after the cast.
        ivParam.width = (int) logoWidth;
        ivParam.height = (int) logoHeight;
        mIvLogo.setLayoutParams(ivParam);

        // 设置字符标题
        String tvTitle = ta.getString(8);
        mTvTitle.setText(tvTitle);
        // Read as an integer and passed to setTextSize(float), which treats it as scaled pixels.
        // -1 keeps the layout's size.
        float textSize = ta.getInteger(10, -1);
        if (textSize != -1){
            mTvTitle.setTextSize(textSize);
        }
        int textColor = ta.getColor(9,0xFF000000);
        mTvTitle.setTextColor(textColor);

        ta.recycle();
    }

    private boolean isAnotherState = false;
    private int mLogoRes = -1;
    private int mLogoStateRes = -1;
    public boolean isAnotherState() {
        return isAnotherState;
    }

    /**
     * Switches between the two resource ids captured in initAttr. The logo's visibility is left
     * unchanged.
     */
    public void setAnotherState(boolean anotherState) {
        isAnotherState = anotherState;
        if (isAnotherState){
            mIvLogo.setImageResource(mLogoStateRes);
        }else {
            mIvLogo.setImageResource(mLogoRes);
        }
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(mContext);
        mView = mLayoutInflater.inflate(R.layout.view_operateitem, this, false);
        this.addView(mView);

        // 可以点击
        setClickable(true);

        mContainerLayout = (LinearLayout) mView.findViewById(R.id
                .layout_operateitemview);
        // The container consumes clicks itself, so its listener below has to pass them on to
        // mOnClickListener.
        mContainerLayout.setClickable(true);
        mContainerLayout.setFocusable(true);

        mIvLoading = (GKImageView) mView.findViewById(R.id.iv_operateitemview_loading);
        mIvLogo = (GKImageView) mView.findViewById(R.id.iv_operateitemview_logo);
        mTvTitle = (TextView) mView.findViewById(R.id.tv_operateitemview_title);

        // 点击事件
        mContainerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null){
                    // Passing OperateItemView.this instead of v means callers see the tile, not
                    // the inner container, as the clicked view.
                    mOnClickListener.onClick(OperateItemView.this);
                }
            }
        });

    }

    /**显示加载图标*/
    public void showLoading(){
        if (mView != null) {
            if (mIvLogo == null) {
                mIvLogo = (GKImageView) mView.findViewById(R.id
                        .iv_operateitemview_logo);
            }

            if (mIvLoading == null) {
                mIvLoading = (GKImageView) mView.findViewById(R.id
                        .iv_operateitemview_loading);
            }
        }

        if (mIvLoading == null ||
                mIvLogo == null) {
            return;
        }

        mIvLoading.setVisibility(VISIBLE);
        mIvLogo.setVisibility(GONE);

        if (mAnimator == null){
            // Rotates the loading image from 0 to 360 degrees, restarting forever at constant
            // speed until loadFinish or detach stops it.
            mAnimator = ViewAnimationUtils.rotation(mIvLoading, 1300, 0, 360);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mAnimator.setInterpolator(new LinearInterpolator()); // 设置动画匀速播放
        }
        mAnimator.start();

    }

    /**加载完成结束动画*/
    public void loadFinish(){
        if (mView != null) {
            if (mIvLogo == null) {
                mIvLogo = (GKImageView) mView.findViewById(R.id
                        .iv_operateitemview_logo);
            }

            if (mIvLoading == null) {
                mIvLoading = (GKImageView) mView.findViewById(R.id
                        .iv_operateitemview_loading);
            }
        }

        if (mIvLoading == null ||
                mIvLogo == null) {
            return;
        }

        mIvLoading.setVisibility(GONE);
        mIvLogo.setVisibility(VISIBLE);

        if (mAnimator != null){
            mAnimator.end();
        }
    }

    // =============================Getter

    public LinearLayout getContainerLayout() {
        return mContainerLayout;
    }

    public GKImageView getIvLogo() {
        return mIvLogo;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Registered both on this view and through the container relay, so a tap anywhere on the
        // tile reaches the same listener.
        super.setOnClickListener(l);
        mOnClickListener = l;
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewNullUtils.nullView(this);
        ViewNullUtils.nullView(mView);

        ViewNullUtils.nullView(mContainerLayout);
        ViewNullUtils.nullView(mIvLoading);
        ViewNullUtils.nullView(mIvLogo);
        ViewNullUtils.nullView(mTvTitle);

        setOnClickListener(null);
        setClickable(false);
        removeAllViews();

        mLayoutInflater = null;
        mContext = null;
        mAttrs = null;
        mView = null;
        if (mContainerLayout != null) {
            mContainerLayout.setFocusable(false);
            mContainerLayout.setClickable(false);
            mContainerLayout = null;
        }
        mIvLogo = null;
        mTvTitle = null;
        mOnClickListener = null;

        if (mAnimator != null){
            mAnimator.cancel();
            mAnimator.end();
            mAnimator.removeAllListeners();

            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
