/*
 * Builds the title and the list of setting rows for one of four settings pages, picked by the page
 * constant given at construction. The constructor reads the local config holder and two parameter
 * entities from GKConfigController once, so the rows show the values as of that moment.
 * setTitleView and attachItemContainer each switch on the page type. Only the scan page adds rows,
 * and each row is tagged with its localized title so that the shared click listener can tell the
 * rows apart.
 */
package com.teltedor.gkscan.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.GKConfigHolder;
import com.teltedor.gkscan.controller.ParameterEntity;
import com.teltedor.gkscan.ui.view.ItemWithMoreLayout;
import com.teltedor.gkscan.utils.Utils;

public class SettingDetailedManager {

    /**
     * These are the page type values passed to the constructor; any other value leaves the title
     * unchanged and adds no rows.
     */
    public static final int PAGE_SCAN = 1000;
    public static final int PAGE_MANAGER = 1001;
    public static final int PAGE_EXPORT = 1002;
    public static final int PAGE_SAFETY = 1003;

    private ParameterEntity mParameterToogleEntity;
    private ParameterEntity mParameterFliterEntity;
    private Context mContext;
    private int mSettingType;
    private GKConfigHolder mGKConfigHolder;


    public SettingDetailedManager(Context mContext, int mSettingType) {
        this.mSettingType = mSettingType;
        this.mContext = mContext;
        // This is a snapshot of the config, and a null holder makes fillScanContainer add nothing.
        mGKConfigHolder = GKConfigController.getInstance().getLocalConfig();
        mParameterToogleEntity = GKConfigController.getInstance().getParameterToogle();
        mParameterFliterEntity = GKConfigController.getInstance().getParameterFliter();
    }

    public void setTitleView(TextView tvTitle) {
        //不同页面的标题展示
        switch (mSettingType) {
            case PAGE_SCAN:
                tvTitle.setText(mContext.getString(R.string.scanSetting));
                break;
            case PAGE_MANAGER:
                tvTitle.setText(mContext.getString(R.string.documentManager));
                break;
            case PAGE_EXPORT:
                tvTitle.setText(mContext.getString(R.string.documentExport));
                break;
            case PAGE_SAFETY:
                tvTitle.setText(mContext.getString(R.string.safety));
                break;
        }
    }


    public void attachItemContainer(LinearLayout llContainer) {
        switch (mSettingType) {
            case PAGE_SCAN:
                fillScanContainer(llContainer);
                break;

            case PAGE_MANAGER:
                fillManagerContainer(llContainer);
                break;
            case PAGE_EXPORT:
                fillExportContainer(llContainer);
                break;
            case PAGE_SAFETY:
                fillSafetyContainer(llContainer);
                break;
        }
    }


    /**
     * 填充扫描设置页面
     */
    private void fillScanContainer(LinearLayout llContainer) {

        // Without a config holder no row is added, so the scan page stays empty.
        if (null == mGKConfigHolder) {
            return;
        }
        ItemWithMoreLayout item;

        // One LayoutParams object, full width and 50 dp high, is shared by all five rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(50f));
        //图片质量：
        item = new ItemWithMoreLayout(mContext);
        item.setLayoutParams(params);
        // With no picture size, the row gets a blank title and no size text, but it still gets its
        // tag and listener.
        if (null == mGKConfigHolder.getPicSize()) {
            item.setLeftTitle("");
        } else {
            // The size is shown as width * height, for example 1920 * 1080 for a 1920 by 1080
            // size.
            item.setLeftTitle(mContext.getString(R.string.picQuality))
                    .setRightInfo(mGKConfigHolder.getPicSize().getWidth() + " * " + mGKConfigHolder.getPicSize().getHeight());
        }
        // The tag is the localized title string, which onClick compares against getString results,
        // so both must use the same resource.
        item.setTag(mContext.getString(R.string.picQuality));
        item.setOnClickListener(mOnClickListener);
        llContainer.addView(item);
        //图片质量：  end


        //自动裁边
        item = new ItemWithMoreLayout(mContext);
        item.setLayoutParams(params);
        item.setLeftTitle(mContext.getString(R.string.autoTrim))
                .setRightInfo(mParameterToogleEntity.getValue(mGKConfigHolder.getAutoTrim()));
        item.setTag(mContext.getString(R.string.autoTrim));
        item.setOnClickListener(mOnClickListener);
        llContainer.addView(item);
        //自动裁边 end


        //自动过滤：
        item = new ItemWithMoreLayout(mContext);
        item.setLayoutParams(params);
        item.setLeftTitle(mContext.getString(R.string.autoFliter))
                .setRightInfo(mParameterFliterEntity.getValue(mGKConfigHolder.getAutoFliter()));
        item.setTag(mContext.getString(R.string.autoFliter));
        item.setOnClickListener(mOnClickListener);
        llContainer.addView(item);
        //自动过滤 end


        //自动跳转系统相机：
        item = new ItemWithMoreLayout(mContext);
        item.setLayoutParams(params);
        item.setLeftTitle(mContext.getString(R.string.useSystemCamera))
                .setRightInfo(mParameterToogleEntity.getValue(mGKConfigHolder.getUseSystemCamera()));
        item.setTag(mContext.getString(R.string.useSystemCamera));
        item.setOnClickListener(mOnClickListener);
        llContainer.addView(item);
        //自动跳转系统相机 end

        //自动跳转系统相册：
        item = new ItemWithMoreLayout(mContext);
        item.setLayoutParams(params);
        item.setLeftTitle(mContext.getString(R.string.useSystemAlbum))
                .setRightInfo(mParameterToogleEntity.getValue(mGKConfigHolder.getUseSystemAlbum()));
        item.setTag(mContext.getString(R.string.useSystemAlbum));
        item.setOnClickListener(mOnClickListener);
        llContainer.addView(item);
        //自动跳转系统相册 end

    }


    private void fillManagerContainer(LinearLayout llContainer) {

    }

    private void fillExportContainer(LinearLayout llContainer) {

    }

    private void fillSafetyContainer(LinearLayout llContainer) {

    }


    /**
     * A single listener serves every row and tells the rows apart only by their String tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null || v.getTag() == null) {
                return;
            }

            // The cast assumes a String tag, as every row set up in fillScanContainer has.
            String tag = (String) v.getTag();
            //图片质量
            if (mContext.getString(R.string.picQuality).equals(tag)) {


            }
            //自动裁边
            else if (mContext.getString(R.string.autoTrim).equals(tag)) {
            }
            //自动过滤
            else if (mContext.getString(R.string.autoFliter).equals(tag)) {

            }
            //自动跳转系统相机
            else if (mContext.getString(R.string.useSystemCamera).equals(tag)) {
            }
            //自动跳转系统相册
            else if (mContext.getString(R.string.useSystemAlbum).equals(tag)) {
            }
        }
    };
}
