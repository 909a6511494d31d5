/*
 * Runs text recognition on one image path behind a loading popup, optionally alongside a splash ad
 * for non-VIP users, and reports the outcome to an OCRBack. startOcr resets the per-run flags,
 * shows the popup, may launch the ad, then calls youtuOcr, whose recognition callback feeds
 * onSuccess or onFault on this object. For a non-VIP user, isSuccess and isAdFinish are shared
 * between the recognition callback and the ad-close callbacks, and whichever of the two arrives
 * last dismisses the popup and calls OCRBack.show. Cancelling the popup only sets isCancle, which
 * stops later results and errors from being forwarded but does not stop the recognition call.
 */
package com.teltedor.gkscan.helper;

import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.teltedor.gkscan.adHelper.AdSwitch;
import com.teltedor.gkscan.bdHelper.bDHelper;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.netNew.entity.OurYoutuResultEntity;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.OcrModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.OurYoutuModel;
import com.teltedor.gkscan.netNew.fileUpload.FileRequestBody;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.activity.SplashAdContainerActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.view.loadPopupWindow.LoadPopupListener;
import com.teltedor.gkscan.view.loadPopupWindow.LoadPopupWindow;
import com.tencent.mm.opensdk.utils.Log;

import retrofit2.Call;
import retrofit2.Response;

public class OcrHelper implements OnSuccessAndFaultListener,LoadPopupListener,SplashAdContainerActivity.AdInterface {
    /**
     * Image path and type of the current run; startOcr overwrites both, and mType is passed
     * through youtuOcr back into onSuccess or onFault as their type argument.
     */
    String mImgpath = "";
    int mType = 0;
    OCRBack mOCRBack = null;
    BaseActivity mActivity = null;
    /**
     * Set by onLoadPopupCancle; while true, onSuccess and onFault do not forward results or errors
     * to mOCRBack. startOcr clears it, so a cancelled run does not affect the next one.
     */
    boolean isCancle = false;
    /**
     * isAdFinish and isSuccess form the completion handshake: recognition success sets isSuccess,
     * an ad close sets isAdFinish, and for a non-VIP user the popup is only closed once both are
     * true.
     */
    private boolean isAdFinish;
    private boolean isSuccess;


    /**
     * Leaves mActivity and mOCRBack null, so the null checks on mOCRBack make results go nowhere.
     */
    public OcrHelper() {}

    public OcrHelper(BaseActivity mActivity, OCRBack ocrBack) {
        this.mActivity = mActivity;
        this.mOCRBack = ocrBack;
    }

    /**
     * Snapshot of the signed-in user's info taken at each startOcr; GoogleOcr reads its token and
     * session id from it.
     */
    private UserInfoCoreEntity mUserInfoCoreEntity;
    public void startOcr(String imgpath,int type){
        isCancle = false;
        isSuccess = false;
        isAdFinish = false;
        mImgpath = imgpath;
        mType = type;
        mUserInfoCoreEntity = UserInfoController.getInstance()
                .getAvailableUserInfo();
        // With a non-null activity a new popup is created on every run, replacing the previous
        // one; the listener is set each time so a cancel reaches this helper.
        if (mLoadPopupWindow == null||mActivity!=null) {
            mLoadPopupWindow = LoadPopupWindow.create(mActivity);
            mLoadPopupWindow.setLoadPopupListener(this);
        }
        mLoadPopupWindow.show();
        mLoadPopupWindow.setProgressTitle("正在识别...");

        // The ad only runs when the ad switch is on and the user is not VIP, and the helper
        // registers itself as the ad screen's AdInterface so its close comes back here.
        if (AdSwitch.isMainShowAd() && !UserInfoController.getInstance().isVip()) {
            SplashAdContainerActivity.launch(mActivity, SplashAdContainerActivity.SplashAdMode.Ocr);
            SplashAdContainerActivity.setAdInterface(this);
            LogUtils.e("1111","ocr help:ad");
        } else {
            // No ad is launched, so there is no ad close to wait for.
            isAdFinish = true;
        }

        // Recognition starts right after the ad launch rather than after the ad closes, which is
        // why completion waits on both flags.
        youtuOcr(mType,mImgpath,retrofitCallback,OcrHelper.this);

    }

    /**
     * Progress callback handed to youtuOcr and BasicSubscribe.ocr; each of its methods is empty,
     * so the onLoading(100,100) calls have no effect.
     */
    FileRequestBody.RetrofitCallback retrofitCallback = new FileRequestBody.RetrofitCallback() {
        @Override
        public void onSuccess(Call call, Response response) {

        }
        @Override
        public void onLoading(long total, long progress) {

        }
        @Override
        public void onFailure(Call call, Throwable t) {

        }
    };



