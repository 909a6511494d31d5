/*
 * Turns a driving-licence or vehicle-licence OCR response into labelled fields. The parent
 * constructor handles the shared response fields, then every object in the items array is read in
 * order into a NormalCardItemEntity from its item and itemstring values.
 */
package com.teltedor.gkscan.netNew.youtu.cardOcrEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驾驶证/行驶证识别结果，条目取自 items 数组中的 item / itemstring
 */

public class DriverlicenseEntity extends BaseOcrEntity {

    /**
     * Null unless the JSON constructor found at least one item, or a list was passed in through
     * the list constructor or setItems.
     */
    private ArrayList<NormalCardItemEntity> items;

    public DriverlicenseEntity(JSONObject jsonObject) {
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
            // An absent items array or item key stops parsing here, and items keeps whatever
            // entries were added before the failure.
            e.printStackTrace();
        }
    }

    public DriverlicenseEntity(ArrayList<NormalCardItemEntity> items) {
        this.items = items;
    }

    public DriverlicenseEntity() {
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
