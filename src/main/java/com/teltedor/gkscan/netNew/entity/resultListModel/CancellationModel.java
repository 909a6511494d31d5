/*
 * Carries one CancellationBean result on top of NetBaseModel, and that result can be supplied at
 * construction, through setResult, or by writing the field directly.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.CancellationBean;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class CancellationModel extends NetBaseModel{

    /**
     * Public as well as wrapped by a getter and setter, so code may assign it without calling
     * setResult, and both routes write the same value.
     */
    public CancellationBean result;

    public CancellationModel() {
    }

    public CancellationModel(CancellationBean result) {
        this.result = result;
    }

    public CancellationBean getResult() {
        return result;
    }

    public void setResult(CancellationBean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "CancellationModel{" +
                "result=" + result +
                '}';
    }

}
