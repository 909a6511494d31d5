/*
 * Wraps a UserInfoCoreEntity result in a NetBaseModel subclass, set at construction or through
 * setResult and read through getResult.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class UserForgetpwdModel extends NetBaseModel{


    /**
     * This is the same entity type that UserInfoCoreModel carries, so code that handles one of
     * these responses can reuse its handling of that entity for the other.
     */
    private UserInfoCoreEntity result;

    public UserForgetpwdModel() {
    }

    public UserForgetpwdModel(UserInfoCoreEntity result) {
        this.result = result;
    }


    @Override
    public String toString() {
        return "UserForgetpwdModel{" +
                "result=" + result +
                '}';
    }

    public UserInfoCoreEntity getResult() {
        return result;
    }

    public void setResult(UserInfoCoreEntity result) {
        this.result = result;
    }
}
