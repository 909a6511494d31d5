/*
 * Sends user feedback: the advice text and the contact field are posted with the available user's
 * token. The send button is visible only while the advice field has text. A tap shows a loading
 * dialog under Code_Request. onSuccess then either shows a success dialog under Code_Request+1,
 * whose end callback closes the screen, or hides the dialog and shows the server message.
 */
package com.teltedor.gkscan.ui.activity.leftDrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.netNew.entity.resultListModel.MessageAddModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.LoadingSuccessFailedDialog;
import com.teltedor.gkscan.utils.ToastUtils;

/**
 * The activity implements PromptEnd itself so the success dialog's end callback can close the
 * screen.
 */
public class SuggestActivity extends BaseActivity implements
        View.OnClickListener, LoadingSuccessFailedDialog.PromptEnd, OnSuccessAndFaultListener {

    private View mBtnSend;
    private EditText mEtAdvice;
    private EditText mEtContact;
    public static final int Code_Request = 1000;

    public static void startSuggestActivity(Activity context) {
        context.startActivity(new Intent(context, SuggestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        View topTitle = findViewById(R.id.iv_suggest_top);
        setTopTitleViewHeight(topTitle);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_suggest_back).setOnClickListener(this);
        mBtnSend = findViewById(R.id.tv_suggest_send);
        mBtnSend.setOnClickListener(this);
        mEtAdvice = (EditText) findViewById(R.id.et_suggest_advice);
        mEtAdvice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send visibility tracks the advice text, and clearing the text hides the button.
                // The contact field has no watcher and may be empty when sent.
                if (s.length() > 0) {
                    mBtnSend.setVisibility(View.VISIBLE);
                } else {
                    mBtnSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtContact = findViewById(R.id.et_suggest_contact);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_suggest_back:
                finish();
                break;
            case R.id.tv_suggest_send:
                String Message = mEtAdvice.getText().toString();
                String UserContact = mEtContact.getText().toString();
                // The token comes from whichever user info the controller reports as available.
                String token = UserInfoController.getInstance().getAvailableUserInfo().getToken();

                //开始请求联网
                showDialogWithState(Code_Request,"",null);
                BasicSubscribe.messageadd(token, Message, UserContact, new OnSuccessAndFaultSub(Code_Request, this, MessageAddModel.class));
                break;
        }
    }

    @Override
    public void onSuccess(int requesCode, Object result) {
        if (Code_Request == requesCode) {
            final MessageAddModel messageAddModel = (MessageAddModel) result;
            if (messageAddModel.getResult().getState() == 1) {
                // Code_Request+1 (1001) marks the success dialog. When it ends, finish(int) below
                // closes the activity.
                showDialogWithState(Code_Request+1, getString(R.string.send_success),this);
            } else {
                hideDialogWithState();
                ToastUtils.showNormal(messageAddModel.getResult().getMessage());
            }
        }
    }

    @Override
    public void onFault(int requestCode, String message) {
        // A fault removes the loading dialog and shows the error message. The user stays on the
        // screen with the text intact.
        hideDialogWithState();
        ToastUtils.showNormal(message);
    }

    @Override
    public void finish(int requestCode) {
        // This calls Activity.finish() with no arguments, a different overload, so it does not
        // recurse.
        finish();
    }
}
