/*
 * Holds the list reply for feedback messages, with a state code and message alongside the list.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;
import java.util.List;

/**
 * The user's feedback messages; state 2 means there are none.
 */
public class MsgListEntity extends NetBaseEntity {

    private int state;
    private String message;
    /**
     * Left null when the reply has no data key, so check state before iterating it.
     */
    private List<MsgEntity> data;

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

    public List<MsgEntity> getData() {
        return data;
    }

    public void setData(List<MsgEntity> data) {
        this.data = data;
    }
}
