/*
 * Turns a business-licence OCR response into a list of labelled fields. The parent constructor
 * reads the shared response fields first. Each element of the items array then becomes a
 * NormalCardItemEntity built from its item and itemstring strings.
 */
package com.teltedor.gkscan.netNew.youtu.cardOcrEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营业执照识别结果，条目取自 items 数组中的 item / itemstring
 */

public class BizlicenseEntity  extends BaseOcrEntity{

    /**
     * Stays null when the items array is missing or empty, or when parsing fails before the first
     * entry, so readers must check for null.
     */
    private ArrayList<NormalCardItemEntity> items;

    public BizlicenseEntity(JSONObject jsonObject) {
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
            // A missing key or a non-object array element ends parsing here, and the entries added
            // before it stay in the list.
            e.printStackTrace();
        }
    }

    public BizlicenseEntity(ArrayList<NormalCardItemEntity> items) {
        this.items = items;
    }

    public BizlicenseEntity() {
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
