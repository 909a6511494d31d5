/*
 * Pairs NetBaseModel with one AliPayEntity result, which is set either by the one-argument
 * constructor or by setResult and read back through getResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.AliPayEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class AliPayModel extends NetBaseModel {


    private AliPayEntity result;

    public AliPayModel() {
    }

    public AliPayModel(AliPayEntity result) {
        this.result = result;
    }

    /**
     * Prints only the result through its own toString, or the text null when nothing is set.
     */
    @Override
    public String toString() {
        return "AliPayModel{" +
                "result=" + result +
                '}';
    }

    public AliPayEntity getResult() {
        return result;
    }

    public void setResult(AliPayEntity result) {
        this.result = result;
    }
}
