/*
 * Parses a general card OCR response into labelled fields. Unlike the other card results it
 * extends BaseYouTuEntity, whose constructor runs first. It implements CardOcrImpl so callers can
 * read the parsed list and the error code and message through one interface. Each object in the
 * items array becomes an entry, in order.
 */
package com.teltedor.gkscan.netNew.youtu.cardOcrEntity;

import com.teltedor.gkscan.netNew.youtu.CardOcrImpl;
import com.teltedor.gkscan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类的功能描述: 通用卡片识别结果，条目取自 items 数组
 */

public class NormalCardEntity extends BaseYouTuEntity implements CardOcrImpl {

    /**
     * Null after the no-arg constructor, and also after the JSON constructor when the items array
     * is missing, empty, or fails on its first element.
     */
    private List<NormalCardItemEntity> items;

    public NormalCardEntity() {
    }

    public NormalCardEntity(JSONObject jsonObject) {
        super(jsonObject);
        try {
            JSONArray array = jsonObject.getJSONArray("items");
            if (array.length() > 0) {
                if(items == null){
                    items = new ArrayList<>();
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject cardObj = array.getJSONObject(i);
                    // Filled through setters rather than the two-argument constructor. A missing
                    // item or itemstring key throws before the entry is added to the list.
                    NormalCardItemEntity cardItemEntity = new NormalCardItemEntity();
                    cardItemEntity.setItem((String) cardObj.get("item"));
                    cardItemEntity.setItemstring((String) cardObj.get("itemstring"));
                    items.add(cardItemEntity);
                }
            }
        } catch (JSONException e) {
            // The failure is printed and logged under the YoutuHelper tag, and the entries parsed
            // before the error stay in items.
            e.printStackTrace();
            LogUtils.e("YoutuHelper", "NameCardEntity : " + e.getLocalizedMessage());
        }
    }

    public List<NormalCardItemEntity> getItems() {
        return items;
    }

    public void setItems(List<NormalCardItemEntity> items) {
        this.items = items;
    }

    /**
     * Returns the same list as getItems, so changes made through either reference show up in the
     * other.
     */
    @Override
    public List<NormalCardItemEntity> getList() {
        return items;
    }

    @Override
    public int getErrCode() {
        return errorcode;
    }

    @Override
    public String getErrMsg() {
        return errormsg;
    }
}
