/*
 * Runs a login screen that offers phone-and-password, WeChat and QQ sign-in, and blocks every one
 * of them until the agreement checkbox is ticked. Text edits keep mAccount, mPwd and mInputFinish
 * current, and the login button checks them, makes sure device info exists (asking for phone-state
 * permission through EasyPermissions if not), and then sends an encrypted-password request. Server
 * replies come back through onSuccess or onFault and are told apart by request code. QQ sign-in
 * goes through the Tencent SDK, whose result reaches loginListener by way of onActivityResult, and
 * initOpenidAndToken then sends the openid and token to the server. After a login succeeds,
 * UserInfoController stores the user, RxBus posts announce the change, and a VIP held under the
 * device keychain may be moved to the new account.
 */
package com.teltedor.gkscan.ui.activity.leftDrawer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.adtoutiaolibrary.ReturnInterfaceAdHelper;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.model.rxHolder.RxUserStateHolder;
import com.teltedor.gkscan.netNew.entity.EstatetransferEntity;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.EstatetransferModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserInfoCoreModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.activity.MainActivity;
import com.teltedor.gkscan.ui.activity.TextShowActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.InputEditView;
import com.teltedor.gkscan.ui.view.LoadingSuccessFailedDialog;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.utils.ClickSpeedUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.EncryptUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.PackageAndDeviceUtils;
import com.teltedor.gkscan.utils.StringUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click listener, text watcher, permission callback and network listener, so
 * onClick, onTextChanged, the EasyPermissions callbacks, onSuccess and onFault all share the
 * fields declared here.
 */
