/*
 * Holds a response with an integer state, a message and a nested WXPayEntity, exposed through
 * getters, setters and a constructor that sets all three fields.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

public class WXPayStateEntity extends NetBaseEntity {

    private int state;
    private String message;
    private WXPayEntity wxpay;

    public WXPayStateEntity() {
    }

    public WXPayStateEntity(int state, String message, WXPayEntity wxpay) {
        this.state = state;
        this.message = message;
        this.wxpay = wxpay;
    }

    @Override
    public String toString() {
        // State is printed between single quotes although it is an int. The nested wxpay object
        // appears through its own toString, or as null when it is unset.
        return "WXPayStateEntity{" +
                "state='" + state + '\'' +
                ", message='" + message + '\'' +
                ", wxpay=" + wxpay +
                '}';
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WXPayEntity getWxpay() {
        return this.wxpay;
    }

    public void setWxpay(WXPayEntity wxpay) {
        this.wxpay = wxpay;
    }
}
