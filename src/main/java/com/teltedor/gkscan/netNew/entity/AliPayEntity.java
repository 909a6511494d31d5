/*
 * Holds the order reply for paying through Alipay. state and message report whether the order was
 * made, and only the order string is handed on to payment.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Alipay order reply: the signed order string goes to PayTask.payV2.
 */
public class AliPayEntity extends NetBaseEntity {

    private int state;
    private String message;
    /**
     * The field name begins with "get", so its JSON key is getAlipayURL.
     */
    private String getAlipayURL;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The doubled "Get" keeps the derived property name equal to getAlipayURL, which lets the
     * parser bind the key.
     */
    public String getGetAlipayURL() {
        return getAlipayURL;
    }

    public void setGetAlipayURL(String getAlipayURL) {
        this.getAlipayURL = getAlipayURL;
    }
}
