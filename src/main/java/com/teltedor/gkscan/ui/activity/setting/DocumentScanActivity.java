/*
 * Scan settings screen with one row for the picture size and four option rows: auto trim, auto
 * filter, system camera and system album. onResume reloads the local config and refreshes every
 * row label, so a size saved by DocumentPicSizeActivity shows when the user returns. Tapping an
 * option row opens one reused RadioGroupPopWindow filled with either the filter or the toggle
 * option map. selectBack writes the chosen id into the config, refreshes that row and dismisses
 * the popup. onPause saves the config.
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

import java.util.Map;

public class DocumentScanActivity extends BaseActivity implements View.OnClickListener, RadioGroupPopWindow.RadioSelectBack {

    private View mView;
    private TopTitleBackView mTtbvTop;
    private ItemWithMoreLayout mIwmlPicQuality;
    private ItemWithMoreLayout mIwmlAutoTrim;
    private ItemWithMoreLayout mIwmlAutoFliter;
    private ItemWithMoreLayout mIwmlUseSystemCamera;
    private ItemWithMoreLayout mIwmlUseSystemAblum;

    /**
     * Set in onResume rather than onCreate; onClick, selectBack and onPause all use the instance
     * loaded by the latest resume.
     */
    private GKConfigHolder mGKConfigHolder;

    /**
     * Passed to the popup as its id and returned as id in selectBack, which uses it to tell which
     * setting the choice belongs to.
     */
    public static final int RADIO_ID_AUTOTRIM = 1000;
    public static final int RADIO_ID_AUTOFLITER = 1001;
    public static final int RADIO_ID_USESYSTEMCAMERA = 1002;
    public static final int RADIO_ID_USESYSTEMABLUM = 1003;
    /**
     * One popup is shared by all four option rows; it is created on the first showDialog call and
     * then retargeted for each later call.
     */
    private RadioGroupPopWindow mRadioGroupPopWindow;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, DocumentScanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_scan);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume. The size screen's onPause runs before this activity resumes,
        // so its saved size is already present.
        mGKConfigHolder = GKConfigController.getInstance().getLocalConfig();
        if (mGKConfigHolder.getPicSize() == null) {
            mIwmlPicQuality.setRightInfo("");
        } else {
            // Unlike the size screen, the label here shows width first, then height.
            mIwmlPicQuality.setRightInfo(getString(R.string.picQuality)).setRightInfo(mGKConfigHolder.getPicSize().getWidth() + " * " + mGKConfigHolder.getPicSize().getHeight());
        }

        // getValue turns the stored integer into display text; the toggle parameter serves three
        // rows and the filter parameter serves auto filter.
        mIwmlAutoTrim.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.getAutoTrim()));
        mIwmlAutoFliter.setRightInfo(GKConfigController.getInstance().getParameterFliter().getValue(mGKConfigHolder.getAutoFliter()));
        mIwmlUseSystemCamera.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.getUseSystemCamera()));
        mIwmlUseSystemAblum.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.getUseSystemAlbum()));
    }

    private void initView() {
        mView = (View) findViewById(R.id.layout_documentscan);
        mTtbvTop = (TopTitleBackView) findViewById(R.id.ttbv_documentscan_toptitle);
        setTopTitleViewHeight(new View[]{mTtbvTop.getTopFitView()});
        mTtbvTop.setTitle(getString(R.string.scanSetting));
        mTtbvTop.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DocumentScanActivity.this.finish();
            }
        });
        mIwmlPicQuality = (ItemWithMoreLayout) findViewById(R.id.iwml_documentscan_picQuality);
        mIwmlPicQuality.setOnClickListener(this);
        mIwmlAutoTrim = (ItemWithMoreLayout) findViewById(R.id.iwml_documentscan_autoTrim);
        mIwmlAutoTrim.setOnClickListener(this);
        mIwmlAutoFliter = (ItemWithMoreLayout) findViewById(R.id.iwml_documentscan_autoFliter);
        mIwmlAutoFliter.setOnClickListener(this);

        mIwmlUseSystemCamera = (ItemWithMoreLayout) findViewById(R.id.iwml_documentscan_useSystemCamera);
        mIwmlUseSystemCamera.setOnClickListener(this);
        mIwmlUseSystemAblum = (ItemWithMoreLayout) findViewById(R.id.iwml_documentscan_useSystemAblum);
        mIwmlUseSystemAblum.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iwml_documentscan_autoFliter:
                // Only auto filter passes true, which selects the filter option map; the other
                // three rows use the toggle map.
                showDialog(RADIO_ID_AUTOFLITER, getString(R.string.autoFliter), getString(R.string.autoFliterTips), mGKConfigHolder.getAutoFliter(), true);
                break;
            case R.id.iwml_documentscan_autoTrim:
                showDialog(RADIO_ID_AUTOTRIM, getString(R.string.autoTrim), getString(R.string.autoTrimTips), mGKConfigHolder.getAutoTrim(), false);
                break;
            case R.id.iwml_documentscan_picQuality:
                // No result is returned from the size screen; the new size is picked up by the
                // reload in onResume.
                DocumentPicSizeActivity.launch(this);
                break;
            case R.id.iwml_documentscan_useSystemAblum:
                showDialog(RADIO_ID_USESYSTEMABLUM, getString(R.string.useSystemAlbum), getString(R.string.useSystemAlbumTips), mGKConfigHolder.getUseSystemAlbum(), false);
                break;
            case R.id.iwml_documentscan_useSystemCamera:
                showDialog(RADIO_ID_USESYSTEMCAMERA, getString(R.string.useSystemCamera), getString(R.string.useSystemCameraTips), mGKConfigHolder.getUseSystemCamera(), false);
                break;
        }
    }

    @Override
    public void selectBack(RadioGroupPopWindow friendPopuwindow, int id, int selectID) {
        // Each branch stores selectID and then relabels its row from the stored value, so the
        // label always matches the config.
        switch (id) {
            case RADIO_ID_AUTOFLITER:
                mGKConfigHolder.setAutoFliter(selectID);
                mIwmlAutoFliter.setRightInfo(GKConfigController.getInstance().getParameterFliter().getValue(mGKConfigHolder.getAutoFliter()));
                break;
            case RADIO_ID_AUTOTRIM:
                mGKConfigHolder.setAutoTrim(selectID);
                mIwmlAutoTrim.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.getAutoTrim()));
                break;
            case RADIO_ID_USESYSTEMCAMERA:
                mGKConfigHolder.setUseSystemCamera(selectID);
                mIwmlUseSystemCamera.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.getUseSystemCamera()));
                break;
            case RADIO_ID_USESYSTEMABLUM:
                mGKConfigHolder.setUseSystemAlbum(selectID);
                mIwmlUseSystemAblum.setRightInfo(GKConfigController.getInstance().getParameterToogle().getValue(mGKConfigHolder.getUseSystemAlbum()));
                break;
        }
        // Dismissed for any id, including one that matches no case.
        friendPopuwindow.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GKConfigController.getInstance().saveConfig(mGKConfigHolder);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared popup if one was ever created.
        if (mRadioGroupPopWindow != null){
            mRadioGroupPopWindow.onDestroy();
            mRadioGroupPopWindow = null;
        }
        super.onDestroy();
    }

    private void showDialog(int id, String title, String tips, int selectId, boolean fliter) {
        // The fliter flag chooses which parameter's option map fills the radio list.
        Map<Integer, String> optionMap = fliter ? GKConfigController.getInstance().getParameterFliter().getOptionMap() : GKConfigController.getInstance().getParameterToogle().getOptionMap();
        if (mRadioGroupPopWindow == null) {
            // On the first call, the static factory builds and shows the popup, and the instance
            // is kept. Later calls reset the title, tips, id, selection and items on that instance
            // before showing it again.
            mRadioGroupPopWindow = RadioGroupPopWindow.showAtLocation(this, id, title, tips, optionMap, selectId, mView, this);
        } else {
            mRadioGroupPopWindow.setTitle(title);
            mRadioGroupPopWindow.setTips(tips);
            mRadioGroupPopWindow.setItems(id, selectId, optionMap);
            mRadioGroupPopWindow.showAtLocation(mView);
        }
    }
}
