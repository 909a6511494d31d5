/*
 * Receives callbacks from the WeChat SDK for sharing and login. onCreate and onNewIntent hand the
 * incoming intent to the IWXAPI, which calls onResp. Share results are posted on RxBus and the
 * activity finishes, while a successful login passes the auth code to a server call through
 * BasicSubscribe. That call reports back through onSuccess or onFault, which show a toast, close
 * the progress dialog and finish the activity.
 */
package com.teltedor.gkscan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.model.rxHolder.RxUserStateHolder;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserInfoCoreModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler, OnSuccessAndFaultListener {
    public final static int HTTPINDEX_WX_LOGIN = 1000;

    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;
    private MaterialDialog mMaterialDialog;
    /**
     * Static, so the last auth code stays readable after this activity finishes.
     */
    public static String code;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just delivered when the activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtils.e("kkm-hhh", "onReq:" + req.transaction + "  " + req.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp  --- " + resp.getType());

        BaseResp authResp = (BaseResp) resp;
        switch (authResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d(TAG, "onResp: 成功 --- " + resp.getType());
                //分享成功
                if (2 == resp.getType()) {
                    if (UserInfoController.getInstance().isLogin()) {
                        LogUtils.e(TAG, "SHARE_WX_FINISHED ");
                        RxBus.singleton().post("wx_share_finish");
                    }
                    finish();
                }
                //登录成功
                else if (resp.getType() == 1) {
                    if (resp != null)
                        code = ((SendAuth.Resp) resp).code;
                    getUserInfo(code);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //分享取消
                if (2 == resp.getType()) {
                    RxBus.singleton().post("wx_share_cancle");
                }
                //登录取消
                else if (resp.getType() == 1) {

                }
                // Every non-success outcome closes the activity; only a cancelled share is
                // announced on RxBus.
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    public void getUserInfo(final String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown before the request starts and stored so the result callbacks
                // can dismiss it; those callbacks depend on this having run.
                MaterialDialog.Builder builder = MaterialDialogUtils.showIndeterminateProgressDialog(WXEntryActivity.this, "正在登录...", true);
                mMaterialDialog = builder.show();
                // The tag HTTPINDEX_WX_LOGIN, this activity as listener and
                // UserInfoCoreModel.class are handed to the subscriber, so the result comes back
                // to onSuccess or onFault here.
                BasicSubscribe.loginWx(code, new OnSuccessAndFaultSub(HTTPINDEX_WX_LOGIN, WXEntryActivity.this, UserInfoCoreModel.class));
            }
        });
    }


    @Override
    public void onSuccess(int tag, Object result) {
        if (result != null) {
            UserInfoCoreModel model = (UserInfoCoreModel) result;
            // Status 1000 is the success value this code checks; only then is the user info stored
            // and the state change posted.
            if (model.getStatus() == 1000) {
                UserInfoController.getInstance().setUserInfo_Tel(model.getResult());
                ToastUtils.showNormal("登录成功");
                RxBus.singleton().post(new RxUserStateHolder(2000));
            } else {
                ToastUtils.showNormal("登录失败：" + model.getMsg());
            }
        } else {
            ToastUtils.showNormal("登录失败，请重试");
        }
        mMaterialDialog.dismiss();
        finish();
    }

    @Override
    public void onFault(int tag, String errorMsg) {
        LogUtils.e("kkm-hhh", "onFault --- " + errorMsg);
        ToastUtils.showNormal("登录失败：" + errorMsg);
        mMaterialDialog.dismiss();
        finish();
    }
}
