package com.teltedor.gkscan.adHelper.adView;

/**
 * Describe:广告状态回调
 */
public interface TxAdViewListener{
    //进入下一步
    void  txAdToNext();
    /***
     * 广告加载的剩余时间回调
     * @param millisUntilFinished
     */
    void txAdTime(long millisUntilFinished);
    //广告就绪展示
    void  txAdReadyShow();
}
