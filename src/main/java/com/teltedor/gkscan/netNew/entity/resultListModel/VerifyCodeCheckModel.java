/*
 * Wraps a single VerifyCodeCheckEntity result in a NetBaseModel subclass, supplied through the
 * one-argument constructor or setResult and read back through getResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.VerifyCodeCheckEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class VerifyCodeCheckModel extends NetBaseModel{

    private VerifyCodeCheckEntity result;

    public VerifyCodeCheckModel() {
    }

    public VerifyCodeCheckModel(VerifyCodeCheckEntity result) {
        this.result = result;
    }

    /**
     * Builds its text only from the result, so NetBaseModel state is left out, and an unset result
     * shows as null instead of throwing an exception.
     */
    @Override
    public String toString() {
        return "VerifyCodeCheckModel{" +
                "result=" + result +
                '}';
    }

    public VerifyCodeCheckEntity getResult() {
        return result;
    }

    public void setResult(VerifyCodeCheckEntity result) {
        this.result = result;
    }
}
