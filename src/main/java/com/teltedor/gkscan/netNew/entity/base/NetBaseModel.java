package com.teltedor.gkscan.netNew.entity.base;

/**
 * Envelope of every server reply: status 1000 means the request was handled, msg says why not
 * otherwise. Each subclass adds the result object of its request.
 */
public class NetBaseModel extends NetBaseEntity {

    private int status;
    private String msg;

    public NetBaseModel() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
