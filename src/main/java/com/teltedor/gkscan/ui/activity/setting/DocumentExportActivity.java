/*
 * Opens the document export settings screen. onCreate loads the local config holder before
 * initView, so the email row can show the stored address. The back button in the title bar
 * finishes the screen, and all three rows send their clicks to this activity's onClick, which
 * dispatches on the view id.
 */
package com.teltedor.gkscan.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.GKConfigHolder;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.ItemWithMoreLayout;
import com.teltedor.gkscan.ui.view.RadioGroupPopWindow;
import com.teltedor.gkscan.ui.view.TopTitleBackView;

public class DocumentExportActivity extends BaseActivity implements View.OnClickListener {
    private TopTitleBackView mTtbvTop;

    private ItemWithMoreLayout mIwmlAccounntManager;
    private ItemWithMoreLayout mIwmlEmailToSelf;
    private ItemWithMoreLayout mIwmlRecord;

    private View mView;

    private GKConfigHolder mGKConfigHolder;
    private RadioGroupPopWindow mRadioGroupPopWindow;

    public static void launch(Activity srcActivity) {
        srcActivity.startActivity(new Intent(srcActivity, DocumentExportActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_export);
        // The holder must be loaded before initView runs, because initView reads the stored email
        // from it.
        mGKConfigHolder = GKConfigController.getInstance().getLocalConfig();

        initView();
    }

    private void initView() {
        mView = findViewById(R.id.layout_documentExport);
        mTtbvTop = (TopTitleBackView) findViewById(R.id.ttbv_layout_documentExport_toptitle);
        setTopTitleViewHeight(mTtbvTop.getTopFitView());
        mTtbvTop.setTitle(getString(R.string.documentExport));
        mTtbvTop.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIwmlAccounntManager = (ItemWithMoreLayout) findViewById(R.id.iwml_layout_documentExport_accountManager);
        mIwmlAccounntManager.setOnClickListener(this);
        mIwmlEmailToSelf = (ItemWithMoreLayout) findViewById(R.id.iwml_layout_documentExport_sendEmailToSelt);
        // The right-hand text is set once, from the holder as it was read at creation, and nothing
        // shown here sets it again while the screen stays open.
        mIwmlEmailToSelf.setRightInfo(mGKConfigHolder.getMyEmail());
        mIwmlEmailToSelf.setOnClickListener(this);
        mIwmlRecord = (ItemWithMoreLayout) findViewById(R.id.iwml_layout_documentExport_record);
        mIwmlRecord.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The null check lets onDestroy run whether or not a pop-up window was ever assigned, and
        // the field is cleared after the window's own onDestroy.
        if (mRadioGroupPopWindow != null) {
            mRadioGroupPopWindow.onDestroy();
            mRadioGroupPopWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the account manager id has a case, and that case just leaves the switch; clicks
        // with any other id match no case.
        switch (v.getId()) {
            case R.id.iwml_layout_documentExport_accountManager:
                break;
        }
    }
}
