/*
 * Collects a phone number and a verification code for either sign-up or password recovery, chosen
 * by the START_TYPE extra. The tel field's function button validates the number and asks the
 * server for a code through the register or forget call. The OK button, enabled by the text
 * watcher once both fields hold text, sends the number and code to the server to be checked. Every
 * reply arrives in onSuccess and is told apart by its request code. A successful check passes the
 * number and code to SetPwdActivity with the same type.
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
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.netNew.entity.resultListModel.SendPwdCodeModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.VerifyCodeCheckModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.InputEditView;
import com.teltedor.gkscan.utils.StringUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;

/**
 * 注册、忘记密码
 * （其中注册时 {@link #TYPE_REGIRST},忘记密码时 {@link #TYPE_RESETPWD}）
 */
public class RegisterOrForgetActivity extends BaseActivity implements View.OnClickListener, TextWatcher, OnSuccessAndFaultListener {

    /**
     * One request code for each call this screen makes; onSuccess compares against them to choose
     * how to cast and handle the reply object.
     */
    public static final int RequestCode_SendCode_Forget = 1000;
    public static final int RequestCode_SendCode_Regirst = 1001;
    public static final int RequestCode_VerifyCode = 1002;
    public static final String START_TYPE = "start_type";
    public static final String TYPE_REGIRST = "start_regirst";//注册
    public static final String TYPE_RESETPWD = "start_resetpwd";//重置密码

    /**
     * Read from the intent in initData. A null or unknown value leaves the layout's title and
     * button text, and the function button then sends no code request.
     */
    private String mType;//类型
    private InputEditView mIevTel;
    private InputEditView mIevCode;
    private TextView mTvTitle, mTvOk;
    /**
     * Starts false and is changed only in onTextChanged, so the OK button does nothing until a
     * text change has been reported while both fields are filled.
     */
    private boolean mCanClickOk = false;
    /**
     * Number captured when a code is requested and again when verification is sent. The number
     * verified is the one passed on to SetPwdActivity.
     */
    private String mTel;
    /**
     * Trimmed code saved when verification is sent, and passed to SetPwdActivity together with
     * mTel.
     */
    private String mCode;

