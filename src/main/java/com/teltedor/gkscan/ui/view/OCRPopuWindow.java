/*
 * Shows a full-screen dimmed popup that uploads an image for recognition and displays progress,
 * then a scanning state, until the outcome arrives. ocr() calls OcrHelper.youtuOcr with a fixed
 * type 7 and the current image path. It uses an anonymous callback only for upload progress and
 * this class as the listener for the outcome. onSuccess and onFault forward to OCRBack unless
 * cancel was pressed, then dismiss. dismiss resets the progress views, so the same window can run
 * again after setImgpath and ocr(). onDestroy releases the activity, views and callback, after
 * which dismiss and progress updates do nothing.
 */
package com.teltedor.gkscan.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ocr.sdk.model.GeneralResult;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.OcrHelper;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.fileUpload.FileRequestBody;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;

import retrofit2.Call;
import retrofit2.Response;

public class OCRPopuWindow extends PopupWindow implements View.OnClickListener, OnSuccessAndFaultListener {
    public static final int REQUEST_OCR = 1000;
    private Activity mActivity;

    private TextView mTvMidContent;

    private View mBtnCancle;

    private View mLayoutUpload;

    private TextView mTvRate;

    private GKImageView mIvRate;

    private int mMaxWidth;

    private View mLayoutScan;

    private GKImageView mScanLine;

    Handler mHandler = new Handler();
    private View mView;
    private String mImgpath = "";
    private View mLoaddingParent;
    private UserInfoCoreEntity mUserInfoCoreEntity;
    private boolean isCancle = false;
    private OCRBack mOCRBack;

    /**
     * The constructor starts recognition itself, after the views it updates have been looked up.
     */
    public OCRPopuWindow(Activity activity, OCRBack ocrBack, String imgpath) {
        super(activity);
        mActivity = activity;
        mImgpath = imgpath;
        mOCRBack = ocrBack;
        mUserInfoCoreEntity = UserInfoController.getInstance().getAvailableUserInfo();
        mView = View.inflate(mActivity, R.layout.popu_ocr, null);
        setContentView(mView);
        initWindow();
        initView();
        ocr();
    }

    /**
     * If the activity is null or finishing, nothing is shown, though the constructor has already
     * started recognition. When parent has no window token yet, showing waits for it to attach,
     * and the listener removes itself only after a successful show.
     */
    public static OCRPopuWindow showAtLocation(Activity activity, String imgPath, View parent, OCRBack ocrBack) {
        OCRPopuWindow window =  new OCRPopuWindow(activity, ocrBack, imgPath);
        if (activity != null && !activity.isFinishing()) {
            //parent 还未附加到窗口时，等附加后再显示
            IBinder windowToken = parent.getWindowToken();
            if (windowToken != null) {
                window.showAtLocation(parent, Gravity.CENTER, 0, 0);
            } else {
                parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        if (v.getWindowToken() != null) {
                            window.showAtLocation(parent, Gravity.CENTER, 0, 0);
                            v.removeOnAttachStateChangeListener(this);//移除监听，防止内存泄漏。
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {

                    }
                });
            }
        }

