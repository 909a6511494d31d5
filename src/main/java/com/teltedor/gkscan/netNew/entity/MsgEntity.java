/*
 * Holds one feedback item as the three strings the server sends.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * One feedback message with the reply to it.
 */
public class MsgEntity extends NetBaseEntity {

    /**
     * Kept as the server's raw string; nothing here parses it.
     */
    private String createtime;
    private String message;
    /**
     * Stays null when the reply has no response key, for example before the message has been
     * answered.
     */
    private String response;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
