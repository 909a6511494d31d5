/*
 * Process-wide holder for the app's settings. getConfig loads a GKConfigHolder once and keeps it
 * in memory: it parses the JSON stored in shared preferences under "sp_config", or uses the
 * defaults when nothing is stored. saveConfig writes the current holder, or a given one, back as
 * JSON. On first request the class also builds fixed tables of toggle and filter options, with
 * labels read from the application context's resources.
 */
package com.teltedor.gkscan.controller;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;

import java.util.ArrayList;

public class GKConfigController {

    public static final String SP_CONFIG = "sp_config";

    /*PDF文档中的一页 高度*/
    public static int PDF_PAGE_HEIGHT = 792;
    /*PDF文档中的一页 宽度*/
    public static int PDF_PAGE_WIDTH = 612;

    /**
     * Values for GKConfigHolder's sortType.
     */
    public static final int
            SORT_UPDATEDATETIME = 0,
            SORT_CREATETIME = 1,
            SORT_DRY = 2;

    private volatile static GKConfigController instance;
    private GKConfigHolder mGKConfigHolder;
    private Context mContext;

    private ParameterEntity mParameterToogle = null;
    private ParameterEntity mParameterFliter = null;
    private ArrayList mFliterList;

    private GKConfigController() {
        mContext = GKAppLication.getAppContext();
    }

    /**
     * Every call takes the class lock, so even with concurrent callers only one instance is ever
     * created.
     */
    public static GKConfigController getInstance() {
        synchronized (GKConfigController.class) {
            if (instance == null) {
                instance = new GKConfigController();
            }
            return instance;
        }
    }

    /**
     * Built once: key 1 labelled open, key 0 labelled close.
     */
    public ParameterEntity getParameterToogle(){
        if (mParameterToogle == null) {
            mParameterToogle = new ParameterEntity();
            mParameterToogle
                    .addOption(1, mContext.getString(R.string.open))
                    .addOption(0,mContext.getString(R.string.close));
        }
        return mParameterToogle;
    }

    /**
     * Holds the same six codes and labels as getFliterList, but in a HashMap, which does not keep
     * their insertion order.
     */
    public ParameterEntity getParameterFliter() {
        if (mParameterFliter == null) {
            mParameterFliter = new ParameterEntity();
            mParameterFliter
                    .addOption(-1,mContext.getString(R.string.fliter_empty))
                    .addOption(15,mContext.getString(R.string.fliter_linear))
                    .addOption(1,mContext.getString(R.string.fliter_complex))
                    .addOption(10,mContext.getString(R.string.fliter_gray))
                    .addOption(16,mContext.getString(R.string.fliter_white_black))
                    .addOption(1001,mContext.getString(R.string.gpu_fliter_color_invert));
        }
        return mParameterFliter;
    }

    /**
     * Unlike getParameterFliter, this list keeps the order the entries were added in.
     */
    public ArrayList<FliterSettingHolder> getFliterList(){
        if (mFliterList == null) {
            mFliterList = new ArrayList<>();
            mFliterList.add(new FliterSettingHolder(-1, mContext.getString(R.string.fliter_empty)));
            mFliterList.add(new FliterSettingHolder(15, mContext.getString(R.string.fliter_linear)));
            mFliterList.add(new FliterSettingHolder(1, mContext.getString(R.string.fliter_complex)));
            mFliterList.add(new FliterSettingHolder(10, mContext.getString(R.string.fliter_gray)));
            mFliterList.add(new FliterSettingHolder(16, mContext.getString(R.string.fliter_white_black)));
            mFliterList.add(new FliterSettingHolder(1001, mContext.getString(R.string.gpu_fliter_color_invert)));
        }
        return mFliterList;
    }

    /**
     * The holder is cached after the first load. getLocalConfig always reads storage again and
     * replaces the cache.
     */
    public GKConfigHolder getConfig() {
        if (mGKConfigHolder == null) {
            mGKConfigHolder = getLocalConfig();
        }
        return mGKConfigHolder;
    }

    public GKConfigHolder getLocalConfig() {
        String strConfig = (String) SharedPreferencesHelper.getInstance().get(SP_CONFIG, "");
        if (TextUtils.isEmpty(strConfig)){
            mGKConfigHolder = GKConfigHolder.init();
        }else {
            mGKConfigHolder = JSON.parseObject(strConfig, GKConfigHolder.class);
        }
        return mGKConfigHolder;
    }

    /**
     * 将配置保存
     */
    public void saveConfig(GKConfigHolder GKConfigHolder) {
        mGKConfigHolder = GKConfigHolder;
        String strConfigJson = JSONObject.toJSONString(mGKConfigHolder);
        SharedPreferencesHelper.getInstance().put(SP_CONFIG, strConfigJson);
    }

    /**
     * Persists the cached holder, so changes made to the object returned by getConfig are saved by
     * calling this.
     */
    public void saveConfig() {
        String strConfigJson = JSONObject.toJSONString(mGKConfigHolder);
        SharedPreferencesHelper.getInstance().put(SP_CONFIG, strConfigJson);
    }

    /**
     * An inner class, so each instance is tied to the controller; toString returns the label so
     * that list adapters display it.
     */
    public class FliterSettingHolder {
        public int type;
        public String name;

        public FliterSettingHolder(int type, String name) {
            this.type = type;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

}
