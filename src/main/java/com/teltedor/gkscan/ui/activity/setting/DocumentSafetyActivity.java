/*
 * Settings screen for a document password and a fingerprint toggle, both kept in the local config
 * from GKConfigController. A single DocumentPwdPopuWindow is created lazily, on first need. It is
 * opened in a mode that depends on the current state and reports back through pwdBack. pwdBack
 * updates the config and calls uiState to redraw the rows. The fingerprint switch is shown only
 * while a password is set and the popup reports support. onPause saves the config, and onDestroy
 * releases the popup and detaches the views.
 */
package com.teltedor.gkscan.ui.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.GKConfigHolder;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.DocumentPwdPopuWindow;
import com.teltedor.gkscan.ui.view.ItemWithMoreLayout;
import com.teltedor.gkscan.ui.view.ItemWithSwitchLayout;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.ViewNullUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class DocumentSafetyActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DocumentPwdPopuWindow.ResultBack{

    public static final String TAG = "DocumentSafetyActivity";
    /**
     * Request code passed to EasyPermissions when asking for the fingerprint permission.
     */
    public static final int Permissions_Code = 1000;
    private TopTitleBackView mTtbvTop;
    private ItemWithMoreLayout mIwmlDocumentPwd;
    private ItemWithSwitchLayout mIwslFingerprint;
    /**
     * Built by whichever of uiState, onClick or onCheckedChanged needs it first, always with this
     * activity as its result listener; released in onDestroy.
     */
    private DocumentPwdPopuWindow mDocumentPwdPopuWindow;
    private View mView;

    private GKConfigHolder mGKConfigHolder;
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, DocumentSafetyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_safety);
        mGKConfigHolder = GKConfigController.getInstance().getLocalConfig();
        initView();
    }

    private void initView() {
        mView = (View) findViewById(R.id.layout_documentsafety);
        mTtbvTop = (TopTitleBackView) findViewById(R.id.ttbv_documentsafety_toptitle);
        setTopTitleViewHeight(new View[] {mTtbvTop.getTopFitView()});
        mTtbvTop.setTitle(getString(R.string.safety));
        mTtbvTop.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DocumentSafetyActivity.this.finish();
            }
        });
        mIwmlDocumentPwd = (ItemWithMoreLayout) findViewById(R.id.iwml_documentsafety_pwd);
        mIwmlDocumentPwd.setOnClickListener(this);
        mIwslFingerprint = (ItemWithSwitchLayout) findViewById(R.id.iwsl_documentsafety_fingerprint);
        mIwslFingerprint.setOnCheckedChangeListener(this);
        // Restores the saved fingerprint state onto the switch before uiState decides whether the
        // switch is visible.
        if (mGKConfigHolder != null){
            mIwslFingerprint.setSwitch(mGKConfigHolder.isCanFingerprint());
        }

        uiState();

    }

    /**
     * Redraws the rows from the config. The password row reads "no password" while the stored
     * password is empty and "reset password" otherwise. The fingerprint row ends up visible only
     * when a password exists and the popup's isSupport() is true.
     */
    private void uiState() {
        mIwslFingerprint.setVisibility(View.VISIBLE);
        mIwmlDocumentPwd.setRightInfo(getString(TextUtils.isEmpty(mGKConfigHolder.getDocumentPwd()) ? R.string.noDocumentPwd : R.string.documentResetPwd));
        if (!TextUtils.isEmpty(mGKConfigHolder.getDocumentPwd())){
            // The popup is created here because isSupport is asked of it.
            if (mDocumentPwdPopuWindow == null){
                mDocumentPwdPopuWindow = new DocumentPwdPopuWindow(DocumentSafetyActivity.this);
                mDocumentPwdPopuWindow.setResultBackListener(this);
            }
            if (mDocumentPwdPopuWindow.isSupport()){
                mIwslFingerprint.setVisibility(View.VISIBLE);
            } else {
                mIwslFingerprint.setVisibility(View.GONE);
            }
        } else {
            mIwslFingerprint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GKConfigController.getInstance().saveConfig(mGKConfigHolder);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iwml_documentsafety_pwd:
                if (mDocumentPwdPopuWindow == null){
                    mDocumentPwdPopuWindow = new DocumentPwdPopuWindow(DocumentSafetyActivity.this);
                    mDocumentPwdPopuWindow.setResultBackListener(this);
                }
                // Mode 1000 is used when no password exists. Otherwise mode 1002 is used, with the
                // stored password handed over for checking. pwdBack stores the returned value for
                // both modes.
                if (TextUtils.isEmpty(mGKConfigHolder.getDocumentPwd())){
                    mDocumentPwdPopuWindow.setMode(1000);
                    mDocumentPwdPopuWindow.showAtLocation(mView, 0);
                } else {
                    mDocumentPwdPopuWindow.setMode(1002);
                    mDocumentPwdPopuWindow.setCheckPwd(mGKConfigHolder.getDocumentPwd());
                    mDocumentPwdPopuWindow.showAtLocation(mView, 0);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b){
            // If fingerprint is already enabled, turning the switch on changes nothing; this
            // covers the switch being restored to on in initView.
            if (mGKConfigHolder != null && mGKConfigHolder.isCanFingerprint()){
                // fingerprint already enabled, nothing to do
            } else {
                String[] permissionArray = new String[] {Manifest.permission.USE_FINGERPRINT};
                // Without the permission, the permission is requested and the switch is turned
                // back off, so the user must toggle it again after granting.
                if (!EasyPermissions.hasPermissions(this, permissionArray)) {
                    EasyPermissions.requestPermissions(DocumentSafetyActivity.this, getString(R.string.permissionMiss), Permissions_Code, permissionArray);
                    compoundButton.setChecked(false);
                } else {
                    if (mDocumentPwdPopuWindow == null) {
                        mDocumentPwdPopuWindow = new DocumentPwdPopuWindow(DocumentSafetyActivity.this);
                        mDocumentPwdPopuWindow.setResultBackListener(this);
                    }
                    // The switch is reset to off while the popup runs in mode 1005; only a
                    // successful pwdBack for mode 1005 turns it on through setSwitch(ok).
                    mDocumentPwdPopuWindow.setMode(1005);
                    mDocumentPwdPopuWindow.showAtLocation(mView, 0);
                    compoundButton.setChecked(false);
                }
            }
        } else {
            // Turning the switch off clears the flag directly, with no popup. The
            // setChecked(false) calls above also arrive here when they change the switch's state.
            mGKConfigHolder.setCanFingerprint(false);
        }
    }

    @Override
    public void pwdBack(DocumentPwdPopuWindow documentPwdPopuWindow, int mode, int mode2, boolean ok, String md5Pwd) {
        // For modes 1005 and 1004 the popup stays open when ok is false; for every other mode it
        // is dismissed at once.
        if (1005 == mode2 || 1004 == mode2){
            if (ok) {
                documentPwdPopuWindow.dismiss();
            }
        } else {
            documentPwdPopuWindow.dismiss();
        }
        switch (mode2){
            case 1000:
                mGKConfigHolder.setDocumentPwd(md5Pwd);
                uiState();
                break;
            case 1002:
                mGKConfigHolder.setDocumentPwd(md5Pwd);
                uiState();
                break;
            case 1001:
                // Mode 1001 clears the password; uiState then hides the fingerprint row, because
                // it needs a password.
                mGKConfigHolder.setDocumentPwd("");
                uiState();
                break;
            case 1005:
                // The config flag and the visible switch are set from the same ok value, so they
                // stay in step.
                mGKConfigHolder.setCanFingerprint(ok);
                mIwslFingerprint.setSwitch(ok);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is released before the views are detached.
        if (mDocumentPwdPopuWindow != null){
            mDocumentPwdPopuWindow.onDestroy();
            mDocumentPwdPopuWindow = null;
        }
        // The listener is removed first, so the switch no longer calls back into this activity
        // during teardown.
        mIwslFingerprint.setOnCheckedChangeListener(null);
        ViewNullUtils.nullView(mView);
        ViewNullUtils.nullView(mTtbvTop);
        ViewNullUtils.nullView(mIwmlDocumentPwd);
        ViewNullUtils.nullView(mIwslFingerprint);
        super.onDestroy();
    }
}
