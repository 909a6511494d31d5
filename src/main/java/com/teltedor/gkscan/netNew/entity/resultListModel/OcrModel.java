/*
 * Wraps a single OCREntity result in a NetBaseModel subclass, filled through the one-argument
 * constructor or setResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.OCREntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class OcrModel extends NetBaseModel{


    /**
     * Null after the no-argument constructor until setResult assigns it, so callers of getResult
     * must allow for null.
     */
    private OCREntity result;

    public OcrModel() {
    }

    public OcrModel(OCREntity result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "OcrModel{" +
                "result=" + result +
                '}';
    }

    public OCREntity getResult() {
        return result;
    }

    public void setResult(OCREntity result) {
        this.result = result;
    }
}
