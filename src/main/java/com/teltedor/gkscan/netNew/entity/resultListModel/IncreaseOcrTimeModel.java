/*
 * NetBaseModel supplies the envelope's status and msg, while result nests the reward's own state,
 * message and the two use counts.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

/**
 * Reply of an OCR-quota reward: the remaining and the total OCR uses after it.
 */
public class IncreaseOcrTimeModel extends NetBaseModel {

    private IncreaseOcrTimeEntity result;

    public IncreaseOcrTimeEntity getResult() {
        return result;
    }

    public void setResult(IncreaseOcrTimeEntity result) {
        this.result = result;
    }

    public static class IncreaseOcrTimeEntity extends NetBaseEntity {

        /**
         * state and message belong to the result and are separate from the envelope's status and
         * msg, so one reply carries both levels.
         */
        private int state;
        private String message;
        /**
         * Plain ints that default to 0 when never set, so an absent count reads as 0 rather than
         * failing.
         */
        private int ocrtimes;
        private int totalocrtimes;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getOcrtimes() {
            return ocrtimes;
        }

        public void setOcrtimes(int ocrtimes) {
            this.ocrtimes = ocrtimes;
        }

        public int getTotalocrtimes() {
            return totalocrtimes;
        }

        public void setTotalocrtimes(int totalocrtimes) {
            this.totalocrtimes = totalocrtimes;
        }
    }
}