    /**
     * Sends srcPath to bDHelper.textRecognize and forwards the outcome to listener with type
     * unchanged: a GeneralResult goes to onSuccess, an OCRError's message to onFault. Each branch
     * first reports full progress to retrofitCallback.
     */
    public void youtuOcr(final int type, String srcPath, final FileRequestBody.RetrofitCallback retrofitCallback, final OnSuccessAndFaultListener listener){
        bDHelper.textRecognize(srcPath, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                retrofitCallback.onLoading(100,100);
                listener.onSuccess(type,result);
                Log.d("识别结果",result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                retrofitCallback.onLoading(100,100);
                listener.onFault(type,error.getMessage());
                Log.d("识别结果",error.getMessage());
            }
        });

    }

    public void onDestory(){

    }

    /**
     * Alternative recognition path through BasicSubscribe.ocr, authenticated with the token and
     * session id captured by startOcr, so mUserInfoCoreEntity must already be set or this throws.
     */
    private void GoogleOcr(){
        OnSuccessAndFaultSub ocrSub = new OnSuccessAndFaultSub(0,this, OcrModel.class);
        BasicSubscribe.ocr(mUserInfoCoreEntity.getToken(), mUserInfoCoreEntity.getSessionid(), new String[]{mImgpath}, ocrSub,retrofitCallback);
    }



    @Override
    public void onSuccess(final int type, Object data) {
       isSuccess = true;
        if (mOCRBack!=null && !isCancle) {
        if (data != null) {
            // Type 0 treats data as a GeneralResult and hands it to resultGoogle; any other type
            // expects an OurYoutuModel reply and reports failure unless that reply is accepted.
            if (type == 0) {
                GeneralResult result2 = (GeneralResult)data;
                mOCRBack.resultGoogle(result2);
            } else {
                String msg = "识别失败，请稍后重试";
                if (data instanceof OurYoutuModel) {
                    OurYoutuModel result = (OurYoutuModel) data;
                    // Status 1000 with state 1 is the only accepted case: the stored user's OCR
                    // count and VIP flag are updated and saved, and the early return skips the
                    // popup handling below. Otherwise the reply's own message replaces the default
                    // text.
                    if (result.getStatus() == 1000) {
                        OurYoutuResultEntity checkResult = result.getResult();
                        if (checkResult.getState() == 1) {
                            UserInfoCoreEntity userInfoCoreEntity = UserInfoController.getInstance().getAvailableUserInfo();
                            userInfoCoreEntity.setOcrtimes(checkResult.getOcrtimes());
                            userInfoCoreEntity.setIsvip(checkResult.isIsvip());
                            UserInfoController.getInstance().saveUserInfo();
                            return;
                        } else {
                            msg = checkResult.getMessage();
                        }
                    } else {
                        msg = result.getMsg();
                    }
                }
                if (mOCRBack != null) mOCRBack.failed(msg);
            }
        }
        }

        // A non-VIP user may still be watching the ad, so the popup closes and show is called only
        // once both flags are set; if the ad is still open, adClose or onAdClose finishes the run
        // instead.
        if (!UserInfoController.getInstance().isVip()){
            if (mLoadPopupWindow != null){
                LogUtils.e("1111","ocr help: load dismiss");
                if (isSuccess && isAdFinish){
                    if (mLoadPopupWindow != null) mLoadPopupWindow.dismiss();
                    if (mOCRBack != null ) {
                        mOCRBack.show();
                        LogUtils.e("1111","ocr help adclose");
                    }

                }
            }
        } else {
            // VIP users get no ad from startOcr, so the popup is closed right away, and show is
            // skipped only while the popup reports an ad on screen.
            if (mLoadPopupWindow != null){
                mLoadPopupWindow.dismiss();
                LogUtils.e("1111","ocr help: load dismiss");
                if (mLoadPopupWindow.isShowingAd()){
                }else {
                    if (mOCRBack != null ) mOCRBack.show();
                }
            }
        }
    }


    @Override
    public void onFault(int type, String msg) {
        // Errors skip the ad handshake: the popup is dismissed at once, and isSuccess stays false,
        // so a later ad close does not call show.
        if (mOCRBack!=null && !isCancle) mOCRBack.failed(msg);
        if (mLoadPopupWindow!=null) mLoadPopupWindow.dismiss();
    }


    /**
     * Callbacks to the caller: result callbacks come first, show follows once the popup is gone,
     * and failed carries a message string.
     */
    public interface  OCRBack{
        void show();
        void resultGoogle(GeneralResult result);
        void resultYoutu(GeneralResult result);
        void failed(String msg);
    }

    /**
     * Created in startOcr; the callbacks null-check it before dismissing.
     */
    LoadPopupWindow mLoadPopupWindow;
    @Override
    public void onLoadPopupCancle() {
        // Cancel only flags the run and closes the popup; later results and errors are then
        // filtered out by isCancle.
        isCancle = true;
       if (mLoadPopupWindow != null)  mLoadPopupWindow.dismiss();
    }

    @Override
    public void onAdClose() {
        // Resetting both flags after finishing means a repeated close call finds isSuccess false
        // and does nothing.
        isAdFinish = true;
        if (isSuccess && isAdFinish){
            if (mLoadPopupWindow != null) mLoadPopupWindow.dismiss();
            if (mOCRBack != null ) {
                mOCRBack.show();
                LogUtils.e("1111","ocr help adclose");
            }
            isAdFinish = false;
            isSuccess = false;
        }
    }

    @Override
    public void adClose() {
        // Same handshake as onAdClose, reached through the ad screen's interface; whichever close
        // callback fires first after success finishes the run.
        isAdFinish = true;
        if (isSuccess && isAdFinish){
            if (mLoadPopupWindow != null) mLoadPopupWindow.dismiss();
            if (mOCRBack != null ) {
                mOCRBack.show();
                LogUtils.e("1111","ocr help adclose");
            }
            isAdFinish = false;
            isSuccess = false;
        }
    }
}