    public static void startRegisterOrForgetActivity(Activity activity, String type) {
        Intent intent = new Intent(activity, RegisterOrForgetActivity.class);
        intent.putExtra(START_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        setTopTitleViewHeight(new View[]{(findViewById(R.id.v_forget_topview))});
        initView();
        initData();
    }

    /**
     * Only the two known types change the texts. initView has already run at this point, so
     * mTvTitle and mTvOk are bound.
     */
    private void initData() {
        Intent intent = getIntent();
        mType = intent.getStringExtra(START_TYPE);
        if (TYPE_REGIRST.equals(mType)) {
            mTvTitle.setText(getString(R.string.register));
            mTvOk.setText(getString(R.string.register));
        } else if (TYPE_RESETPWD.equals(mType)) {
            mTvTitle.setText(getString(R.string.str_registerOrForgetActivity_findPwd));
            mTvOk.setText(getString(R.string.str_registerOrForgetActivity_findPwd_find));
        }
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_forget_title);
        findViewById(R.id.iv_forget_back).setOnClickListener(this);

        mIevTel = (InputEditView) findViewById(R.id.iev_forget_tel);
        mIevTel.setHintText(getString(R.string.inout_tel));
        // Prefills the number from the "usually_tel" preference, or with an empty string when
        // nothing is stored.
        mIevTel.setText((String) SharedPreferencesHelper.getInstance().get("usually_tel", ""));
        mIevTel.setMode(1000);
        mIevTel.setInputType(InputType.TYPE_CLASS_NUMBER);
        mIevTel.setTextWatcher(this);
        mIevTel.setFunctionBtnClick(new InputEditView.FunctionBtnClick() {
            // Returns false when the number fails StringUtils.isPhoneNumber, and no request is
            // sent. Otherwise it stores the number in mTel and returns true, even when mType
            // matches neither type and nothing is sent.
            @Override
            public boolean click() {
                if (!StringUtils.isPhoneNumber(mIevTel.getString())) {
                    ToastUtils.showNormal(getString(R.string.phone_err));
                    return false;
                } else {
                    mTel = mIevTel.getString();
                    if (TYPE_REGIRST.equals(mType)) {
                        BasicSubscribe.sendPwdCodeRegirst(
                                mIevTel.getString(),
                                new OnSuccessAndFaultSub(RequestCode_SendCode_Regirst, RegisterOrForgetActivity.this, SendPwdCodeModel.class)
                        );
                    } else if (TYPE_RESETPWD.equals(mType)) {
                        BasicSubscribe.sendPwdCodeForget(
                                mIevTel.getString(),
                                new OnSuccessAndFaultSub(RequestCode_SendCode_Forget, RegisterOrForgetActivity.this, SendPwdCodeModel.class)
                        );
                    }
                }
                return true;
            }
        });

        mIevCode = (InputEditView) findViewById(R.id.iev_forget_code);
        mIevCode.setHintText(getString(R.string.verification_code));
        mIevCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mIevCode.setTextWatcher(this);

        mTvOk = (TextView) findViewById(R.id.tv_login_login);
        mTvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_forget_back:
                finish();
                break;
            case R.id.tv_login_login://注册或者找回密码
                // This guard runs first, so the phone and code checks below only apply once both
                // fields hold text.
                if (!mCanClickOk) {
                    break;
                }
                if (!StringUtils.isPhoneNumber(mIevTel.getString())) {
                    ToastUtils.showNormal(getString(R.string.phone_err));
                    break;
                } else if (TextUtils.isEmpty(mIevCode.getString().trim()) || mIevCode.getString().length() != 6) {
                    ToastUtils.showNormal(getString(R.string.verification_code_err));
                    break;
                } else {
                    // Both values are taken at the moment of verification and kept for the verify
                    // reply in onSuccess, which passes them on.
                    mCode = mIevCode.getString().trim();
                    mTel = mIevTel.getString();
                    BasicSubscribe.verifyCodeCheck(
                            mIevTel.getString(),
                            mIevCode.getString().trim(),
                            new OnSuccessAndFaultSub(RequestCode_VerifyCode, RegisterOrForgetActivity.this, VerifyCodeCheckModel.class)
                    );
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // One watcher serves both fields, so every change re-checks both of them. Typing into
        // either field enables the button only when the other field is non-empty too, and clearing
        // either field disables it again.
        if (!TextUtils.isEmpty(mIevTel.getString())
                && !TextUtils.isEmpty(mIevCode.getString())) {
            mCanClickOk = true;
            mTvOk.setClickable(true);
            mTvOk.setBackgroundResource(R.drawable.shape_resetpwd_canclick_corner);
        } else {
            mCanClickOk = false;
            mTvOk.setClickable(false);
            mTvOk.setBackgroundResource(R.drawable.shape_resetpwd_cannotclick_corner);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onSuccess(int requestCode, Object o) {
        if (RequestCode_SendCode_Regirst == requestCode) {//得到注册验证码
            SendPwdCodeModel model = (SendPwdCodeModel) o;
            // State 1 shows a dialog with the send-success text and no end callback. State 4 also
            // resets the tel field before the server message is toasted, and any other state only
            // toasts the message.
            if (model.getResult().getState() == 1) {
                showDialogWithState(1001, getString(R.string.send_success), null);
            } else {
                if (model.getResult().getState() == 4) {
                    mIevTel.reset();
                }
                ToastUtils.showNormal(model.getResult().getMessage());
            }
        } else if (RequestCode_SendCode_Forget == requestCode) {//得到忘记密码验证码
            // Handled exactly like the registration code reply, kept separate by its request code.
            SendPwdCodeModel model = (SendPwdCodeModel) o;
            if (model.getResult().getState() == 1) {
                showDialogWithState(1001, getString(R.string.send_success), null);
            } else {
                if (model.getResult().getState() == 4) {
                    mIevTel.reset();
                }
                ToastUtils.showNormal(model.getResult().getMessage());
            }
        } else if (RequestCode_VerifyCode == requestCode) {//验证验证码是否正确
            VerifyCodeCheckModel verifyCodeCheckModel = (VerifyCodeCheckModel) o;
            if (verifyCodeCheckModel.getResult().getState() == 1) {
                // Any mType other than TYPE_REGIRST, including null, opens SetPwdActivity in reset
                // mode. This screen is not finished, so it stays in the back stack.
                if (TYPE_REGIRST.equals(mType)) {
                    SetPwdActivity.startSetPwdActivity(this, TYPE_REGIRST, mTel, mCode);
                } else {
                    SetPwdActivity.startSetPwdActivity(this, TYPE_RESETPWD, mTel, mCode);
                }
            } else {
                ToastUtils.showNormal(verifyCodeCheckModel.getResult().getMessage());
            }
        }
    }

    @Override
    public void onFault(int type, String msg) {
        ToastUtils.showNormal(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once super.onDestroy has run, each view field is passed to ViewNullUtils.nullView.
        ViewNullUtils.nullView(mIevTel);
        ViewNullUtils.nullView(mIevCode);
        ViewNullUtils.nullView(mTvOk);
        ViewNullUtils.nullView(mTvTitle);
    }

}
