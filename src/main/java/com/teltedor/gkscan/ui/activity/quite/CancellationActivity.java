/*
 * Shows the account-deletion terms and, once the user ticks the agreement box, completes the
 * deletion. The terms text is read from an asset file at start. Pressing confirm reads the member
 * flag that the phone-verification screen stored: members are sent to CancelIsVipActivity, and
 * others see a CancellationDialog whose sure callback sends the logout request with the token and
 * the stored ticket. A successful reply with state 1 drops the phone and keychain login, switches
 * to the default login, broadcasts refresh events over RxBus and closes the screen.
 */
package com.teltedor.gkscan.ui.activity.quite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.model.rxHolder.RxUserStateHolder;
import com.teltedor.gkscan.netNew.entity.resultListModel.CancellationModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.CancellationDialog;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 注销界面
 */
public class CancellationActivity extends BaseActivity implements CancellationDialog.Listener, OnSuccessAndFaultListener {

    /**
     * Request code for the logout call; onSuccess ignores replies carrying any other code.
     */
    public static final int request_code= 1000;
    /**
     *content textview init
     */
    private TextView content;
    private ImageView backbtn;
    private View sureBtn;
    private CheckBox checkBox;
    private LinearLayout gobacklayout;
    public static void launch(Activity activity)
    {
        activity.startActivity(new Intent(activity,CancellationActivity.class));
    }

    private CancellationDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation);
        content= (TextView) findViewById(R.id.content_tv);
        backbtn= (ImageView) findViewById(R.id.iv_back);
        sureBtn=findViewById(R.id.cancel_sure_btn);
        checkBox= (CheckBox) findViewById(R.id.cancell_check);
        gobacklayout= (LinearLayout) findViewById(R.id.goBack);
        dialog=new CancellationDialog(this);

        // The checkbox only changes the confirm button's look. The click handler checks isChecked
        // itself, so an unticked press does nothing.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                {
                    sureBtn.setBackground(getResources().getDrawable(R.drawable.cancell_btn_select_shape));
                }else
                {
                    sureBtn.setBackground(getResources().getDrawable(R.drawable.cancell_btn_unselect_shape));
                }
            }
        });
        // If the asset cannot be read, the terms view stays empty because readContentFromAssets
        // then returns an empty string.
        String content1=readContentFromAssets("LOGOUTDOCUMENT.txt");
        content.setText(content1);
        dialog.setListener(this);
        gobacklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkBox.isChecked())
                {
                    //判断是否为会员
                    boolean isvip= (boolean) SharedPreferencesHelper.getInstance().get
                            ("logout_isvip",false);
                    // The flag defaults to false when the verification screen never stored it, so
                    // the dialog path is taken.
                    if(isvip)
                    {
                        // The member screen replaces this one, and the deletion request is not
                        // sent on this path.
                        CancelIsVipActivity.launch(CancellationActivity.this);
                        finish();
                    }else
                    {
                        dialog.show();
                    }
                }
            }
        });
    }


    /**
     * Opens the asset, decodes it through getString and closes the stream in finally whenever it
     * was opened; an IOException is logged and yields an empty string.
     */
    private String readContentFromAssets(String fileName) {
        InputStream is = null;
        try {
            is = getAssets().open(fileName);
            String contentFromOssStream = getString(is);
            return contentFromOssStream;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
    /**
     * Reads line by line as UTF-8 and appends a newline after each line, so "a\r\nb" becomes
     * "a\nb\n". A read error keeps whatever text was collected up to that point.
     */
    private String getString(InputStream inputStream){
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();}
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();}
        return sb.toString();
    }
    @Override
    public void clickSure() {
        // The ticket comes from shared preferences, where the verification screen saved it after a
        // good code check; the dialog closes right after the request is sent.
        BasicSubscribe.logOut(UserInfoController.getInstance().getAvailableUserInfo().getToken(), SharedPreferencesHelper.getInstance().getString("logout_ticket"),new OnSuccessAndFaultSub(request_code,this,CancellationModel.class));
        dialog.dismiss();
    }

    @Override
    public void clickCancel() {
        dialog.dismiss();
    }

    @Override
    public void onSuccess(int code, Object result) {
        hideDialogWithState();
        // Only state 1 in a reply with status 1000 counts as deleted: the user session is reset
        // and listeners are told to refresh before the screen closes. Other states and statuses
        // just show the server's text.
        if(code==request_code)
        {
            CancellationModel model= (CancellationModel) result;
            if (1000 == model.getStatus()) {
                if(model.result.state ==1){
                    ToastUtils.showNormal(model.result.message);
                    UserInfoController.getInstance().quitTel();
                    UserInfoController.getInstance().quitKeichain();
                    UserInfoController.getInstance().loginDefault();
                    RxBus.singleton().post("Refresh_UserInfo");
                    RxBus.singleton().post(new RxUserStateHolder(5000));
                    finish();
                }else{
                    ToastUtils.showNormal(model.result.message);
                }
            } else {
                ToastUtils.showNormal(model.getMsg());
            }
        }
        LogUtils.e("1111","logout:onsuccess:"+result.toString());
    }


    @Override
    public void onFault(int errorType, String errorMsg) {
        // A failed request only ends the loading state and shows the error; the screen stays open,
        // so the user may retry.
        hideDialogWithState();
        ToastUtils.showNormal(errorMsg);
    }
}
