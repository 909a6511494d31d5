/*
 * Pairs NetBaseModel with one WXPayStateEntity result, set by the one-argument constructor or
 * setResult and read through getResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.WXPayStateEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class WXPayModel extends NetBaseModel {


    /**
     * Left null by the no-argument constructor; because there is no toString here, printing the
     * model uses what NetBaseModel or Object supplies.
     */
    private WXPayStateEntity result;

    public WXPayModel() {
    }

    public WXPayModel(WXPayStateEntity result) {
        this.result = result;
    }

    public WXPayStateEntity getResult() {
        return result;
    }

    public void setResult(WXPayStateEntity result) {
        this.result = result;
    }

}
