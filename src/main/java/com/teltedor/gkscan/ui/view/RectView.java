/*
 * Frames the camera crop area: it inflates a layout holding a centred crop rectangle and a tip
 * image, and adds it as its only child. setMode sizes the rectangle for a document type and
 * chooses the front and back tip images, which setFront and setBack then show with a
 * zoom-and-fade. getRectF reports the rectangle's bounds as fractions of the inflated root's size.
 * show and hide animate the whole view. onDetachedFromWindow nulls the inner view references, and
 * of the methods here only rotateTips checks for that.
 */
package com.teltedor.gkscan.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;

/**
 * 相机裁剪区域
 */

public class RectView extends FrameLayout {

    /**
     * Mode values for setMode. Only IDCard and DriverLicense get their own back-side tip image;
     * every other mode falls to the default branch of the second switch there.
     */
    public final static int IDCard = 1000;                     // 身份证
    public final static int Card = 1001;                       // 银行卡
    public final static int DriverLicense = 1002;              // 行驶证
    public final static int BusinessLicence = 1003; // 营业执照
    public final static int Sign = 1004; // 签名

    private Context mContext;
    private View mView;
    private LayoutInflater mLayoutInflater;
    private View mRectView;
    private GKImageView mIvMidInfo;
    private int mRotate;

    public RectView(Context context) {
        this(context, null);
    }

    public RectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Inflating with a null parent drops the XML root's layout attributes, so the root gets
        // FrameLayout's default params from addView.
        mView = mLayoutInflater.inflate(R.layout.view_camera_rect, null);
        addView(mView);

        // Must run after inflation because it looks up children inside mView.
        initView();
    }

    /**
     * 隐藏照片提示图
     */
    public void hideMidTip() {
        if (mIvMidInfo.getVisibility() == GONE) return;
        mIvMidInfo.setVisibility(GONE);
    }

    /**
     * 显示照片提示图
     */
    public void showMidTip() {
        if (mIvMidInfo.getVisibility() == VISIBLE) return;
        mIvMidInfo.setVisibility(VISIBLE);
    }

    /**
     * 显示RectView
     */
    public void show() {
        setFront();
        setVisibility(VISIBLE);
        setAlpha(1);
        ViewAnimationUtils.alpha(this, 200, 0, 1);
        ViewAnimationUtils.scale(this, 200, 0.5f, 1);
    }

    /**
     * 隐藏RectView
     */
    public void hide() {
        // GONE is set only when the fade ends, so isShow still returns true while the view is
        // fading out.
        ViewAnimationUtils.alpha(this, 200, 1, 0, new ViewAnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        });
    }

    private void initView() {
        mRectView = mView.findViewById(R.id.layout_cameratype_rect);
        mIvMidInfo = mView.findViewById(R.id.layout_cameratype_rect_midinfo);
    }

    /**
     * -1 means no image chosen. setFront and setBack then fall back to card_tip_take, which is the
     * case until setMode is first called.
     */
    private int resFront = -1;                  // 正面图片
    private int resBack = -1;                   // 反面图片

    /**
     * 设置正面
     */
    public void setFront() {
        // The tip shrinks from four times its size to normal while it fades in, and only then is
        // the image swapped.
        ViewAnimationUtils.scale(mIvMidInfo, 200, 4, 1f);
        ViewAnimationUtils.alpha(mIvMidInfo, 200, 0, 1f);
        if (resFront != -1) {
            mIvMidInfo.setImageResource(resFront);
        } else {
            mIvMidInfo.setImageResource(R.mipmap.card_tip_take);
        }
    }

    /**
     * 设置反面
     */
    public void setBack() {
        ViewAnimationUtils.scale(mIvMidInfo, 200, 4, 1f);
        ViewAnimationUtils.alpha(mIvMidInfo, 200, 0, 1f);
        // After setMode with any mode other than IDCard or DriverLicense, resBack is -1, so the
        // back side shows the generic image.
        if (resBack != -1) {
            mIvMidInfo.setImageResource(resBack);
        } else {
            mIvMidInfo.setImageResource(R.mipmap.card_tip_take);
        }
    }

    /**
     * 返回裁剪RectF
     * <p>0.0-1.0</p>
     *
     * @return RectF
     */
    public RectF getRectF() {
        // This relies on the rectangle being centred, which setMode enforces with
        // CENTER_IN_PARENT. Example: root 1000 wide and rect 600 wide give left = 400/2/1000 = 0.2
        // and right = (1000-200)/1000 = 0.8. The integer halving in right truncates an odd gap:
        // 1001 and 600 give right = 801/1001. Before layout all widths are 0, and the float 0/0
        // yields NaN.
        RectF r = new RectF();
        int ww = mView.getWidth();
        int hh = mView.getHeight();
        int rw = mRectView.getWidth();
        int rh = mRectView.getHeight();

        r.left = (ww - rw) * 1f / 2 / ww;
        r.top = (hh - rh) * 1f / 2 / hh;
        r.right = ((ww - ((ww - rw) / 2)) * 1f) / ww;
        r.bottom = ((hh - ((hh - rh) / 2)) * 1f) / hh;

        return r;
    }


    /**
     * 旋转提示图片方向
     *
     * @param i
     */
    public void rotateTips(int i) {
        if (mIvMidInfo != null)
            ViewAnimationUtils.rotation(mIvMidInfo, 0, 0, i);
    }

    /**
     * 是否显示在界面
     *
     * @return
     */
    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * 设置显示类型
     *
     * @param mode {@link #IDCard} \ {@link #Card} \ {@link #DriverLicense}
     */
    public void setMode(int mode) {
        // The defaults equal the IDCard size, so a mode matching no case keeps the ID-card
        // rectangle.
        int w = Utils.dip2px(256);
        int h = Utils.dip2px(406);
        switch (mode) {
            case IDCard: {
                w = Utils.dip2px(256);
                h = Utils.dip2px(406);
                break;
            }
            case Card: {
                w = Utils.dip2px(246);
                h = Utils.dip2px(406);
                break;
            }
            case Sign: {
                w = Utils.dip2px(200);
                h = Utils.dip2px(150);
                break;
            }
            case DriverLicense: {
                w = Utils.dip2px(280);
                // The height follows from the width divided by a ratio constant, so the rectangle
                // keeps that aspect ratio on any screen density.
                h = (int) (w / Constants.RATE_DriverLicense);
                break;
            }
            case BusinessLicence: {
                w = Utils.dip2px(288);
                h = (int) (w / Constants.RATE_Bizlicense);
                break;
            }
        }


        // The cast requires the rectangle's parent in the layout to be a RelativeLayout. Re-adding
        // CENTER_IN_PARENT keeps the centring that getRectF assumes.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRectView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            layoutParams.width = w;
            layoutParams.height = h;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        mRectView.setLayoutParams(layoutParams);

        // Java matches case labels regardless of order, so DriverLicense still reaches its own
        // case even though default is written before it.
        switch (mode) {
            case IDCard: {
                resFront = R.mipmap.card_tip_front;
                resBack = R.mipmap.card_tip_back;

                break;
            }
            default: {
                resFront = R.mipmap.card_tip_take;
                resBack = -1;
                break;
            }
            case DriverLicense: {
                resFront = R.mipmap.card_tip_zhuye;
                resBack = R.mipmap.card_tip_fuye;
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // These references are released when the view is detached.
        mContext = null;
        mView = null;
        mRectView = null;
        mIvMidInfo = null;
        mLayoutInflater = null;
    }
}
