package com.teltedor.gkscan.netNew.youtu.cardOcrEntity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Error part of a Youtu card-recognition reply: errorcode 0 means success, errormsg says why not.
 */
public class BaseOcrEntity implements Serializable {

    protected int errorcode;
    protected String errormsg;

    public BaseOcrEntity() {
    }

    public BaseOcrEntity(JSONObject jsonObject) {
        errorcode = jsonObject.optInt("errorcode", -1);
        errormsg = jsonObject.optString("errormsg");
    }
}
