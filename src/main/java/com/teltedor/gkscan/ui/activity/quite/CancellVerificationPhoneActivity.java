/*
 * Verifies the signed-in account's phone number by SMS code before an account deletion can go
 * ahead. Typing in the two fields updates the phoneNumber and vertifyValue strings and re-runs
 * checkCompelete, which arms the confirm button. Asking for a code sends the number with the user
 * token and starts a 60-second countdown driven by mHandler; confirming sends the number, token
 * and code. Both replies come back through onSuccess, told apart by request code. A successful
 * code check stores the server's ticket and member flag in shared preferences, then opens
 * CancellationActivity and closes this screen.
 */
package com.teltedor.gkscan.ui.activity.quite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.netNew.entity.resultListModel.CancellationModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.LouOutModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.ToastUtils;

public class CancellVerificationPhoneActivity extends BaseActivity implements OnSuccessAndFaultListener{
    public static void launch(Activity activity)
    {
        activity.startActivity(new Intent(activity,CancellVerificationPhoneActivity.class));
    }
    /**
     * Request codes passed to OnSuccessAndFaultSub so that onSuccess can tell the send-code reply
     * (REQUEST_PHONE) from the code-check reply (REQUEST_CODE).
     */
    public static final int REQUEST_PHONE = 1000;
    public static final int REQUEST_CODE = 1001;
    /**
     * top view
     */
    private View topview;
    private RelativeLayout bindtitleRl;
    private TextView title;
    private View goback;
    private EditText bindindEtNumber;
    private EditText bindindEtVertify;
    private TextView bindindTvCompelete,bindindTvPhoneNumber;
    private TextView bindindTvGetVertify;

    private String uid;
    private View bindindLineNumber,bindindLineVertify;
    private ImageView bindindIvCancelNumber;

    private String phoneNumber;
    private String vertifyValue;
    private String verifySeq;
    private String personPhone;
    /******************get vertify code****************************/
    private final int COUNT_DOWN_S = 60;
    /**
     * Tick length in milliseconds; with COUNT_DOWN_S at 60, the resend button stays locked for 60
     * ticks, roughly one minute.
     */
    private final int COUNT_DOWN_TIME = 1000;
    private final int COUNT_DOWN_MSG = 100;

