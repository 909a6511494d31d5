/*
 * Shows a full-screen dimmed popup that starts card recognition as soon as it is constructed,
 * passing the card type and image path to OcrHelper.youtuOcr. Two listeners are handed over. A
 * progress callback updates the percentage text and bar width, then switches to the scanning
 * layout when the upload completes. This class, as OnSuccessAndFaultListener, forwards the outcome
 * to OCRCardBack. The cancel button sets isCancle and dismisses, after which the callbacks return
 * before reaching OCRCardBack. The window never dismisses itself on a result.
 */
package com.teltedor.gkscan.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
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
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NormalCardItemEntity;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OCRCardPopuWindow extends PopupWindow implements View.OnClickListener,OnSuccessAndFaultListener {
    public static final int HttpCode_idcard = 1001;

    public static final int HttpCode_Blz = 1002;

    public static final int HttpCode_Driver = 1003;

    public static final int HttpCode_NameCard = 1004;

    public static final int HttpCode_HouseCard = 1005;
    public static final int HttpCode_Passport = 1005;

    private TextView mTvMidContent;

    private View mBtnCancle;

    private Context mContext;

    private View mLayoutUpload;

    private TextView mTvRate;

    private GKImageView mIvRate;

    private int mMaxWidth;

    private View mLayoutScan;

    private GKImageView mScanLine;

    Handler mHandler = new Handler();
    private View mView;
    private String mPath;
    private View mLoaddingParent;
    private UserInfoCoreEntity mUserInfoCoreEntity;
    private boolean isCancle = false;
    private OCRCardBack mOCRCardBack;
    private int mCardType;
    /**
     * Fields are assigned and views looked up before ocr() runs, because the request reads
     * mCardType and mPath and the progress callback writes to the views. For card type 1 the
     * id-card counter and list start fresh.
     */
    public OCRCardPopuWindow(Context context, OCRCardBack ocrCardBack, int cardType, String pathOrBason) {
        super(context);
        mContext = context;
        mOCRCardBack = ocrCardBack;
        this.mPath = pathOrBason;
        this.mCardType = cardType;
        if(mCardType == 1){
            idCardBack = 0;
            idCardList = new ArrayList<>();
        }

        mUserInfoCoreEntity = UserInfoController.getInstance().getAvailableUserInfo();
        mView = View.inflate(mContext, R.layout.popu_ocr, null);
        setContentView(mView);
        initWindow();
        initView();
        //打开就要开始识别
        ocr();
    }

    /**
     * The constructor already starts recognition, so the request is in flight before the window is
     * shown centered over parent.
     */
    public static OCRCardPopuWindow showAtLocation(Context context, int cardtype, String imgPath, View parent, OCRCardBack ocrCardBack) {
        OCRCardPopuWindow window =  new OCRCardPopuWindow(context, ocrCardBack, cardtype, imgPath);
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return window;
    }

    int idCardBack = 0;
    List<NormalCardItemEntity> idCardList;
    /**
     * mMaxWidth is set before the request so that progress updates can scale the bar against it.
     */
    public void ocr() {
        mMaxWidth = Utils.dip2px(190);
        new OcrHelper().youtuOcr(mCardType, mPath, mRetrofitCallback, this);
    }

    /**
     * Upload callbacks: success does nothing here, failure forwards the throwable's message unless
     * cancelled, and loading drives the progress views.
     */
    FileRequestBody.RetrofitCallback mRetrofitCallback = new FileRequestBody.RetrofitCallback() {
        @Override
        public void onSuccess(Call call, Response response) {
            if(isCancle)return;
        }

        @Override
        public void onFailure(Call call, Throwable e) {
            if (mOCRCardBack != null) {
                if(isCancle)return;
                mOCRCardBack.failed(e.getMessage());
            }
        }

        @Override
        public void onLoading(long total, long progress) {
            // Returns early once cancelled. The cast below requires mContext to be an Activity so
            // that view updates can run on its UI thread.
            if(isCancle)return;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because cancel can happen between posting the runnable and
                    // running it.
                    if(isCancle)return;

                    // Float division keeps the fraction: 512 of 1024 gives 0.5, shown as 50% and
                    // as a bar half of mMaxWidth wide.
                    float rateAll = progress * 1.0F / total;
                    mTvRate.setText((int) (rateAll * 100) + "%");

                    int rateToWidth = (int) (mMaxWidth * rateAll);

                    RelativeLayout.LayoutParams iv_layoutparams = (RelativeLayout.LayoutParams) mIvRate.getLayoutParams();

                    // -1 is MATCH_PARENT, so a newly made params object fills the height.
                    if (iv_layoutparams == null) {
                        iv_layoutparams = new RelativeLayout.LayoutParams(rateToWidth, -1);
                    }
                    iv_layoutparams.width = rateToWidth;

                    mIvRate.setLayoutParams(iv_layoutparams);

                    // Once the upload completes, the upload layout is swapped for the scanning
                    // layout and the scan line animation starts.
                    if (progress == total) {
                        mLayoutUpload.setVisibility(View.GONE);
                        mLayoutScan.setVisibility(View.VISIBLE);
                        mTvMidContent.setText(mContext.getString(R.string.ocring));
                        ViewAnimationUtils.floatAnim(mScanLine, 0);
                    }
                }
            });

        }
    };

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
        // Not focusable, so the popup does not take key focus.
        setFocusable(false);
        setAnimationStyle(R.style.anim_popu_copyormove);//动画
        setBackgroundDrawable(new ColorDrawable(0xb0000000));//背景
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ocrpopu_cancle) {
            // The flag makes every later callback return before reaching OCRCardBack; nothing here
            // stops the request itself.
            isCancle = true;
            dismiss();
        }
    }


    /**
     * requestCode is ignored. A GeneralResult is passed to result, while anything else, including
     * null, is reported through failed with a fixed message. The window is not dismissed here.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        if(result instanceof GeneralResult){
            GeneralResult generalResult = (GeneralResult)result;
            LogUtils.e("ourYoutuModel","ourYoutuModel --- " + generalResult);

            if (mOCRCardBack != null) {
                if(isCancle)return;
                mOCRCardBack.result(generalResult);
            }
        }else{

            if (mOCRCardBack != null) {
                if(isCancle)return;
                mOCRCardBack.failed("识别失败，请稍后重试");
            }
        }
    }

    @Override
    public void onFault(int requestCode, String errorMsg) {
        if (mOCRCardBack != null && !isCancle) {
            mOCRCardBack.failed(errorMsg);
        }
    }


    public interface OCRCardBack {
        void result(GeneralResult result);
        void failed(String msg);
    }
}
