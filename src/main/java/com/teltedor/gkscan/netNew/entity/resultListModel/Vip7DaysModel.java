/*
 * Holds a single Vip7DaysEntity result for a NetBaseModel response, set at construction or through
 * setResult and read through getResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.Vip7DaysEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class Vip7DaysModel extends NetBaseModel{

    /**
     * Package-private, so code in the same package may assign it directly, and getResult then
     * returns whatever was last written by either route.
     */
    Vip7DaysEntity result;

    public Vip7DaysModel() {
    }

    public Vip7DaysModel(Vip7DaysEntity result) {
        this.result = result;
    }


    @Override
    public String toString() {
        return "Vip7DaysModel{" +
                "result=" + result +
                '}';
    }

    public Vip7DaysEntity getResult() {
        return result;
    }

    public void setResult(Vip7DaysEntity result) {
        this.result = result;
    }
}
