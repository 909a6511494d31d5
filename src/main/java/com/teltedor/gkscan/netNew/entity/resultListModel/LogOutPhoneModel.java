/*
 * Holds one LogOutPhoneBean result in a public field that is set by the constructor or by direct
 * assignment, because the class has no accessors.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.LogOutPhoneBean;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class LogOutPhoneModel extends NetBaseModel {


    public LogOutPhoneBean result;

    public LogOutPhoneModel() {
    }

    public LogOutPhoneModel(LogOutPhoneBean result) {
        this.result = result;
    }
}
