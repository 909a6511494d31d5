/*
 * Wraps one SendPwdCodeEntity result in a NetBaseModel subclass, given either at construction or
 * later through setResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.SendPwdCodeEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class SendPwdCodeModel extends NetBaseModel {

    /**
     * Private, so getResult and setResult are the only ways to reach it; it is null unless the
     * one-argument constructor or setResult supplied a value.
     */
    private SendPwdCodeEntity result;

    public SendPwdCodeModel() {
    }

    public SendPwdCodeModel(SendPwdCodeEntity result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "SendPwdCodeModel{" +
                "result=" + result +
                '}';
    }

    public SendPwdCodeEntity getResult() {
        return result;
    }

    public void setResult(SendPwdCodeEntity result) {
        this.result = result;
    }
}
