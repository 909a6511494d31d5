/*
 * Holds the account created by registration. It carries the same session, VIP and OCR quota values
 * a login returns. Each private field is read and written through its bean accessor, while
 * comment, share and userId have setters only. State and message report the outcome, and the
 * remaining fields describe the account.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Registration reply: the new phone account. comment, share and userId are package-visible
 * because UserInfoCoreEntity reads them as fields.
 */
public class UserRegisterEntity extends NetBaseEntity {

    /**
     * Left at 0 when the key is absent.
     */
    private int state;
    private String message;
    /**
     * Absent means false, i.e. not VIP.
     */
    private boolean isvip;
    private int logintype;
    /**
     * Kept as the raw server string.
     */
    private String expiretime;
    /**
     * The int quotas default to 0 when missing, so a missing key reads as no remaining OCR uses.
     */
    private int ocrtimes;
    private String tel;
    /**
     * Holds whatever the server returns for the password.
     */
    private String password;
    private String iosversionid;
    /**
     * sessionid and token are both needed later, for example by userchangepwd and ocr.
     */
    private String sessionid;
    private String token;
    private String messagestate;
    private int romspace;
    private int totalocrtimes;
    /**
     * These fields have setters so the parser can fill them. Because there is no getter, code
     * outside the package cannot read them.
     */
    boolean comment;
    boolean share;
    String userId;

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

    public boolean isIsvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public int getLogintype() {
        return logintype;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

    public int getOcrtimes() {
        return ocrtimes;
    }

    public void setOcrtimes(int ocrtimes) {
        this.ocrtimes = ocrtimes;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIosversionid() {
        return iosversionid;
    }

    public void setIosversionid(String iosversionid) {
        this.iosversionid = iosversionid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMessagestate() {
        return messagestate;
    }

    public void setMessagestate(String messagestate) {
        this.messagestate = messagestate;
    }

    public int getRomspace() {
        return romspace;
    }

    public void setRomspace(int romspace) {
        this.romspace = romspace;
    }

    public int getTotalocrtimes() {
        return totalocrtimes;
    }

    public void setTotalocrtimes(int totalocrtimes) {
        this.totalocrtimes = totalocrtimes;
    }
    /**
     * This setter and the two below give the parser its only entry for comment, share and userId.
     */
    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    /**
     * userId is a String and stays null when the key is absent.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
