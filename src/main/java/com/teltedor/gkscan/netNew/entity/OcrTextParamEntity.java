/*
 * Holds one recognised text block and its outline. The parser fills it from each element of the
 * ocrparam array.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

import java.util.List;

/**
 * One recognised text block and its four corner points (top-left, top-right, bottom-right,
 * bottom-left), as the server's ocrparam lists them.
 */
public class OcrTextParamEntity extends NetBaseEntity {

    private String description;
    /**
     * Four entries are expected in the stated corner order. Code that draws boxes depends on that
     * order, so a shorter list must be checked before indexing.
     */
    private List<VerticesBean> vertices;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<VerticesBean> getVertices() {
        return vertices;
    }

    public void setVertices(List<VerticesBean> vertices) {
        this.vertices = vertices;
    }

    /**
     * Declared static and given a no-argument constructor so the parser can build each corner on
     * its own.
     */
    public static class VerticesBean extends NetBaseEntity {

        private int x;
        private int y;

        /**
         * Used by the parser, which then sets x and y through the setters.
         */
        public VerticesBean() {
        }

        /**
         * Lets code build a corner directly, for example a test box with the corners (0,0),
         * (10,0), (10,5) and (0,5).
         */
        public VerticesBean(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
