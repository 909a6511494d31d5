/*
 * Mutable pair of strings with no validation; either may be null, as the no-argument constructor
 * leaves both unset and the setters take any value.
 */
package com.teltedor.gkscan.netNew.youtu.cardOcrEntity;

import java.io.Serializable;

/**
 * One labelled field of a recognised card: the label (item) and its text (itemstring).
 */
public class NormalCardItemEntity implements Serializable {

    private String item;
    private String itemstring;

    public NormalCardItemEntity() {
    }

    public NormalCardItemEntity(String item, String itemstring) {
        this.item = item;
        this.itemstring = itemstring;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getItemstring() {
        return itemstring;
    }

    public void setItemstring(String itemstring) {
        this.itemstring = itemstring;
    }
}
