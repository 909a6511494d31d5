/*
 * Holds a response with a state, a message, a count named ocrtimes, a vip flag and an untyped
 * content value, read and written only through getters and setters; toString prints all five.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

public class OurYoutuResultEntity extends NetBaseEntity {

    /**
     * No constructor is declared, so only the implicit no-argument one exists and every field
     * starts at its default.
     */
    private int state;
    private String message;
    private int ocrtimes;
    private boolean isvip;
    /**
     * Typed as Object, so any value can be stored here; callers must check its runtime type before
     * casting.
     */
    private Object content;

    @Override
    public String toString() {
        return "OurYoutuResultEntity{" +
                "state=" + state +
                ", message='" + message + '\'' +
                ", ocrtimes=" + ocrtimes +
                ", isvip=" + isvip +
                ", content=" + content +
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

    public int getOcrtimes() {
        return this.ocrtimes;
    }

    public void setOcrtimes(int ocrtimes) {
        this.ocrtimes = ocrtimes;
    }

    public boolean isIsvip() {
        return this.isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public Object getContent() {
        return this.content;
    }

    public void setContent(Object content) {
        this.content = content;
    }


}