public class LoginActivity extends BaseActivity
        implements View.OnClickListener, TextWatcher, LoadingSuccessFailedDialog.PromptEnd,
        EasyPermissions.PermissionCallbacks, OnSuccessAndFaultListener {

    public static final String TAG = "LoginActivity";
    /**
     * Request code handed to EasyPermissions when asking for READ_PHONE_STATE from login().
     */
    public static final int Permissions_Code = 10000;
    public static final int RequestCode_Login = 1000;
    public static final int RequestCode_Estatetransfer = 1001;
    /**
     * The three request codes tag network calls so that onSuccess and onFault can tell which reply
     * arrived; RequestCode_Login is also offset by +1 (success) and +2 (failure) when passed to
     * showDialogWithState.
     */
    public static final int HTTPINDEX_QQ_LOGIN = 1003;

    private InputEditView mIevAccount, mIevPwd;
    private View mBtnLogin, mBtnForget;
    private View mVWxLogin, mVQqLogin;
    /**
     * Set on every keystroke by onTextChanged; login() reads them only when mInputFinish is true,
     * meaning both fields hold non-blank text.
     */
    private String mAccount = "", mPwd = "";
    private boolean mInputFinish = false;
    public static final int MSG_SHOW_InputMethod = 1002;
    private String[] mPermissions;
    /**
     * Opens this screen from any activity with no extras.
     */
    public static void startLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    private Disposable mLoginDisposable;
    private InputMethodManager mInputMethodManager;
    private TelephonyManager mTelephonyManager;
    /**
     * MSG_SHOW_InputMethod is queued on this handler 300 ms after onCreate and removed in
     * onDestroy; handleMessage passes each message to the superclass.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTopTitleViewHeight(findViewById(R.id.v_login_top));

        // Only READ_PHONE_STATE is requested, because getDeviceInfo reads the line number through
        // TelephonyManager.
        mPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};

        initView();
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_InputMethod, 300);
        // Stays subscribed for the whole life of the screen and is disposed in onDestroy. When a
        // user-state holder of type 2000 arrives, it re-posts type 1000 and a "Refresh_UserInfo"
        // string and then closes the screen.
        mLoginDisposable = RxBus.singleton().toObservable(RxUserStateHolder.class).subscribe(new Consumer<RxUserStateHolder>() {
            @Override
            public void accept(RxUserStateHolder rxUserStateHolder) throws Exception {
                if (rxUserStateHolder.type == 2000) {
                    RxBus.singleton().post(new RxUserStateHolder(1000));
                    RxBus.singleton().post("Refresh_UserInfo");
                    finish();
                }
            }
        });
    }

    private void initView() {
        findViewById(R.id.iv_login_back).setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        mIevAccount = findViewById(R.id.iev_login_account);
        mIevAccount.setHintText(getString(R.string.inout_tel));
        // Prefills the account with the phone number that onSuccess saved under "usually_tel"
        // after the last good phone login; focus then moves to the password field so the user
        // types only the password.
        String tel = (String) SharedPreferencesHelper.getInstance().get("usually_tel", "");
        mIevAccount.setText(tel);
        mIevPwd = findViewById(R.id.iev_login_pwd);
        mIevPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).setHintText(getString(R.string.login_inout_pwd));
        mIevAccount.setTextWatcher(this);
        mIevPwd.setTextWatcher(this);
        if (!TextUtils.isEmpty(tel)) {
            mIevPwd.requestTheFocus();
        }

        mBtnLogin = findViewById(R.id.tv_login_login);
        mBtnLogin.setOnClickListener(this);
        mBtnForget = findViewById(R.id.tv_login_forgetpwd);
        mBtnForget.setOnClickListener(this);
        mVWxLogin = findViewById(R.id.layout_login_wx);
        mVWxLogin.setOnClickListener(this);
        mVQqLogin = findViewById(R.id.layout_login_qq);
        mVQqLogin.setOnClickListener(this);
        //隐私、协议
        checkiv = findViewById(R.id.login_check_box);
        checkiv.setOnClickListener(this);
        xieyiTv = findViewById(R.id.login_xieyi_tv);
        // Span ranges are character offsets into this string: 7 to 13 covers 《用户协议》 (indices 7
        // through 12) and 14 to 20 covers 《隐私政策》 (indices 14 through 19). If the text changes,
        // these offsets must change with it.
        String agreementString = "我已阅读并同意《用户协议》和《隐私政策》";
        SpannableString spannableString = new SpannableString(agreementString);
        spannableString.setSpan(new AgreementClick(), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyClick(), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        xieyiTv.setText(spannableString);
        xieyiTv.setHighlightColor(getResources().getColor(R.color.transparent));
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight hides the tap background.
        xieyiTv.setMovementMethod(LinkMovementMethod.getInstance());

        // ischecked starts out false, so the box first shows unchecked and every login path stays
        // blocked until the user taps it.
        if (ischecked) {
            checkiv.setImageResource(R.mipmap.ic_login_box_checked);
        } else {
            checkiv.setImageResource(R.mipmap.ic_login_box_unchecked);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_check_box:
                if (ischecked) {
                    ischecked = false;
                    checkiv.setImageResource(R.mipmap.ic_login_box_unchecked);
                } else {
                    checkiv.setImageResource(R.mipmap.ic_login_box_checked);
                    ischecked = true;
                }
                break;
            case R.id.iv_login_back:
                finish();
                break;
            case R.id.tv_login_forgetpwd:
                RegisterOrForgetActivity.startRegisterOrForgetActivity(this, "start_resetpwd");
                break;
            case R.id.tv_login_register:
                RegisterOrForgetActivity.startRegisterOrForgetActivity(this, "start_regirst");
                break;
            case R.id.tv_login_login:
                // Phone, WeChat and QQ login each check ischecked separately; a new login entry
                // point needs the same check.
                if (ischecked)
                    login();
                else {
                    ToastUtils.showNormal("请先同意《隐私政策》和《用户协议》");
                }
                break;
            case R.id.layout_login_wx:
                if (ischecked) {
                    ReturnInterfaceAdHelper.getInstance().jumpThisTime();
                    wechatLogin();
                } else {
                    ToastUtils.showNormal("请先同意《隐私政策》和《用户协议》");
                }
                break;
            case R.id.layout_login_qq:
                if (ischecked) {
                    ReturnInterfaceAdHelper.getInstance().jumpThisTime();
                    qqLogin();
                } else {
                    ToastUtils.showNormal("请先同意《隐私政策》和《用户协议》");
                }
                break;
        }
    }

    private void wechatLogin() {
        String wx_appid = "YOUR_WX_APP_ID";
        // Creates and registers the WeChat API with the app id on every tap, then checks that the
        // WeChat app is installed before anything is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, wx_appid, true);
        api.registerApp(wx_appid);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showNormal("您手机尚未安装微信，请安装后再登录");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // Asks for user-info scope; the state string goes out with the request, and the method
        // returns without waiting for a reply.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_scanner_discount";
        api.sendReq(req);
    }

    private void qqLogin() {
        // A new Tencent instance is made on each tap; its result is delivered to loginListener
        // through onActivityResult.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        mTencent.login(this, "get_user_info", loginListener);
    }

    private void login() {
        // Does nothing while either field is blank, which the button background also shows.
        if (mInputFinish) {
            if (!StringUtils.isPhoneNumber(mAccount)) {
                ToastUtils.showNormal(getString(R.string.phone_err));
                return;
            }

            // Accepts passwords of 6 to 18 characters inclusive, so "abc12" (5) is rejected and an
            // 18-character password passes.
            if (mPwd.length() < 6 || mPwd.length() > 18) {
                ToastUtils.showNormal(getString(R.string.login_password_err));
                return;
            }
            // Phone login is sent only once device info exists. Without it, the method either asks
            // for permission (onPermissionsGranted then calls login again) or fills device info,
            // and the user must tap login once more.
            if (UserInfoController.getInstance().getDeviceInfoEntity() == null) {
                if (!EasyPermissions.hasPermissions(this, mPermissions)) {
                    EasyPermissions.requestPermissions(this, getString(R.string.permissionMiss), Permissions_Code, mPermissions);
                } else {
                    getDeviceInfo();
                }
            } else {
                // The password is encrypted by EncryptUtils before sending; the reply comes back
                // to onSuccess or onFault with RequestCode_Login.
                String string = EncryptUtils.encryptPassword(mPwd);
                BasicSubscribe.loginTel(mAccount, string, new OnSuccessAndFaultSub(RequestCode_Login, this, UserInfoCoreModel.class));
                showDialogWithState(RequestCode_Login, getString(R.string.login_loading), this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Fills device info first, so that the login() call that follows passes its device-info
        // check and sends the request.
        getDeviceInfo();
        login();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        ToastUtils.showNormal(getString(R.string.permissionMiss_nologin));
    }

    private void getDeviceInfo() {
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Returns without setting device info when the permission is missing, so login() will keep
        // taking the permission branch.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String phoneNumber = mTelephonyManager.getLine1Number();
        String keyChain = UserInfoController.getInstance().getDeviceInfoEntity().getKeychain();

        Locale locale = getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        // Reduces the locale to "zh", "en" or empty; for example, a French locale ("fr") gives an
        // empty language.
        if (lang.equals("zh")) {
            lang = "zh";
        } else {
            if (lang.equals("en")) {
                lang = "en";
            } else {
                lang = "";
            }
        }

        String packVerName = PackageAndDeviceUtils.getVerName();
        // Stores language, keychain, line number and app version name together in
        // UserInfoController, where login() checks for them.
        UserInfoController.getInstance().setDeviceInfoEntity(lang, keyChain, phoneNumber, packVerName);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mAccount = mIevAccount.getString();
        mPwd = mIevPwd.getString();

        // Trimming means a field holding only spaces counts as empty, which keeps mInputFinish
        // false and the button in its disabled style.
        if (!TextUtils.isEmpty(mAccount.trim()) && !TextUtils.isEmpty(mPwd.trim())) {
            mBtnLogin.setBackgroundResource(R.drawable.shape_loginbtn_canclick_corner);
            mInputFinish = true;
        } else {
            mInputFinish = false;
            mBtnLogin.setBackgroundResource(R.drawable.shape_loginbtn_cannotclick_corner);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void finish(int state) {

    }

    @Override
    public void onSuccess(int index, Object o) {
        if (index == RequestCode_Login) {
            UserInfoCoreModel model = (UserInfoCoreModel) o;
            UserInfoCoreEntity result = model.getResult();
            // The server reports failure with a state other than 1, and any message it sends is
            // added after a colon. The screen then stays open so the user can try again.
            if (result.getState() != 1) {
                String errtext = getString(R.string.login_failed);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    errtext = errtext + ":" + result.getMessage();
                }
                showDialogWithState(RequestCode_Login + 2, errtext, null);
                return;
            }
            // The dialog gets this activity as its PromptEnd, whose finish(int) does nothing, so
            // closing that dialog does not close the screen.
            showDialogWithState(RequestCode_Login + 1, getString(R.string.login_success), this);
            UserInfoController.getInstance().setUserInfo_Tel(result);

            RxBus.singleton().post(new RxUserStateHolder(1000));
            RxBus.singleton().post("Refresh_UserInfo");
            // Saving the phone number here is what initView reads back next time to prefill the
            // account field.
            SharedPreferencesHelper.getInstance().put("usually_tel", result.getTel());
            UserInfoCoreEntity userInfo_keyChain = UserInfoController.getInstance().getUserInfo_Keychain();
            // If the keychain-based user info holds VIP, the user is offered a transfer of it to
            // the account just logged in; otherwise the screen closes at once.
            if (userInfo_keyChain != null && userInfo_keyChain.isIsvip()) {
                DialogUtils.showSelectDialog(this, false, getString(R.string.str_estatetransfer), new SelectDialog.BtnClickBack() {
                    @Override
                    public void rightOk(SelectDialog dialog) {
                        // The transfer sends the new login token together with the device
                        // keychain, and its reply arrives in onSuccess or onFault as
                        // RequestCode_Estatetransfer.
                        String token = result.getToken();
                        String keychain = UserInfoController.getInstance().getDeviceInfoEntity().getKeychain();
                        BasicSubscribe.estatetransfer(token, keychain, new OnSuccessAndFaultSub(RequestCode_Estatetransfer, LoginActivity.this, EstatetransferModel.class));
                        dialog.dismiss();
                        showDialogWithState(RequestCode_Login, getString(R.string.str_estatetransfering), null);
                    }

                    @Override
                    public void leftCancle(SelectDialog dialog) {
                        // Declining opens MainActivity without finishing this one.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        dialog.dismiss();
                    }
                });
            } else {
                finish();
            }
        } else if (index == RequestCode_Estatetransfer) {
            EstatetransferEntity result = ((EstatetransferModel) o).getResult();
            // On a failed or successful transfer alike, the result dialog's end callback closes
            // this screen, so the user is not left on the login form.
            if (result.getState() != 1) {
                showDialogWithState(RequestCode_Login + 2, getString(R.string.str_estatetransfer_faild), new LoadingSuccessFailedDialog.PromptEnd() {
                    @Override
                    public void finish(int state) {
                        LoginActivity.this.finish();
                    }
                });
                return;
            }
            // Clears VIP from the keychain user and copies the returned VIP flag and expiry onto
            // the phone-login user before saving, so the two are not both marked VIP.
            UserInfoController.getInstance().clearKeychainVip();
            UserInfoController.getInstance().getUserInfo_Tel().setIsvip(result.isIsvip());
            UserInfoController.getInstance().getUserInfo_Tel().setExpiretime(result.getExpiretime());
            UserInfoController.getInstance().saveUserInfo();

            RxBus.singleton().post("Refresh_UserInfo");
            showDialogWithState(RequestCode_Login + 1, getString(R.string.str_estatetransfer_success), new LoadingSuccessFailedDialog.PromptEnd() {
                @Override
                public void finish(int state) {
                    LoginActivity.this.finish();
                }
            });
        } else if (index == HTTPINDEX_QQ_LOGIN) {
            // For the QQ reply, success is status 1000 rather than the state check used for phone
            // login; mMaterialDialog here is the progress dialog that initOpenidAndToken opened.
            if (o != null) {
                UserInfoCoreModel model = (UserInfoCoreModel) o;
                if (model.getStatus() == 1000) {
                    UserInfoController.getInstance().setUserInfo_Tel(model.getResult());
                    ToastUtils.showNormal("登录成功");
                    // Posts type 2000, which the onCreate subscription also handles if the bus
                    // delivers it back here, and then type 1000 and the refresh string.
                    RxBus.singleton().post(new RxUserStateHolder(2000));
                    RxBus.singleton().post(new RxUserStateHolder(1000));
                    RxBus.singleton().post("Refresh_UserInfo");
                    mMaterialDialog.dismiss();
                    finish();
                    return;
                } else {
                    ToastUtils.showNormal("登录失败：" + model.getMsg());
                }
            } else {
                ToastUtils.showNormal("登录失败，请重试");
            }
            // Reached only on failure, so the progress dialog is closed and the screen stays open.
            mMaterialDialog.dismiss();

        }
    }

    @Override
    public void onFault(int index, String err) {
        String errtext = getString(R.string.login_failed);
        if (!TextUtils.isEmpty(err)) {
            errtext = errtext + ":" + err;
        }
        LogUtils.e(TAG, errtext);
        // The toast shows the raw error, while the log and the dialog use the localised "login
        // failed" text.
        ToastUtils.showNormal(err);
        // Only the QQ request opened mMaterialDialog, hence the request-code and null checks
        // before dismissing it.
        if (index == HTTPINDEX_QQ_LOGIN && mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        }
        showDialogWithState(RequestCode_Login + 2, getString(R.string.login_failed), null);
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages and disposing the subscription means neither can act on this
        // activity after it is destroyed.
        mInputMethodManager = null;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_InputMethod);
            mHandler = null;
        }

        if (mLoginDisposable != null) {
            mLoginDisposable.dispose();
            mLoginDisposable = null;
        }
        super.onDestroy();
    }

    /**
     * Reset to false when QQ login is cancelled; loginListener does not read it otherwise.
     */
    private boolean isServerSideLogin = false;
    /**
     * Tracks the agreement checkbox; onClick toggles it and switches the checkbox image to match.
     */
    private boolean ischecked = false;
    private MaterialDialog mMaterialDialog;
    private TextView xieyiTv;
    private ImageView checkiv;

    /**
     * 构造自定义的UiListener(),用于实现回调
     * 以下回调方法均默认存在，
     * 第三方可根据需要自己决定是否实现
     */
    private IUiListener loginListener = new IUiListener() {
        // Called with the QQ SDK result. A null or empty JSON response is reported as a failure,
        // and any other response is parsed by initOpenidAndToken.
        @Override
        public void onComplete(Object response) {
            if (response == null) {
                ToastUtils.showNormal("返回为空, 登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // After the null check above, the cast has a non-null value, so in effect only a
            // zero-key object stops here.
            if (jsonResponse != null && jsonResponse.length() == 0) {
                ToastUtils.showNormal("返回为空, 登录失败");
                return;
            }

            ToastUtils.showNormal("登录成功");
            initOpenidAndToken(jsonResponse);

        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showNormal("onError: " + e.errorDetail);
        }

        @Override
        public void onCancel() {

            ToastUtils.showNormal("取消登录");
            // Cancelling only clears the server-side flag and shows a toast; no request is sent.
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }

        }

        @Override
        public void onWarning(int i) {

        }
    };

    /**
     * QQ 登录实例
     */
    private Tencent mTencent;

    /**
     * 解析 QQ 授权结果并用 openid 和 token 登录
     *
     * @param jsonObject
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            // getString throws when a key is missing, which sends control to the catch block below
            // instead of making a request with partial data.
            String token = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN);
            String expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN);
            String openId = jsonObject.getString(Constants.PARAM_OPEN_ID);
            LogUtils.e("SDKQQAgentPref", "expires --- " + expires);
            LogUtils.e("SDKQQAgentPref", "openId --- " + openId);
            // The progress dialog opens before the request and is closed by onSuccess or onFault
            // for HTTPINDEX_QQ_LOGIN.
            mMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(this, "正在登录...", true).show();
            BasicSubscribe.loginQq(openId, token, new OnSuccessAndFaultSub(HTTPINDEX_QQ_LOGIN, this, UserInfoCoreModel.class));
        } catch (Exception e) {
            ToastUtils.showNormal("登录失败");
            if (mMaterialDialog != null) {
                mMaterialDialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the Tencent SDK, which calls loginListener when the
        // result belongs to its login.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    class PrivacyClick extends ClickableSpan implements View.OnClickListener {
        @Override
        public void onClick(View widget) {  //点击事件
            // Ignores a second tap within 1000 ms, so a double tap cannot open two copies of the
            // text screen.
            if (ClickSpeedUtils.isFastDoubleClick(1000)) {
                return;
            }
            // Attached to the 《隐私政策》 range, opening TextShowActivity with 2; AgreementClick below
            // uses 1 for 《用户协议》.
            TextShowActivity.launch(LoginActivity.this, 2);
        }

        @Override
        public void updateDrawState(TextPaint ds) {   //设置样式
            super.updateDrawState(ds);
            // Keeps the span's default link drawing, such as the underline, and sets only the
            // colour.
            ds.setColor(getResources().getColor(R.color.permission_xieyi_color));
        }
    }

    class AgreementClick extends ClickableSpan implements View.OnClickListener {
        @Override
        public void onClick(View widget) {  //点击事件
            if (ClickSpeedUtils.isFastDoubleClick(1000)) {
                return;
            }
            TextShowActivity.launch(LoginActivity.this, 1);
        }

        @Override
        public void updateDrawState(TextPaint ds) {   //设置样式
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.permission_xieyi_color));
        }
    }
}
