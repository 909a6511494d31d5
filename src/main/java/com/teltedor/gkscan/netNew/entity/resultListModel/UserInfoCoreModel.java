/*
 * Gives NetBaseModel one UserInfoCoreEntity result with a getter, a setter and a toString, and
 * declares no explicit constructors.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class UserInfoCoreModel extends NetBaseModel{


    /**
     * Null until setResult is called, because only the implicit no-argument constructor exists.
     */
    private UserInfoCoreEntity result;

    public UserInfoCoreEntity getResult() {
        return result;
    }

    public void setResult(UserInfoCoreEntity result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "UserInfoCoreModel{" +
                "result=" + result +
                '}';
    }
}
