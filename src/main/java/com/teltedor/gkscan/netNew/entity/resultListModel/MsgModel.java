/*
 * Carries one MsgListEntity result with NetBaseModel, set by the one-argument constructor or by
 * setResult and read through getResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.MsgListEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class MsgModel extends NetBaseModel{


    private MsgListEntity result;

    public MsgModel() {
    }

    public MsgModel(MsgListEntity result) {
        this.result = result;
    }

    /**
     * The output includes only the result's own toString and omits any state held by NetBaseModel,
     * and it shows null when the result is unset.
     */
    @Override
    public String toString() {
        return "AliPayModel{" +
                "result=" + result +
                '}';
    }

    public MsgListEntity getResult() {
        return result;
    }

    public void setResult(MsgListEntity result) {
        this.result = result;
    }
}
