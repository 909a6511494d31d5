package com.teltedor.gkscan.netNew.youtu.cardOcrEntity;

import org.json.JSONObject;

/**
 * Error part of a Youtu general-card reply; the same fields as BaseOcrEntity.
 */
public class BaseYouTuEntity extends BaseOcrEntity {

    public BaseYouTuEntity() {
    }

    public BaseYouTuEntity(JSONObject jsonObject) {
        super(jsonObject);
    }
}
