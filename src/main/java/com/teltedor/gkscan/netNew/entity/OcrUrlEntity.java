/*
 * Holds a response with an integer state, a message and three URL-named strings, all reached
 * through getters and setters or set at once by the five-argument constructor; toString prints
 * every field.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

public class OcrUrlEntity extends NetBaseEntity{

    /**
     * state
     * message
     * ocrurl
     */

   private int state;

    private String message;

    private String ocrurl;

    private String ocrmoreurl;

    private String dourl;

    /**
     * The no-argument constructor leaves state at 0 and every string null, so an instance can
     * start empty and be filled through the setters.
     */
    public OcrUrlEntity() {
    }

    public OcrUrlEntity(int state, String message, String ocrurl, String ocrmoreurl, String dourl) {
        this.state = state;
        this.message = message;
        this.ocrurl = ocrurl;
        this.ocrmoreurl = ocrmoreurl;
        this.dourl = dourl;
    }

    @Override
    public String toString() {
        // State is an int but is printed between single quotes like the string fields, so a state
        // of 1 shows as state='1'.
        return "OcrUrlEntity{" +
                "state='" + state + '\'' +
                ", message='" + message + '\'' +
                ", ocrurl='" + ocrurl + '\'' +
                ", ocrmoreurl='" + ocrmoreurl + '\'' +
                ", dourl='" + dourl + '\'' +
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

    public String getOcrurl() {
        return this.ocrurl;
    }

    public void setOcrurl(String ocrurl) {
        this.ocrurl = ocrurl;
    }

    public String getOcrmoreurl() {
        return this.ocrmoreurl;
    }

    public void setOcrmoreurl(String ocrmoreurl) {
        this.ocrmoreurl = ocrmoreurl;
    }

    public String getDourl() {
        return this.dourl;
    }

    public void setDourl(String dourl) {
        this.dourl = dourl;
    }

}
