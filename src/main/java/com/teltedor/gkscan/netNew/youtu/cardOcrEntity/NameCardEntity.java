/*
 * Parses a business-card OCR response into labelled fields. After the parent constructor reads the
 * common response data, each object in the items array is turned, in array order, into a
 * NormalCardItemEntity holding its item label and itemstring text.
 */
package com.teltedor.gkscan.netNew.youtu.cardOcrEntity;

import com.teltedor.gkscan.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类的功能描述:普通名片识别
 */

public class NameCardEntity extends BaseOcrEntity{

    /**
     * Left null when items is absent, is an empty array, or its first element fails to parse. Only
     * the list constructor or setItems can set it otherwise.
     */
    private ArrayList<NormalCardItemEntity> items;

    public NameCardEntity(JSONObject jsonObject) {
        super(jsonObject);
        try {
            JSONArray array = jsonObject.getJSONArray("items");
            if (array.length() > 0) {
                if (items == null)
                    items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject cardObj = array.getJSONObject(i);
                    NormalCardItemEntity cardItemEntity = new NormalCardItemEntity(
                            (String) cardObj.get("item"),
                            (String) cardObj.get("itemstring"));
                    items.add(cardItemEntity);
                }
            }
        } catch (JSONException e) {
            // Besides the stack trace, the failure is logged under the YoutuHelper tag, and the
            // entries read before the error are kept.
            e.printStackTrace();
            LogUtils.e("YoutuHelper", "NameCardEntity : " + e.getLocalizedMessage());
        }
    }

    public NameCardEntity(ArrayList<NormalCardItemEntity> items) {
        this.items = items;
    }

    public NameCardEntity() {
    }

    public ArrayList<NormalCardItemEntity> getItems() {
        return items;
    }

    public void setItems(ArrayList<NormalCardItemEntity> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "NameCardEntity{" +
                "items=" + items +
                '}';
    }
}
