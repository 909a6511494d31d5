package com.teltedor.gkscan.bdHelper.model;

/**
 * One translated segment; dst is the translation.
 */
public class TransResult {

    private String dst;

    public String getDst() {
        return dst;
    }
}
