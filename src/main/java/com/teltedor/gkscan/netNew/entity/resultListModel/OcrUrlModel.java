/*
 * Holds one OcrUrlEntity result for a NetBaseModel response, supplied at construction or through
 * setResult and returned unchanged by getResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.OcrUrlEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class OcrUrlModel extends NetBaseModel{


    private OcrUrlEntity result;

    public OcrUrlModel() {
    }

    public OcrUrlModel(OcrUrlEntity result) {
        this.result = result;
    }

    /**
     * Appends only the result's toString, or the text null when it is unset, and includes none of
     * the NetBaseModel state.
     */
    @Override
    public String toString() {
        return "AliPayModel{" +
                "result=" + result +
                '}';
    }

    public OcrUrlEntity getResult() {
        return result;
    }

    public void setResult(OcrUrlEntity result) {
        this.result = result;
    }
}
