/*
 * NetBaseModel supplies the envelope's status and msg, and the nested AdSidEntity under result
 * carries the id that BasicSubscribe.getAdsid's caller later passes to increaseOcrTimes.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

/**
 * Reply carrying a one-time ad session id, which a reward request then hands back.
 */
public class AdSidModel extends NetBaseModel {

    /**
     * Stays null unless setResult is called, so callers check it before reading adsid.
     */
    private AdSidEntity result;

    public AdSidEntity getResult() {
        return result;
    }

    public void setResult(AdSidEntity result) {
        this.result = result;
    }

    public static class AdSidEntity extends NetBaseEntity {

        /**
         * A state of the result itself, separate from the envelope's status.
         */
        private int state;
        private String adsid;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getAdsid() {
            return adsid;
        }

        public void setAdsid(String adsid) {
            this.adsid = adsid;
        }
    }
}
