package com.teltedor.gkscan.model.entity;

/**
 * One tag of the tag list with the number of documents that carry it. A negative count marks the
 * synthetic "all" entry.
 */
public class TagEntity {
    public String tagName;
    public int count;

    public TagEntity(String tagName, int count) {
        this.tagName = tagName;
        this.count = count;
    }
}
