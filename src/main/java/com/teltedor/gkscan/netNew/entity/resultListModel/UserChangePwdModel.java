/*
 * Holds one UserChangePwdEntity result for a NetBaseModel response, available through a
 * one-argument constructor, a getter and setter pair, and a toString that prints it.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.UserChangePwdEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class UserChangePwdModel extends NetBaseModel {


    private UserChangePwdEntity result;

    public UserChangePwdModel() {
    }

    public UserChangePwdModel(UserChangePwdEntity result) {
        this.result = result;
    }

    public UserChangePwdEntity getResult() {
        return result;
    }

    public void setResult(UserChangePwdEntity result) {
        this.result = result;
    }

    /**
     * Delegates to the result's toString through string concatenation, so an unset result prints
     * as null instead of throwing an exception.
     */
    @Override
    public String toString() {
        return "UserChangePwdModel{" +
                "result=" + result +
                '}';
    }
}
