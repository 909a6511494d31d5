/*
 * Wraps a list of string pairs under the key data. The page can send any keys, and the app looks
 * up the ones it knows by key.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

import java.util.List;

/**
 * Key/value pairs that the activity web page hands to the app.
 */
public class JsValueListEntity extends NetBaseEntity {

    /**
     * Null when the key is absent. Entries keep the order the page sent.
     */
    private List<JsValueEntity> data;

    public List<JsValueEntity> getData() {
        return data;
    }

    public void setData(List<JsValueEntity> data) {
        this.data = data;
    }

    /**
     * Declared static so the parser can create entries without an outer instance. Duplicate keys
     * are kept as separate entries.
     */
    public static class JsValueEntity extends NetBaseEntity {

        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
