/*
 * Immutable value holding a weight, a type, image and layout resource values, an image count and a
 * title. All six are set once in the constructor and exposed only through getters. It implements
 * Serializable, so instances can be written with Java serialization.
 */
package com.teltedor.gkscan.helper;

import java.io.Serializable;

public class TypeHolder implements Serializable{
    private int weight;
    private int type;
    private int typeImgRes;
    private int typeLayoutRes;
    private int imgCount;
    private String title;

    public TypeHolder(int weight, int type, int typeImgRes, int typeLayoutRes, int imgCount, String title) {
        this.weight = weight;
        this.type = type;
        this.typeImgRes = typeImgRes;
        this.typeLayoutRes = typeLayoutRes;
        this.imgCount = imgCount;
        this.title = title;
    }

    /**
     * Lists every field, for logging.
     */
    @Override
    public String toString() {
        return "TypeHolder{" +
                "weight=" + weight +
                ", type=" + type +
                ", typeImgRes=" + typeImgRes +
                ", typeLayoutRes=" + typeLayoutRes +
                ", imgCount=" + imgCount +
                ", title='" + title + '\'' +
                '}';
    }

    public int getWeight() {
        return weight;
    }

    public int getType() {
        return type;
    }

    public int getTypeImgRes() {
        return typeImgRes;
    }

    public int getTypeLayoutRes() {
        return typeLayoutRes;
    }

    public int getImgCount() {
        return imgCount;
    }

    public String getTitle() {
        return title;
    }
}
