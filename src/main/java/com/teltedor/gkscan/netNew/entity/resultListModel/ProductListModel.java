/*
 * Carries one ProductListEntity result with NetBaseModel, set through the one-argument constructor
 * or setResult and read through getResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.ProductListEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class ProductListModel extends NetBaseModel {


    private ProductListEntity result;

    public ProductListModel() {
    }

    public ProductListModel(ProductListEntity result) {
        this.result = result;
    }

    /**
     * Shows only the result's text, and the output reads null when no ProductListEntity has been
     * set, for example after the no-argument constructor.
     */
    @Override
    public String toString() {
        return "OcrModel{" +
                "result=" + result +
                '}';
    }

    public ProductListEntity getResult() {
        return result;
    }

    public void setResult(ProductListEntity result) {
        this.result = result;
    }
}
