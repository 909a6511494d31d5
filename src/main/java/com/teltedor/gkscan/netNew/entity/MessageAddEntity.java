/*
 * Holds the outcome of one feedback submission as a state code and a message.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Reply of storing one feedback message.
 */
public class MessageAddEntity extends NetBaseEntity {

    /**
     * Left at 0 when the key is absent.
     */
    private int state;
    private String message;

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
}
