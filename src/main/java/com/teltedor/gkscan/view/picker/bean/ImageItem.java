/*
 * Plain data holder for one picture: the all-fields constructor fills it, and afterwards only the
 * path can be read or changed.
 */
package com.teltedor.gkscan.view.picker.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片（也用于外部分享进来的图片）。Serializable: lists of it travel as an intent extra.
 */
public class ImageItem implements Serializable {
    private int id;
    private String path;
    private String name;
    private long addTime;

    /**
     * With this constructor the path stays null until setPath is called.
     */
    public ImageItem() {
    }

    public ImageItem(int id, String path, String name, long addTime) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.addTime = addTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
