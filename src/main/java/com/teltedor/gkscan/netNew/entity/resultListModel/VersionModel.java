/*
 * Attaches one VersionEntity result to NetBaseModel, exposed through a getter, a setter and a
 * toString.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.VersionEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class VersionModel extends NetBaseModel{

    /**
     * Null after construction, because only the implicit constructor exists, until setResult
     * assigns a value.
     */
    private VersionEntity result;

    public VersionEntity getResult() {
        return result;
    }

    public void setResult(VersionEntity result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "VersionModel{" +
                "result=" + result +
                '}';
    }
}
