/*
 * Wraps a LouOutEntity result on top of NetBaseModel, and exposes it through a constructor, a
 * getter and setter pair, and a public field.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.LouOutEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class LouOutModel extends NetBaseModel {

    /**
     * Public despite its accessors, so a direct write and a setResult call change the same value,
     * and getResult returns whichever came last.
     */
    public LouOutEntity result;

    public LouOutModel() {
    }

    public LouOutModel(LouOutEntity result) {
        this.result = result;
    }

    public LouOutEntity getResult() {
        return result;
    }

    public void setResult(LouOutEntity result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "LouOutModel{" +
                "result=" + result +
                '}';
    }
}
