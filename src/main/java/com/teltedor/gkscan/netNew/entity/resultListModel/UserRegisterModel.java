/*
 * Carries one UserRegisterEntity result on top of NetBaseModel, reached through getResult and
 * setResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.UserRegisterEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class UserRegisterModel extends NetBaseModel{


    /**
     * Starts out null, and setResult is the only writer because the class declares no constructor
     * that takes a value.
     */
    private UserRegisterEntity result;

    public UserRegisterEntity getResult() {
        return result;
    }

    public void setResult(UserRegisterEntity result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "UserRegisterModel{" +
                "result=" + result +
                '}';
    }
}
