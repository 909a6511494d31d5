/*
 * Lets a signed-in user change the password by entering the old password and the new one twice. A
 * single TextWatcher copies the trimmed text of all three fields into mOldPwd, mNewPwd and
 * mConfirmPwd and toggles the OK button. onClick validates those copies and, if they pass, sends
 * them encrypted with the stored token and session id. onSuccess saves the password returned by
 * the server and shows a result dialog, whose end is reported back through finish(int). Losing
 * focus on a field gives an early length warning but blocks nothing.
 */
package com.teltedor.gkscan.ui.activity.leftDrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.netNew.entity.UserChangePwdEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserChangePwdModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.activity.MainActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.InputEditView;
import com.teltedor.gkscan.ui.view.LoadingSuccessFailedDialog;
import com.teltedor.gkscan.utils.EncryptUtils;
import com.teltedor.gkscan.utils.ToastUtils;

/**
 * 重置密码
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, LoadingSuccessFailedDialog.PromptEnd, OnSuccessAndFaultListener {

    public static final int RequestCode_ResetPwd = 10000;
    private InputEditView mIevOldpwd, mIevNewpwd, mIevConfirmpwd;
    private TextView mTvOk;
    /**
     * The three copies start empty and are refreshed only by onTextChanged. Until the user types,
     * onClick sees zero lengths and fails the first check.
     */
    private String mOldPwd = "";
    private String mNewPwd = "";
    private String mConfirmPwd = "";
    private Handler mHandler = new Handler();

    public static void startResetPwdActivity(Activity activity) {
        Intent intent = new Intent(activity, ResetPwdActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpwd);
        setTopTitleViewHeight(new View[]{(findViewById(R.id.v_resetpwd_top))});
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_resetpwd_back).setOnClickListener(this);

        mIevOldpwd = (InputEditView) findViewById(R.id.iev_resetpwd_oldpwd);
        mIevOldpwd.setHintText(getString(R.string.str_resetPwdActivity_oldPwd));
        mIevOldpwd.setOnFocusChangeListener(this);
        mIevOldpwd.setInputType((0x00000080 | InputType.TYPE_CLASS_TEXT));

        mIevNewpwd = (InputEditView) findViewById(R.id.iev_resetpwd_newpwd);
        mIevNewpwd.setHintText(getString(R.string.str_resetPwdActivity_newPwd));
        mIevNewpwd.setOnFocusChangeListener(this);
        mIevNewpwd.setInputType((0x00000080 | InputType.TYPE_CLASS_TEXT));

        mIevConfirmpwd = (InputEditView) findViewById(R.id.iev_resetpwd_confirmnewpwd);
        mIevConfirmpwd.setHintText(getString(R.string.str_resetPwdActivity_confirmPwd));
        mIevConfirmpwd.setOnFocusChangeListener(this);
        mIevConfirmpwd.setInputType((0x00000080 | InputType.TYPE_CLASS_TEXT));
        // The same watcher is attached to all three fields, so onTextChanged re-reads every field
        // because it cannot tell which one changed.
        mIevConfirmpwd.setTextWatcher(this);
        mIevNewpwd.setTextWatcher(this);
        mIevOldpwd.setTextWatcher(this);

        mTvOk = (TextView) findViewById(R.id.tv_login_login);
        mTvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_resetpwd_back:
                finish();
                break;
            case R.id.tv_login_login:
                // Each password must have 6 to 18 characters after trimming: 5 or 19 characters
                // fail, while 6 and 18 pass. The checks run in order, so only the first failing
                // rule is reported.
                if (mOldPwd.length() > 18 || mOldPwd.length() < 6
                        || mNewPwd.length() > 18 || mNewPwd.length() < 6
                        || mConfirmPwd.length() > 18 || mConfirmPwd.length() < 6) {//6到18位
                    ToastUtils.showNormal(getString(R.string.str_resetPwdActivity_pwdPrompt));
                    break;
                } else if (mOldPwd.equals(mNewPwd)) {//新旧密码不能相同
                    ToastUtils.showNormal(getString(R.string.str_resetPwdActivity_pwdSame));
                    break;
                } else if (!mConfirmPwd.equals(mNewPwd)) {//两次输入的新密码必须一致
                    ToastUtils.showNormal(getString(R.string.str_resetPwdActivity_pwdNotSame));
                    break;
                } else {
                    // The token and session id come from getUserInfo_Tel. The loading dialog is
                    // registered with this activity as its PromptEnd before the request goes out.
                    String token = UserInfoController.getInstance().getUserInfo_Tel().getToken();
                    String sessionid = UserInfoController.getInstance().getUserInfo_Tel().getSessionid();
                    showDialogWithState(1000, getString(R.string.loading), this);
                    // All three values, including the confirmation, go through
                    // EncryptUtils.encryptPassword, and only their encrypted forms are passed to
                    // userchangepwd.
                    BasicSubscribe.userchangepwd(
                            token,
                            sessionid,
                            EncryptUtils.encryptPassword(mOldPwd),
                            EncryptUtils.encryptPassword(mNewPwd),
                            EncryptUtils.encryptPassword(mConfirmPwd),
                            new OnSuccessAndFaultSub(RequestCode_ResetPwd, this, UserChangePwdModel.class)
                    );
                }
                break;
        }
    }

    @Override
    public void onFocusChange(final View view, boolean b) {
        if (view instanceof InputEditView) {
            if (!b) {
                String pwd = ((InputEditView) view).getString().trim();
                if (pwd.length() < 6 || pwd.length() > 18) {
                    ToastUtils.showNormal(getString(R.string.str_resetPwdActivity_pwdPrompt));
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        mOldPwd = mIevOldpwd.getString().trim();
        mNewPwd = mIevNewpwd.getString().trim();
        mConfirmPwd = mIevConfirmpwd.getString().trim();
        if (mOldPwd.length() > 0 && mNewPwd.length() > 0 && mConfirmPwd.length() > 0) {
            mTvOk.setBackgroundResource(R.drawable.shape_resetpwd_canclick_corner);
            mTvOk.setClickable(true);
        } else {
            mTvOk.setBackgroundResource(R.drawable.shape_resetpwd_cannotclick_corner);
            mTvOk.setClickable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onSuccess(int requestCode, Object o) {
        // The instanceof check keeps a reply of another type from being cast.
        if (RequestCode_ResetPwd == requestCode && o instanceof UserChangePwdModel) {//修改密码
            UserChangePwdModel userChangePwdModel = (UserChangePwdModel) o;
            UserChangePwdEntity changePwdEntity = userChangePwdModel.getResult();
            if (changePwdEntity.getState() == 1) {
                showDialogWithState(1001, getString(R.string.str_resetPwdActivity_resetSuccess), this);
                // The stored password is replaced with the value from the server reply, not with
                // the text typed here, and is then saved through UserInfoController.
                String password = changePwdEntity.getPassword();//得到新密码
                UserInfoController.getInstance().getUserInfo_Tel().setPassword(password);
                UserInfoController.getInstance().saveUserInfo();
            } else {
                // A failed change shows a dialog with no end callback, so finish(int) is not
                // reached, and the server message is also toasted.
                showDialogWithState(1002, getString(R.string.str_resetPwdActivity_resetFail), null);
                ToastUtils.showNormal(changePwdEntity.getMessage());
            }
        }
    }

    @Override
    public void onFault(int type, String msg) {
        // Hides the loading dialog, since a failed request never reaches onSuccess to replace it.
        hideDialogWithState();
        ToastUtils.showNormal(msg);
    }

    @Override
    public void finish(int type) {
        if (type == 1001) {//修改成功时，跳到主界面
            startActivity(new Intent(this, MainActivity.class));
        }
    }

}
