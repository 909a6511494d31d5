/*
 * Attaches one OurYoutuResultEntity result to NetBaseModel, with a getter, a setter and a
 * toString, and declares no explicit constructors.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.OurYoutuResultEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class OurYoutuModel extends NetBaseModel{


    /**
     * Package-private, so code in the same package can write it directly; otherwise it is null
     * until setResult runs.
     */
    OurYoutuResultEntity result;

    @Override
    public String toString() {
        return "OurYoutuModel{" +
                "result=" + result +
                '}';
    }

    public OurYoutuResultEntity getResult() {
        return result;
    }

    public void setResult(OurYoutuResultEntity result) {
        this.result = result;
    }
}
