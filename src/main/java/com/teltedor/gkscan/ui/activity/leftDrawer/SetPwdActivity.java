/*
 * Collects a new password twice and submits it as either a registration or a password reset,
 * chosen by the start type extra. startSetPwdActivity puts the type, account and verification code
 * into the intent, and initData reads them back to pick the title. The text watcher enables OK
 * only while both fields hold 6 to 18 characters. onClick checks that the fields match, encrypts
 * the password and sends a request tagged with a request code, and onSuccess dispatches on that
 * code. After a registration, a VIP keychain user may start a third request, the estate transfer,
 * which updates the VIP state. Each successful path saves the user info and posts
 * "Refresh_UserInfo" on RxBus.
 */
package com.teltedor.gkscan.ui.activity.leftDrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.netNew.entity.EstatetransferEntity;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.EstatetransferModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserForgetpwdModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserRegisterModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.activity.MainActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.InputEditView;
import com.teltedor.gkscan.ui.view.LoadingSuccessFailedDialog;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.EncryptUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;

/**
 * The activity is its own click listener, the text watcher for both password fields, and the
 * network callback, so every request it starts reports back here with the code it was given.
 */
public class SetPwdActivity extends BaseActivity implements
        View.OnClickListener,
        TextWatcher,
        OnSuccessAndFaultListener {

    private TextView mTvTitle;
    private InputEditView mIevPwd;
    private InputEditView mIevConfirmpwd;
    private TextView mTvOk;
    /**
     * Mirrors whether OK is enabled. onTextChanged sets it, and onClick returns early while it is
     * false, so a tap before both fields are valid does nothing.
     */
    private boolean mCanClick = false;

    /**
     * These are the only START_TYPE values initData accepts, so callers must pass these constants
     * and not other strings.
     */
    public static final String TYPE_REGIRST = "start_regirst";
    public static final String TYPE_RESETPWD = "start_resetpwd";
    public static final String VERIFYCODE = "verifycode";
    public static final String TEL = "tel";
    public static final String START_TYPE = "start_type";
    private String mType;
    private String mVerifycode;
    private String mTel;
    /**
     * These request codes go into OnSuccessAndFaultSub and are matched in onSuccess and onFault to
     * tell the three responses apart.
     */
    public static final int REQUEST_CODE_REGIRST = 1001;
    public static final int REQUEST_CODE_FORGET = 1000;
    public static final int RequestCode_Estatetransfer = 1002;

    /**
     * Type must be TYPE_REGIRST or TYPE_RESETPWD. account_email is stored under TEL and becomes
     * the account sent to the server.
     */
    public static void startSetPwdActivity(Activity context, String Type, String account_email, String verifycode) {
        Intent intent = new Intent(context, SetPwdActivity.class);
        intent.putExtra(START_TYPE, Type);
        intent.putExtra(TEL, account_email);
        intent.putExtra(VERIFYCODE, verifycode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpwd);
        setTopTitleViewHeight(findViewById(R.id.v_setpwd_top));

        // initView runs first because initData writes into mTvTitle, which initView looks up.
        initView();
        initData();
    }

    private void initData() {
        mType = getIntent().getStringExtra(START_TYPE);
        mVerifycode = getIntent().getStringExtra(VERIFYCODE);
        mTel = getIntent().getStringExtra(TEL);

        // The title follows the start type. Any other value throws a RuntimeException, so a bad
        // launch fails at creation instead of later sending the wrong request.
        if (mType.equals(TYPE_REGIRST))
            mTvTitle.setText(getString(R.string.str_setPwdActivity_setPwd));
        else if (mType.equals(TYPE_RESETPWD))
            mTvTitle.setText(getString(R.string.str_setPwdActivity_resetPwd));
        else
            throw new RuntimeException("SetPwdActivity 传递类型错误");

    }

    private void initView() {

        mTvTitle = findViewById(R.id.iv_setpwd_title);
        findViewById(R.id.iv_setpwd_back).setOnClickListener(this);
        mIevPwd = findViewById(R.id.iev_setpwd_pwd);
        // Both fields mask input and share this activity as their watcher, so an edit in either
        // one re-evaluates the OK button.
        mIevPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mIevPwd.setTextWatcher(this);
        mIevPwd.setHintText(getString(R.string.login_inout_pwd));
        mIevConfirmpwd = findViewById(R.id.iev_setpwd_confirmpwd);
        mIevConfirmpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mIevConfirmpwd.setTextWatcher(this);
        mIevConfirmpwd.setHintText(getString(R.string.str_setPwdActivity_confirm));
        mTvOk = findViewById(R.id.tv_setpwd_ok);
        mTvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setpwd_back:
                finish();
                break;
            case R.id.tv_setpwd_ok:
                if (!mCanClick)
                    return;
                // The match is checked before the length. Past this point the two values are
                // equal, so checking the first field's length covers both. For example, "abc12" in
                // both fields passes the match and then fails here because 5 < 6.
                if (!mIevPwd.getString().equals(mIevConfirmpwd.getString())) {
                    ToastUtils.showNormal(getString(R.string.str_resetPwdActivity_pwdNotSame));
                    return;
                }
                if (mIevPwd.getString().length() < 6 || mIevPwd.getString().length() > 18) {
                    ToastUtils.showNormal(getString(R.string.str_resetPwdActivity_pwdPrompt));
                    return;
                }
                //请求数据
                UserInfoController.getInstance().getDeviceInfoEntity().getVersionlang();
                String userAccount = mTel;
                // Only the encrypted password is sent. It is read from the confirm field, which
                // equals the first field after the check above.
                String userPassword = EncryptUtils.encryptPassword(mIevConfirmpwd.getString());
                String verifyCode = mVerifycode;
                String keyChain = UserInfoController.getInstance().getDeviceInfoEntity().getKeychain();

                // Any type other than registration is sent as a reset, since initData has already
                // rejected unknown types. Registration also sends the device keychain, and a reset
                // does not.
                if (mType.equals(TYPE_REGIRST))
                    BasicSubscribe.registerUser(keyChain, userAccount, userPassword, verifyCode, new OnSuccessAndFaultSub(REQUEST_CODE_REGIRST, this, UserRegisterModel.class));
                else
                    BasicSubscribe.userforgetpwd(userAccount, userPassword, verifyCode, new OnSuccessAndFaultSub(REQUEST_CODE_FORGET, this, UserForgetpwdModel.class));

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // OK is enabled only when both fields hold 6 to 18 characters; for example, lengths 6 and
        // 19 disable it. Equality is not checked here and is left to onClick.
        if (TextUtils.isEmpty(mIevPwd.getString()) || TextUtils.isEmpty(mIevConfirmpwd.getString())
                || mIevPwd.getString().length() < 6 || mIevPwd.getString().length() > 18
                || mIevConfirmpwd.getString().length() < 6 || mIevConfirmpwd.getString().length() > 18) {
            mCanClick = false;
            mTvOk.setClickable(false);
            mTvOk.setBackgroundResource(R.drawable.shape_resetpwd_cannotclick_corner);
        } else {
            mCanClick = true;
            mTvOk.setClickable(true);
            mTvOk.setBackgroundResource(R.drawable.shape_resetpwd_canclick_corner);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onSuccess(int requesCode, Object result) {
        // On a reset success a result dialog is shown, and its callback opens MainActivity when it
        // reports 1001, the code given to the dialog here. The user info is saved without waiting
        // for the dialog.
        if (REQUEST_CODE_FORGET == requesCode) {
            final UserForgetpwdModel userForgetpwdModel = (UserForgetpwdModel) result;
            if (userForgetpwdModel.getResult().getState() == 1) {
                showDialogWithState(1001, getString(R.string.str_resetPwdActivity_resetSuccess), new LoadingSuccessFailedDialog.PromptEnd() {
                    @Override
                    public void finish(int requestCode) {
                        if (1001 == requestCode)
                            startActivity(new Intent(SetPwdActivity.this, MainActivity.class));
                    }
                });
                //重新设置用户信息
                UserInfoController.getInstance().setUserInfo_Tel(userForgetpwdModel.getResult());
                //保存用户账号信息和token
                UserInfoController.getInstance().saveUserInfo();
                // Posted after the new user info is saved, so subscribers to this string are told
                // to refresh the user display.
                RxBus.singleton().post("Refresh_UserInfo");

            } else {
                //数据校验失败
                ToastUtils.showNormal(userForgetpwdModel.getResult().getMessage());
            }
        } else if (REQUEST_CODE_REGIRST == requesCode) {
            //注册用户
            final UserRegisterModel userRegisterModel = (UserRegisterModel) result;
            // On a registration success, all follow-up work waits for the result dialog's finish
            // callback: the VIP check, the navigation and saving the new user info.
            if (userRegisterModel.getResult().getState() == 1) {
                showDialogWithState(1001, getString(R.string.str_setPwdActivity_registerSuccess), new LoadingSuccessFailedDialog.PromptEnd() {
                    @Override
                    public void finish(int requestCode) {

                        // VIP status is read from the keychain-based user info, not from the
                        // account just registered, and the transfer is offered only when that info
                        // exists and is VIP.
                        UserInfoCoreEntity userInfoCoreEntity = UserInfoController.getInstance().getUserInfo_Keychain();
                        if (userInfoCoreEntity != null && userInfoCoreEntity.isIsvip())
                        //先提示用户 是否要过渡
                        {
                            DialogUtils.showSelectDialog(SetPwdActivity.this, false, getString(R.string.str_estatetransfer), new SelectDialog.BtnClickBack() {
                                @Override
                                public void rightOk(SelectDialog selectDialog) {
                                    //过渡
                                    BasicSubscribe.estatetransfer(userRegisterModel.getResult().getToken(),
                                            UserInfoController.getInstance().getDeviceInfoEntity().getKeychain(),
                                            new OnSuccessAndFaultSub(RequestCode_Estatetransfer, SetPwdActivity.this, EstatetransferModel.class));
                                    selectDialog.dismiss();
                                    // A dialog with code 1000 and no callback is shown while the
                                    // transfer request runs. The transfer response then shows its
                                    // own result dialog.
                                    showDialogWithState(1000, getString(R.string.str_estatetransfering), null);
                                }

                                @Override
                                public void leftCancle(SelectDialog selectDialog) {
                                    startActivity(new Intent(SetPwdActivity.this, MainActivity.class));
                                    selectDialog.dismiss();
                                }
                            });
                        } else {//直接进去
                            startActivity(new Intent(SetPwdActivity.this, MainActivity.class));
                        }
                        //重新设置用户信息
                        UserInfoController.getInstance().setUserInfo_Tel(new UserInfoCoreEntity(userRegisterModel.getResult()));
                        //保存用户账号信息和token
                        UserInfoController.getInstance().saveUserInfo();
                        // The save and post run right after whichever branch ran above. The
                        // registered account is therefore stored even while the transfer prompt is
                        // still open.
                        RxBus.singleton().post("Refresh_UserInfo");

                    }
                });
            } else {
                //数据校验失败
                ToastUtils.showNormal(userRegisterModel.getResult().getMessage());
            }
        } else if (requesCode == RequestCode_Estatetransfer) {
            //过渡
            EstatetransferModel estatetransferModel = (EstatetransferModel) result;
            final EstatetransferEntity o = estatetransferModel.getResult();
            // On transfer success, the keychain VIP level is cleared and the returned VIP flag and
            // expiry are copied onto the phone user info stored during registration.
            if (o.getState() == 1) {
                //清除当前等级
                UserInfoController.getInstance().clearKeychainVip();
                //保存当前等级
                UserInfoController.getInstance().getUserInfo_Tel().setIsvip(o.isIsvip());
                UserInfoController.getInstance().getUserInfo_Tel().setExpiretime(o.getExpiretime());
                //保存到本地
                UserInfoController.getInstance().saveUserInfo();
                RxBus.singleton().post("Refresh_UserInfo");
                //提示
                showDialogWithState(1001, getString(R.string.str_estatetransfer_success), new LoadingSuccessFailedDialog.PromptEnd() {
                    @Override
                    public void finish(int requestCode) {
                        startActivity(new Intent(SetPwdActivity.this, MainActivity.class));
                    }
                });

            } else {
                // On a failed state, a failure dialog and a toast are both shown, and the user
                // stays on this screen.
                showDialogWithState(1001, getString(R.string.str_estatetransfer_faild), null);
                ToastUtils.showNormal(getString(R.string.estatetransfer_err));
            }
        }
    }

    @Override
    public void onFault(int requestCode, String message) {
        // A transfer fault shows a fixed localized message in place of the server text. The other
        // requests show the message passed in.
        if (requestCode == RequestCode_Estatetransfer) {
            ToastUtils.showNormal(getString(R.string.estatetransfer_err));
        } else
            ToastUtils.showNormal(message);
    }

}
