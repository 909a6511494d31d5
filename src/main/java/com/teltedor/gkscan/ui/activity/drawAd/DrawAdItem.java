/*
 * Holds one page of the draw ad feed: its kind, and either the ad to show or the ids of a bundled
 * video and its thumbnail.
 */
package com.teltedor.gkscan.ui.activity.drawAd;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class DrawAdItem {

    public static final int TYPE_AD_ITEM=2;
    public static final int TYPE_COMMON_ITEM=1;
    /**
     * Zero matches neither kind, but the only constructor always overwrites it.
     */
    public int type=0;
    public TTNativeExpressAd ad;
    public int videoId;
    public int ImgId;

    public DrawAdItem(int type, TTNativeExpressAd ad, int videoId, int ImgId) {
        this.type = type;
        this.ad = ad;
        this.videoId = videoId;
        this.ImgId=ImgId;
    }
}
