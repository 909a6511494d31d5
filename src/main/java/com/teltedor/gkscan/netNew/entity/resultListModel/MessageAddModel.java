/*
 * Gives NetBaseModel one MessageAddEntity result, with accessors and a toString that prints only
 * that result.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.MessageAddEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

public class MessageAddModel extends NetBaseModel {

    /**
     * Package-private with no initializer, so it is null until setResult runs or code in the same
     * package assigns it.
     */
    MessageAddEntity result;

    public MessageAddEntity getResult() {
        return result;
    }

    public void setResult(MessageAddEntity result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "MessageAddModel{" +
                "result=" + result +
                '}';
    }
}
