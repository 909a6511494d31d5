/*
 * Gson maps only result.trans_result from the reply; from, to and log_id are skipped.
 */
package com.teltedor.gkscan.bdHelper.model;

import java.util.List;

/**
 * Reply of Baidu's text translation: {"result":{"from","to","trans_result":[{"src","dst"}]},"log_id"}.
 */
public class BDTextTrainBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        /**
         * The field name must match the JSON key trans_result.
         */
        private List<TransResult> trans_result;

        public List<TransResult> getTrans_result() {
            return trans_result;
        }
    }
}
