/*
 * Attaches one IdentifyingCodeEntity result to NetBaseModel, with a getter and setter and no
 * explicit constructors.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.IdentifyingCodeEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class IdentifyingCodeModel extends NetBaseModel{


        /**
         * Package-private and without an initializer, so it stays null until setResult runs or
         * code in the same package assigns it.
         */
        IdentifyingCodeEntity result;

        public IdentifyingCodeEntity getResult() {
            return result;
        }

        public void setResult(IdentifyingCodeEntity result) {
            this.result = result;
        }

    @Override
    public String toString() {
        return "IdentifyingCodeModel{" +
                "result=" + result +
                '}';
    }
}
