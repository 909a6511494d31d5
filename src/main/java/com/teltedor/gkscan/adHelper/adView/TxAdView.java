package com.teltedor.gkscan.adHelper.adView;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Describe:广告加载View
 * 定义开屏广告与信息流view所需要的基础方法
 */
public interface TxAdView {

    /**
     * 加载广告View
     * @param activity Activity
     * @param skipView skipView
     * @param appId appid
     * @param posId pos_id
     * @param txAdViewListener 广告状态回调
     */
    void loadAd(Activity activity, TextView skipView, String appId, String posId, TxAdViewListener txAdViewListener);

    void onResume();

    void onPause();

    /**
     * Implementations drop their references and clear the listener here, so later SDK callbacks
     * reach no listener.
     */
    void onDestory();

    View getView();
}
