/*
 * Pairs NetBaseModel with a single TranslateEntity result, supplied by the one-argument
 * constructor or setResult and returned unchanged by getResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.TranslateEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class TranslateModel extends NetBaseModel{


    private TranslateEntity result;

    public TranslateModel() {
    }

    public TranslateModel(TranslateEntity result) {
        this.result = result;
    }

    /**
     * Includes only the result's own toString and omits the NetBaseModel state, printing null when
     * no result has been set.
     */
    @Override
    public String toString() {
        return "AliPayModel{" +
                "result=" + result +
                '}';
    }

    public TranslateEntity getResult() {
        return result;
    }

    public void setResult(TranslateEntity result) {
        this.result = result;
    }
}
