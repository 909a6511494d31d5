/*
 * Holds the password-change reply, which includes the stored password value. Callers can keep it
 * in place of what the user typed.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Reply of a password change; password is the stored (encrypted) new password.
 */
public class UserChangePwdEntity extends NetBaseEntity {

    private int state;
    private String message;
    /**
     * Holds the server's value, not the plain text the user entered, so it must not be shown back
     * or compared with input.
     */
    private String password;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
