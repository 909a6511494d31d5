/*
 * Holds the remote switches that the app reads after fetching its configuration. The outer object
 * only wraps DataBean under the key data. Every value in DataBean is bound by property name, so a
 * JSON key the server renames silently falls back to the Java default.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Remote configuration (share, praise, VIP and splash-ad switches). data stays null until a
 * configuration has been fetched; the callers fall back to their defaults then.
 */
public class ActivityConfigEntity extends NetBaseEntity {

    /**
     * Bound from the data key. It stays null when the reply has none, so callers must check it
     * before reading a switch.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Declared static so a JSON library can create it without an outer ActivityConfigEntity
     * instance.
     */
    public static class DataBean extends NetBaseEntity {

        /**
         * The int fields are left at 0 when their key is absent, so a missing key reads the same
         * as a server value of 0.
         */
        private int backTimeLimit;
        /**
         * A missing key leaves these boolean switches at false.
         */
        private boolean isshowshare;
        private boolean isshowpraise;
        private boolean vipForceLogin;
        private int taskCount;
        private int bannerAdClickCount;
        private int splashAdMode;
        /**
         * The String fields stay null when absent, unlike the int fields, so callers must
         * null-check them.
         */
        private String nativeUnifiedADBtn;
        private int splashShipDelayTime;
        private String coldStartSplashAdId;
        private String sharegift;
        private String shareurl;
        /**
         * The underscore names match the server's keys as they stand.
         */
        private int open_vip_ocr;
        private int open_vip_id;

        public int getBackTimeLimit() {
            return backTimeLimit;
        }

        public void setBackTimeLimit(int backTimeLimit) {
            this.backTimeLimit = backTimeLimit;
        }

        /**
         * The doubled "Is" keeps the bean property name equal to the field and key isshowshare. A
         * plain isshowshare() getter would map to a property named "shareshow"-less
         * "showshare"-style name instead and miss the key.
         */
        public boolean isIsshowshare() {
            return isshowshare;
        }

        public void setIsshowshare(boolean isshowshare) {
            this.isshowshare = isshowshare;
        }

        /**
         * The same doubled "Is" pattern keeps the property name isshowpraise.
         */
        public boolean isIsshowpraise() {
            return isshowpraise;
        }

        public void setIsshowpraise(boolean isshowpraise) {
            this.isshowpraise = isshowpraise;
        }

        public boolean isVipForceLogin() {
            return vipForceLogin;
        }

        public void setVipForceLogin(boolean vipForceLogin) {
            this.vipForceLogin = vipForceLogin;
        }

        public int getTaskCount() {
            return taskCount;
        }

        public void setTaskCount(int taskCount) {
            this.taskCount = taskCount;
        }

        public int getBannerAdClickCount() {
            return bannerAdClickCount;
        }

        public void setBannerAdClickCount(int bannerAdClickCount) {
            this.bannerAdClickCount = bannerAdClickCount;
        }

        public int getSplashAdMode() {
            return splashAdMode;
        }

        public void setSplashAdMode(int splashAdMode) {
            this.splashAdMode = splashAdMode;
        }

        public String getNativeUnifiedADBtn() {
            return nativeUnifiedADBtn;
        }

        public void setNativeUnifiedADBtn(String nativeUnifiedADBtn) {
            this.nativeUnifiedADBtn = nativeUnifiedADBtn;
        }

        public int getSplashShipDelayTime() {
            return splashShipDelayTime;
        }

        public void setSplashShipDelayTime(int splashShipDelayTime) {
            this.splashShipDelayTime = splashShipDelayTime;
        }

        public String getColdStartSplashAdId() {
            return coldStartSplashAdId;
        }

        public void setColdStartSplashAdId(String coldStartSplashAdId) {
            this.coldStartSplashAdId = coldStartSplashAdId;
        }

        public String getSharegift() {
            return sharegift;
        }

        public void setSharegift(String sharegift) {
            this.sharegift = sharegift;
        }

        public String getShareurl() {
            return shareurl;
        }

        public void setShareurl(String shareurl) {
            this.shareurl = shareurl;
        }

        /**
         * getOpen_vip_ocr and setOpen_vip_ocr derive the property open_vip_ocr, which keeps the
         * underscores intact.
         */
        public int getOpen_vip_ocr() {
            return open_vip_ocr;
        }

        public void setOpen_vip_ocr(int open_vip_ocr) {
            this.open_vip_ocr = open_vip_ocr;
        }

        /**
         * Follows the same naming as open_vip_ocr, so the key open_vip_id binds here.
         */
        public int getOpen_vip_id() {
            return open_vip_id;
        }

        public void setOpen_vip_id(int open_vip_id) {
            this.open_vip_id = open_vip_id;
        }
    }
}