    /**
     * Seconds left before a new code may be requested; getVertify sets it to COUNT_DOWN_S and each
     * handled message lowers it by one.
     */
    private int countDown;
    /**
     * Bound to the main looper so handleMessage runs on the UI thread and may change the resend
     * button directly.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN_MSG:
                    // Each tick lowers the count and posts the next tick, so from 60 the labels
                    // run 59s, 58s and on down to 1s. The 60th tick reaches 0, stops posting,
                    // restores the resend label and makes the button clickable again.
                    countDown--;
                    if (countDown == 0) {
                        bindindTvGetVertify.setText("重新发送");
                        bindindTvGetVertify.setTextColor(getResources().getColor(R.color.comm_green_color));
                        bindindTvGetVertify.setClickable(true);
                    } else {
                        bindindTvGetVertify.setText(countDown + "s");
                        mHandler.sendEmptyMessageDelayed(COUNT_DOWN_MSG, COUNT_DOWN_TIME);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        initView();
        initClick();
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so that no countdown message touches this activity's views after it
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        topview=findViewById(R.id.v_toptitleback_top);
        bindtitleRl = findViewById(R.id.binding_rl_title);
        title = findViewById(R.id.binding_title);
        bindindEtNumber = findViewById(R.id.bindind_et_number);
        bindindEtVertify = findViewById(R.id.bindind_et_vertify);
        bindindTvCompelete = findViewById(R.id.bindind_tv_compelete);
        bindindTvGetVertify = findViewById(R.id.bindind_tv_get_vertify);

        bindindLineNumber = findViewById(R.id.bindind_line_number);
        bindindLineVertify = findViewById(R.id.bindind_line_vertify);

        bindindIvCancelNumber = findViewById(R.id.bindind_iv_cancel_number);

        bindindTvPhoneNumber = findViewById(R.id.bindind_tv_86);

        title.setText("手机号验证");

        goback = findViewById(R.id.binding_goBack);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bindindEtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps phoneNumber in step with the field; it stays null until the first edit. An
                // empty number greys the underline and the send-code label and hides the clear
                // icon.
                phoneNumber = editable.toString();
                bindindLineNumber.setBackgroundResource(TextUtils.isEmpty(phoneNumber) ? R.color.color_e6e6e6 : R.color.comm_green_color);
                bindindIvCancelNumber.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.GONE : View.VISIBLE);
                if(!TextUtils.isEmpty(phoneNumber)){
                    bindindTvGetVertify.setTextColor(getResources().getColor(R.color.comm_green_color));
                }else{
                    bindindTvGetVertify.setTextColor(getResources().getColor(R.color.color_929292));
                }
                // Re-evaluated on every edit so that the confirm button's look and clickability
                // follow both fields.
                checkCompelete();
            }
        });

        bindindEtVertify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // vertifyValue mirrors the code field; its length is checked only when confirm is
                // pressed.
                vertifyValue = editable.toString();
                bindindLineVertify.setBackgroundResource(TextUtils.isEmpty(vertifyValue) ? R.color.color_e6e6e6 : R.color.comm_green_color);
                checkCompelete();
            }
        });
    }

    private void initClick() {
        bindtitleRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bindindIvCancelNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the number watcher, which empties phoneNumber and hides
                // this icon again.
                bindindEtNumber.setText("");
            }
        });

        bindindTvGetVertify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVertify();
            }
        });

        bindindTvCompelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag guards the click as well as the clickability toggled by checkCompelete;
                // both fields must be non-empty.
                if (!isCompelete) return;
                // Only a code of exactly six characters goes on; for example, "12345" shows the
                // toast below and sends nothing. The number is checked again with DeviceUtils
                // because the field stays editable after the code was sent.
                if (vertifyValue != null &&  vertifyValue.length() == 6) {
                    if(!DeviceUtils.isPhoneNumber(phoneNumber)){
                        ToastUtils.showNormal("请输入合法的手机号");
                        return;
                    }
                    //网络验证手机号

                    String token = UserInfoController.getInstance().getAvailableUserInfo().getToken();
                       // The literal 1001 equals REQUEST_CODE, so the reply is handled by the
                       // LouOutModel branch of onSuccess.
                       BasicSubscribe.verificationCodeLogOut(phoneNumber, token, vertifyValue, new OnSuccessAndFaultSub(1001, CancellVerificationPhoneActivity.this, LouOutModel.class));
                } else {
                    Toast.makeText(CancellVerificationPhoneActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    boolean isCompelete = false;

    private void checkCompelete() {
        // True only when both strings are non-empty; TextUtils.isEmpty treats the null held before
        // the first edit as empty.
        isCompelete = !(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(vertifyValue));

        if (isCompelete) {
            bindindTvCompelete.setBackgroundResource(R.drawable.login_selector);
            bindindTvCompelete.setClickable(true);
        } else {
            bindindTvCompelete.setBackgroundResource(R.drawable.shape_rectangle_red_light);
            bindindTvCompelete.setClickable(false);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object object) {
        //隐藏loading
        hideDialogWithState();

        // Reply to the send-code request. A status of 1000 shows the server's result message
        // whatever its state, and any other status shows the top-level message; the screen stays
        // open either way.
        if (requestCode == REQUEST_PHONE) {
            LogUtils.e("1111", "request:" + object.toString());
            CancellationModel model = (CancellationModel) object;
            if (1000 == model.getStatus()) {
                if(model.result.state == 1){
                    ToastUtils.showNormal(model.result.message);
                }else{
                    ToastUtils.showNormal(model.result.message);
                }
            } else {
                ToastUtils.showNormal(model.getMsg());
            }
        }else if (requestCode == REQUEST_CODE) {
            LouOutModel model = (LouOutModel) object;
            // Status 1000 means the code was accepted. The ticket and member flag are saved under
            // the keys CancellationActivity reads, so they have to be stored before it is
            // launched.
            if (1000 == model.getStatus()) {
                SharedPreferencesHelper.getInstance().put("logout_ticket",model.result.ticket);
                SharedPreferencesHelper.getInstance().put("logout_isvip",model.result.isvip);
                CancellationActivity.launch(this);
                LogUtils.e("1111", "code:" + model.toString());
                finish();
            } else {
                ToastUtils.showNormal(model.getMsg());
            }
        }
    }

    private void getVertify() {
        // Checks run in order: empty number, invalid format, then a mismatch with the account's
        // bound number. If the account has no bound number stored, any valid number passes the
        // last check.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showNormal("手机号不能为空");
            return;
        }
        if(!DeviceUtils.isPhoneNumber(phoneNumber)){
            ToastUtils.showNormal("请输入合法手机号");
            return;
        }
        if (!TextUtils.isEmpty(UserInfoController.getInstance().getUserInfo_Tel().getTel()) && !UserInfoController.getInstance().getUserInfo_Tel().getTel().equals(phoneNumber)) {
            ToastUtils.showNormal("请输入当前账户绑定的手机号");
            return;
        }

        String token = UserInfoController.getInstance().getAvailableUserInfo().getToken();
        // The countdown starts right after the request is sent, without waiting for the reply, so
        // the resend button is locked even if the request fails.
        BasicSubscribe.verificationPhoneLogOut(phoneNumber, token, new OnSuccessAndFaultSub(REQUEST_PHONE, this, CancellationModel.class));
        bindindTvGetVertify.setClickable(false);
        countDown = COUNT_DOWN_S;
        // The first label uses the "重新发送(60)" form; later ticks switch to the plain "59s" form set
        // in mHandler.
        bindindTvGetVertify.setText("重新发送(" + countDown + ")");
        bindindTvGetVertify.setTextColor(getResources().getColor(R.color.color_999999));
        mHandler.sendEmptyMessageDelayed(COUNT_DOWN_MSG, COUNT_DOWN_TIME);
    }

    @Override
    public void onFault(int errorType, String message) {
        // A network failure ends the loading state and shows the error; a countdown already
        // started by getVertify keeps running.
        hideDialogWithState();
        ToastUtils.showNormal(message);
    }
}
