/*
 * Holds one pinning rule in three public, mutable string fields, all set by its only constructor.
 */
package com.teltedor.gkscan.view.sharepopuwindow;

/**
 * 分享目标的置顶规则：包名相同且应用名等于中文或英文名时，该应用排在列表前面。
 */
public class SortRule {
    public String titleCn;
    public String titleEn;
    public String packageName;

    /**
     * Arguments come package first, then Chinese and English titles, unlike the fields' declared
     * order.
     */
    public SortRule(String packageName, String titleCn, String titleEn) {
        this.packageName = packageName;
        this.titleCn = titleCn;
        this.titleEn = titleEn;
    }
}