        return window;
    }

    /**
     * Shows the window centered over parent, for a window that the caller keeps and reuses.
     */
    public void showAtLocation(View parent) {
        showAtLocation(parent, Gravity.CENTER,  0, 0);
    }

    /**
     * Takes effect only on the next ocr() call.
     */
    public void setImgpath(String imgpath) {
        mImgpath = imgpath;
    }



    public void ocr() {
        // Clearing the cancel flag lets a window that was cancelled earlier deliver results again
        // on a new run.
        isCancle = false;
        mMaxWidth = Utils.dip2px(190);
        new OcrHelper().youtuOcr(7, mImgpath, new FileRequestBody.RetrofitCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }

            @Override
            public void onLoading(final long total, final long progress) {
                // After onDestroy the window is gone, so the progress has nowhere to show.
                if (mActivity == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // progress * 100 is computed in long before dividing, so 300 of 1000 gives
                        // 30 rather than 0.
                        int rate = (int) (progress * 100 / total);
                        mTvRate.setText(rate + "%");

                        // This is also long arithmetic: with mMaxWidth 380 and 500 of 1000, the
                        // bar becomes 190 pixels wide.
                        int rateToWidth = (int) (mMaxWidth * progress / total);

                        RelativeLayout.LayoutParams iv_layoutparams = (RelativeLayout.LayoutParams) mIvRate.getLayoutParams();

                        if (iv_layoutparams == null) {
                            iv_layoutparams = new RelativeLayout.LayoutParams(rateToWidth, -1);
                        }
                        iv_layoutparams.width = rateToWidth;

                        mIvRate.setLayoutParams(iv_layoutparams);

                        // Completion is read back from the label, so the switch to scanning
                        // happens only at exactly 100%; 999 of 1000 still shows 99%.
                        String loadRate = mTvRate.getText().toString();

                        if (loadRate.equals("100%")) {
                            mLayoutUpload.setVisibility(View.GONE);
                            mLayoutScan.setVisibility(View.VISIBLE);
                            mTvMidContent.setText(getContentView().getContext().getString(R.string.ocring));
                            ViewAnimationUtils.floatAnim(mScanLine, 0);
                        }
                    }
                });

            }
        }, this);
    }

    private void initView() {
        mBtnCancle = mView.findViewById(R.id.tv_ocrpopu_cancle);
        mBtnCancle.setOnClickListener(this);
        mTvMidContent = (TextView) mView.findViewById(R.id.tv_ocrpopu_midcontent);
        mLayoutUpload = mView.findViewById(R.id.layout_ocrpopu_uploadding);
        mTvRate = (TextView) mView.findViewById(R.id.tv_ocrpopu_loading_per);
        mIvRate = (GKImageView) mView.findViewById(R.id.iv_cropact_loading_front);
        mLoaddingParent = mView.findViewById(R.id.layout_cropact_uploadding);
        mLayoutScan = mView.findViewById(R.id.layout_ocrpopu_scanning);
        mScanLine = (GKImageView) mView.findViewById(R.id.iv_ocrpopu_sacnline);
    }

    private void initWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 全屏宽度;setHeight同理。
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        setAnimationStyle(R.style.anim_popu_copyormove);//动画
        setBackgroundDrawable(new ColorDrawable(0xb0000000));//背景
    }


    /**
     * 识别成功
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        // result is cast without a check, so the helper must deliver a GeneralResult. The window
        // is dismissed even after a cancel, which resets the progress views.
        if (mOCRBack != null && !isCancle) {
            mOCRBack.result((GeneralResult) result);
        }
        dismiss();
    }

    /**
     * This follows the same pattern as onSuccess: the message is forwarded unless cancelled, and
     * then the window is dismissed and reset.
     */
    @Override
    public void onFault(int requestCode, String errorMsg) {
        if (mOCRBack != null && !isCancle) {
            mOCRBack.failed(errorMsg);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ocrpopu_cancle) {
            // Setting the flag before dismiss stops onSuccess and onFault from calling OCRBack for
            // this run.
            isCancle = true;
            dismiss();
        }
    }

    /**
     * dismiss happens first, while mActivity is still set, because dismiss and onLoading both do
     * nothing once mActivity is null.
     */
    public void onDestroy() {
        if (mActivity != null && !mActivity.isFinishing()) {
            dismiss();
        }
        mHandler = null;
        mUserInfoCoreEntity = null;
        ViewNullUtils.nullView(mLoaddingParent);
        ViewNullUtils.nullView(mScanLine);
        ViewNullUtils.nullView(mTvMidContent);

        mActivity = null;
        ViewNullUtils.nullView(mView);
        ViewNullUtils.nullView(mLayoutUpload);
        ViewNullUtils.nullView(mTvRate);
        ViewNullUtils.nullView(mBtnCancle);
        ViewNullUtils.nullView(mLayoutScan);
        mOCRBack =null;
    }

    /**
     * This only acts while the activity is alive. After hiding, the label goes back to 0%, the bar
     * to zero width, and the upload layout replaces the scanning one, so a new ocr() starts from
     * the initial state. Any exception in this is caught and ignored.
     */
    @Override
    public void dismiss() {
        try {
            if (mActivity != null && !mActivity.isFinishing()) {
                super.dismiss();
                mTvRate.setText("0%");

                RelativeLayout.LayoutParams iv_layoutparams = (RelativeLayout.LayoutParams) mIvRate.getLayoutParams();

                if (iv_layoutparams == null) {
                    iv_layoutparams = new RelativeLayout.LayoutParams(0, -1);
                }
                iv_layoutparams.width = 0;

                mIvRate.setLayoutParams(iv_layoutparams);

                mLayoutUpload.setVisibility(View.VISIBLE);
                mLayoutScan.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    public interface OCRBack {
        void result(GeneralResult result);
        void failed(String msg);
    }
}
