/*
 * Holds the reply after the device account's benefits move to the phone account. It gives the
 * resulting VIP flag and expiry, together with state and message.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Reply of moving the device account's VIP to the phone account.
 */
public class EstatetransferEntity extends NetBaseEntity {

    private int state;
    private String message;
    /**
     * Left false when the key is absent, which reads the same as "not VIP".
     */
    private boolean isvip;
    /**
     * Kept as the raw string the server sends; nothing here parses it as a date.
     */
    private String expiretime;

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
     * The doubled "Is" keeps the property name isvip so the key binds.
     */
    public boolean isIsvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }
}
