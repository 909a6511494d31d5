package com.teltedor.gkscan.model;

import java.io.Serializable;

/**
 * 图片上的一个整数像素坐标，裁剪框的四个角点按 左上、右上、右下、左下 的顺序存放。
 * The public fields and the no-argument constructor let fastjson write and read TempPoint[].
 */
public class TempPoint implements Serializable {
    public int x;
    public int y;

    public TempPoint() {
    }

    public TempPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public TempPoint(TempPoint p) {
        this(p.x, p.y);
    }

    /**
     * 按比例缩放复制一个点
     */
    public TempPoint(TempPoint p, float scale) {
        this((int) (p.x * scale), (int) (p.y * scale));
    }

    /**
     * 按比例缩放后再加上裁剪时削掉的边距
     */
    public TempPoint(TempPoint p, float scale, int paddingLeft, int paddingTop) {
        this((int) (p.x * scale) + paddingLeft, (int) (p.y * scale) + paddingTop);
    }

    /**
     * Scales this point in place and returns it.
     */
    public TempPoint zoom(float scale) {
        x = (int) (x * scale);
        y = (int) (y * scale);
        return this;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
