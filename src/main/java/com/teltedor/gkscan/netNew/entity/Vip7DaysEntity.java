/*
 * Holds a response with a state, a message, a vip flag and the expiretime string, with getters,
 * setters, a no-argument constructor and a constructor that sets all four fields.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.model.entity.base.BaseEntity;

/**
 * Extends BaseEntity from the model package, unlike the other response classes here, which extend
 * NetBaseEntity.
 */
public class Vip7DaysEntity extends BaseEntity {

    /**
     * The fields are package-private, so code in this package can read and write them without the
     * accessors.
     */
    int state;
    String message;
    boolean isvip;
    String expiretime;

    public Vip7DaysEntity() {
    }

    public Vip7DaysEntity(int state, String message, boolean isvip, String expiretime) {
        this.state = state;
        this.message = message;
        this.isvip = isvip;
        this.expiretime = expiretime;
    }

    @Override
    public String toString() {
        return "Vip7DaysEntity{" +
                "state=" + state +
                ", message='" + message + '\'' +
                ", isvip=" + isvip +
                ", expiretime='" + expiretime + '\'' +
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

    public boolean isIsvip() {
        return this.isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public String getExpiretime() {
        return this.expiretime;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

}
