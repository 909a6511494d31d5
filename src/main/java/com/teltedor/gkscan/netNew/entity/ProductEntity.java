/*
 * Holds one product record as plain fields with a getter and a setter for each and no other logic.
 * With no constructor declared, only the implicit no-argument one exists, so an instance starts
 * with null strings, a price of 0.0 and a pro_addtime of 0 until the setters fill it. No toString
 * is overridden.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

public class ProductEntity extends NetBaseEntity {
    private String pro_id;
    private String pro_name;
    /**
     * Declared as Object rather than String, so any value type can be stored here and callers must
     * check it before treating it as text.
     */
    private Object pro_name_en;
    private String pro_img;
    private String pro_desc;
    /**
     * Stored as a float, so prices carry binary rounding error; format them for display and avoid
     * testing them for exact equality.
     */
    private float pro_price;
    /**
     * pro_addcount, pro_addspace and issale are Strings while pro_addtime is an int, so only
     * pro_addtime can be compared numerically without parsing first.
     */
    private String pro_addcount;
    private int pro_addtime;
    private String pro_addspace;
    private String pro_code;
    private String issale;
    private String average_desc;

    public String getPro_id() {
        return this.pro_id;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public String getPro_name() {
        return this.pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public Object getPro_name_en() {
        return this.pro_name_en;
    }

    public void setPro_name_en(Object pro_name_en) {
        this.pro_name_en = pro_name_en;
    }

    public String getPro_img() {
        return this.pro_img;
    }

    public void setPro_img(String pro_img) {
        this.pro_img = pro_img;
    }

    public String getPro_desc() {
        return this.pro_desc;
    }

    public void setPro_desc(String pro_desc) {
        this.pro_desc = pro_desc;
    }

    public float getPro_price()
     {
        return this.pro_price;
    }

    public void setPro_price(float pro_price) {
        this.pro_price = pro_price;
    }

    public String getPro_addcount() {
        return this.pro_addcount;
    }

    public void setPro_addcount(String pro_addcount) {
        this.pro_addcount = pro_addcount;
    }

    public int getPro_addtime() {
        return this.pro_addtime;
    }

    public void setPro_addtime(int pro_addtime) {
        this.pro_addtime = pro_addtime;
    }

    public String getPro_addspace() {
        return this.pro_addspace;
    }

    public void setPro_addspace(String pro_addspace) {
        this.pro_addspace = pro_addspace;
    }

    public String getPro_code() {
        return this.pro_code;
    }

    public void setPro_code(String pro_code) {
        this.pro_code = pro_code;
    }

    public String getIssale() {
        return this.issale;
    }

    public void setIssale(String issale) {
        this.issale = issale;
    }

    public String getAverage_desc() {
        return this.average_desc;
    }

    public void setAverage_desc(String average_desc) {
        this.average_desc = average_desc;
    }
}
