package com.teltedor.gkscan.model.entity;

import com.teltedor.gkscan.model.entity.base.BaseEntity;

/**
 * One translation language: the index initial it is listed under, its shown name and the code
 * sent to the translator ("" for automatic detection). Parsed by fastjson from the language list.
 */
public class LanguageEntity extends BaseEntity {
    private String initial;
    private String name;
    private String code;

    public LanguageEntity() {
    }

    public LanguageEntity(String initial, String name, String code) {
        this.initial = initial;
        this.name = name;
        this.code = code;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "LanguageEntity{" +
                "initial='" + initial + '\'' +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
