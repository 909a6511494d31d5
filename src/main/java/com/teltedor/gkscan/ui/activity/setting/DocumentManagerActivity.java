/*
 * Drives the document settings screen, where each row shows the current value of one setting on
 * its right side. onResume loads a local config holder from GKConfigController and fills every row
 * from it. The three toggle rows share one RadioGroupPopWindow, and selectBack writes the choice
 * into that holder, which onPause then saves. The save directory skips the holder: its input
 * dialog writes straight into the controller's config and saves it at once. Naming and PDF page
 * size are edited in separate activities, and when the user comes back here, onResume refreshes
 * the rows.
 */
package com.teltedor.gkscan.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.GKConfigHolder;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.ItemWithMoreLayout;
import com.teltedor.gkscan.ui.view.RadioGroupPopWindow;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件管理界面
 * 命名，时间格式，图片详细选项，是否展示tab，保存目录
 */
public class DocumentManagerActivity extends BaseActivity implements View.OnClickListener, RadioGroupPopWindow.RadioSelectBack {
    /**
     * Ids passed into showRWDialog and handed back as selectBack's id, so the shared popup can
     * tell which setting it was opened for.
     */
    public static final int RADIO_ID_IMGDETAILED = 1000;
    public static final int RADIO_ID_SHOWTAG = 1001;
    public static final int RADIO_ID_BLANK = 1002;
    /**
     * Root layout, used only as the anchor view when the radio popup is shown.
     */
    private View mView;
    private TopTitleBackView mTtbvTop;
    private ItemWithMoreLayout mIwmlDocumentName;
    private ItemWithMoreLayout mIwmlImgDetailed;
    private ItemWithMoreLayout mIwmlShowTabBar;
    private ItemWithMoreLayout mIwmlSavePath;
    private ItemWithMoreLayout mIwmlPdfSize, mIwmlPdfBlank;
    /**
     * Assigned in onResume, which runs before any row can be clicked. selectBack changes it and
     * onPause saves it.
     */
    private GKConfigHolder mGKConfigHolder;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DocumentManagerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_manager);
        initView();
    }


    private void initView() {
        mView = findViewById(R.id.layout_documentmanager);
        mTtbvTop = (TopTitleBackView) findViewById(R.id.ttbv_documentmanager_toptitle);
        setTopTitleViewHeight(mTtbvTop.getTopFitView());
        mTtbvTop.setTitle(getString(R.string.documentManager));
        mTtbvTop.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIwmlDocumentName = (ItemWithMoreLayout) findViewById(R.id.iwml_documentmanager_documentname);
        mIwmlDocumentName.setOnClickListener(this);

        mIwmlImgDetailed = (ItemWithMoreLayout) findViewById(R.id.iwml_documentmanager_imgDetailed);
        mIwmlImgDetailed.setOnClickListener(this);

        mIwmlShowTabBar = (ItemWithMoreLayout) findViewById(R.id.iwml_documentmanager_showTag);
        mIwmlShowTabBar.setOnClickListener(this);

        mIwmlPdfSize = (ItemWithMoreLayout) findViewById(R.id.iwml_documentmanager_pdfSize);
        mIwmlPdfSize.setOnClickListener(this);

        mIwmlPdfBlank = (ItemWithMoreLayout) findViewById(R.id.iwml_documentmanager_pdfBlank);
        mIwmlPdfBlank.setOnClickListener(this);

        mIwmlSavePath = (ItemWithMoreLayout) findViewById(R.id.iwml_documentmanager_savePath);
        mIwmlSavePath.setOnClickListener(this);
        // The save path is read from getConfig() rather than the local holder, so it is set once
        // here and afterwards only by the path dialog callbacks.
        mIwmlSavePath.setRightInfo(GKConfigController.getInstance().getConfig().getFilesavePath());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume rather than once in onCreate, so the rows reflect the config as
        // it stands when the screen comes back to the front.
        mGKConfigHolder = GKConfigController.getInstance().getLocalConfig();
        // The stored document format is a SimpleDateFormat pattern with the placeholder %&TAG%&
        // swapped for a localized string. The row previews today's date through that pattern, and
        // a pattern that is not valid after the swap makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mGKConfigHolder.getDocumentFormat().replace("%&TAG%&", getString(R.string.allProj_cn)));
        mIwmlDocumentName.setRightInfo(simpleDateFormat.format(new Date()));
        // The toggles are stored as ints, and getParameterToogle().getValue maps each int to its
        // display text.
        mIwmlImgDetailed.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.getIsShowDetailed()));
        mIwmlShowTabBar.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.getIsShowTab()));
        mIwmlPdfSize.setRightInfo(mGKConfigHolder.getPdfSize().getWidth() + "cm * " + mGKConfigHolder.getPdfSize().getHeight() + "cm");
        // The blank-page setting is a boolean, so it is turned into 1 or 0 to reuse the same
        // option text as the int toggles.
        mIwmlPdfBlank.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.isPDFBlank() ? 1 : 0));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the holder, including any radio choices made through selectBack while the screen
        // was shown.
        GKConfigController.getInstance().saveConfig(mGKConfigHolder);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iwml_documentmanager_documentname:
                DocumentCustomNameActivity.launch(this);
                break;
            case R.id.iwml_documentmanager_imgDetailed:
                showRWDialog(RADIO_ID_IMGDETAILED, getString(R.string.showPicDetailed), getString(R.string.showPicDetailedTips), mGKConfigHolder.getIsShowDetailed());
                break;
            case R.id.iwml_documentmanager_showTag:
                showRWDialog(RADIO_ID_SHOWTAG, getString(R.string.showTagBar), getString(R.string.showTagBarTips), mGKConfigHolder.getIsShowTab());

                break;
            case R.id.iwml_documentmanager_savePath:
                // Removes the BASE_LOCAL_PATH_URL + separator prefix so the dialog shows only the
                // relative part: with base B and stored path "B/Scan/", the field shows "Scan/".
                // The stored path must be at least as long as that prefix, or substring throws
                // StringIndexOutOfBoundsException.
                String subPath = GKConfigController.getInstance().getConfig().getFilesavePath().substring((FileUtils.BASE_LOCAL_PATH_URL + File.separator).length());

                MaterialDialogUtils.showInputDialog(
                        DocumentManagerActivity.this, "修改文件保存路径", "内部存储/")
                        .input(subPath, "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Rebuilds an absolute path with a trailing separator, so typing
                                // "Scan" stores B + "/Scan/".
                                String inputPath = FileUtils.BASE_LOCAL_PATH_URL + File.separator  + input + File.separator;
                                ToastUtils.showNormal("文件将被存储在:" + inputPath);
                                // Written to the controller's config and saved at once, apart from
                                // the holder that onPause saves.
                                GKConfigController.getInstance().getConfig().setFilesavePath(inputPath);
                                GKConfigController.getInstance().saveConfig();
                                if (mIwmlSavePath != null) {
                                    mIwmlSavePath.setRightInfo(GKConfigController.getInstance().getConfig().getFilesavePath());
                                }
                            }
                        })
                        .neutralText("还原路径")
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The neutral button resets the path to FileUtils.LocalPath
                                // instead of using the typed text.
                                String inputPath = FileUtils.LocalPath;
                                ToastUtils.showNormal("文件将被存储在:" + inputPath);
                                GKConfigController.getInstance().getConfig().setFilesavePath(inputPath);
                                GKConfigController.getInstance().saveConfig();
                                if (mIwmlSavePath != null) {
                                    mIwmlSavePath.setRightInfo(GKConfigController.getInstance().getConfig().getFilesavePath());
                                }
                            }
                        })
                        .show();
                break;
            case R.id.iwml_documentmanager_pdfSize:
                DocumentPdfSizeActivity.launch(this);
                break;
            case R.id.iwml_documentmanager_pdfBlank:
                showRWDialog(RADIO_ID_BLANK, getString(R.string.pdfBlank), getString(R.string.pdfBlankTips), mGKConfigHolder.isPDFBlank() ? 1 : 0);
                break;
        }
    }


    /**
     * Here id is the RADIO_ID_* value the popup was opened with, and value is the chosen option
     * key. Only the holder and the row text change; nothing is written to storage until onPause.
     */
    @Override
    public void selectBack(RadioGroupPopWindow radioGroupPopWindow, int id, int value) {
        switch (id) {
            case RADIO_ID_IMGDETAILED:
                mGKConfigHolder.setIsShowDetailed(value);
                mIwmlImgDetailed.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.getIsShowDetailed()));
                break;
            case RADIO_ID_SHOWTAG:
                mGKConfigHolder.setIsShowTab(value);
                mIwmlShowTabBar.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.getIsShowTab()));
                break;
            case RADIO_ID_BLANK:
                // Any nonzero option value counts as true.
                mGKConfigHolder.setPDFBlank(value != 0);
                mIwmlPdfBlank.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(value));
                break;
        }
        radioGroupPopWindow.dismiss();
    }

    /**
     * Created on first use and reused for all three toggle rows.
     */
    private RadioGroupPopWindow mRadioGroupPopWindow;

    /**
     * checkId is the setting's current value, so the popup opens with that option selected.
     */
    private void showRWDialog(int id, String title, String tips, int checkId) {

        if (mRadioGroupPopWindow == null) {
            mRadioGroupPopWindow = RadioGroupPopWindow.showAtLocation(this, id, title, tips,
                    GKConfigController.getInstance().getParameterToogle().getOptionMap(), checkId, mView, this);
        } else {
            // On reuse, title, tips, id and items are all reset before showing, so selectBack
            // reports the id of the row that opened it this time.
            mRadioGroupPopWindow.setTitle(title);
            mRadioGroupPopWindow.setTips(tips);
            mRadioGroupPopWindow.setItems(id, checkId, GKConfigController.getInstance().getParameterToogle().getOptionMap());
            mRadioGroupPopWindow.showAtLocation(mView);
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the popup and drops the reference before the activity is torn down.
        if (mRadioGroupPopWindow != null) {
            mRadioGroupPopWindow.onDestroy();
            mRadioGroupPopWindow = null;
        }
        super.onDestroy();
    }
}
