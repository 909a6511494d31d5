/*
 * Serializable pair of a card field label and its recognised text, kept in public fields; toString
 * shows both values in quotes, for example item='label', itemStr='text'.
 */
package com.teltedor.gkscan.netNew.youtu.cardOcrEntity;

import java.io.Serializable;

/**
 * @类的功能描述:名片内容
 */

public class CardItem implements Serializable{
    /**
     * item : 姓名
     * itemStr : 张三
     */
    public String item;
    public String itemStr;

    public CardItem() {
    }

    public CardItem(String item, String itemstring) {
        this.item = item;
        this.itemStr = itemstring;
    }

    @Override
    public String toString() {
        return "CardItem{" +
                "item='" + item + '\'' +
                ", itemStr='" + itemStr + '\'' +
                '}';
    }

}
