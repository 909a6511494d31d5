/*
 * Wraps a single ActivityConfigEntity as the result of a NetBaseModel subclass, so it can be read
 * with getResult and replaced with setResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.ActivityConfigEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class ActivityConfigModel extends NetBaseModel {

    /**
     * Starts out null, and only setResult assigns it, because the class declares no constructor
     * that takes a value.
     */
    private ActivityConfigEntity result;

    @Override
    public String toString() {
        return "ActivityConfigModel{" +
                "result=" + result +
                '}';
    }

    public ActivityConfigEntity getResult() {
        return result;
    }

    public void setResult(ActivityConfigEntity result) {
        this.result = result;
    }

}
