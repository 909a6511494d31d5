/*
 * Holds a single EstatetransferEntity result for a NetBaseModel response, supplied through the
 * one-argument constructor or setResult and returned unchanged by getResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.EstatetransferEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class EstatetransferModel extends NetBaseModel{


    private EstatetransferEntity result;

    public EstatetransferModel() {
    }

    public EstatetransferModel(EstatetransferEntity result) {
        this.result = result;
    }


    /**
     * Builds its text from the result's toString, which gives null when the field was never set,
     * for example after the no-argument constructor.
     */
    @Override
    public String toString() {
        return "AliPayModel{" +
                "result=" + result +
                '}';
    }

    public EstatetransferEntity getResult() {
        return result;
    }

    public void setResult(EstatetransferEntity result) {
        this.result = result;
    }
}
