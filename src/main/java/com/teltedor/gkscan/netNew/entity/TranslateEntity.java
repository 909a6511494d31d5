/*
 * Holds the translation reply. The translated text arrives in result, and state and message report
 * the outcome.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Server translation reply; result holds the translated text.
 */
public class TranslateEntity extends NetBaseEntity {

    /**
     * Left at 0 when the key is absent.
     */
    private int state;
    private String message;
    /**
     * Stays null when the server sends no result key, so callers check state before showing it.
     */
    private String result;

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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
