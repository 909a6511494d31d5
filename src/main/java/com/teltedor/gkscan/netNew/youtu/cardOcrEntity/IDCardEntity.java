/*
 * Builds an ID-card OCR result. The parent constructor reads the shared response fields, then
 * eight top-level keys are copied into a list of labelled NormalCardItemEntity entries. Through
 * CardOcrImpl, callers get that list and the inherited error code and message without knowing the
 * concrete card type.
 */
package com.teltedor.gkscan.netNew.youtu.cardOcrEntity;

import com.teltedor.gkscan.netNew.youtu.CardOcrImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类的功能描述: 身份证识别的结果类
 */

public class IDCardEntity extends BaseOcrEntity implements CardOcrImpl {

    private List<NormalCardItemEntity> items;

    public IDCardEntity(JSONObject jsonObject) {
        super(jsonObject);
        // Created before any key is read, so an object from the JSON constructor always has a
        // non-null list, even if the very first key is absent.
        if(items == null){
            items = new ArrayList<>();
        }
        try {
            // Keys are read in a fixed order and getString throws on the first one that is
            // missing. For example, a response without nation yields a two-entry list holding only
            // name and sex.
            items.add(new NormalCardItemEntity("证件姓名",  jsonObject.getString("name")));
            items.add(new NormalCardItemEntity("性别", jsonObject.getString("sex")));
            items.add(new NormalCardItemEntity("民族", jsonObject.getString("nation")));
            items.add(new NormalCardItemEntity("出生日期",jsonObject.getString("birth")));
            items.add(new NormalCardItemEntity("地址", jsonObject.getString("address")));
            items.add(new NormalCardItemEntity("身份证号", jsonObject.getString("id")));
            items.add(new NormalCardItemEntity("证件的有效期 ", jsonObject.getString("valid_date")));
            items.add(new NormalCardItemEntity("发证机关 ", jsonObject.getString("authority")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public IDCardEntity(List<NormalCardItemEntity> items) {
        this.items = items;
    }

    public IDCardEntity() {
    }

    public List<NormalCardItemEntity> getItems() {
        return items;
    }

    public void setItems(List<NormalCardItemEntity> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "IDCardEntity{" +
                "items=" + items +
                '}';
    }

    /**
     * The CardOcrImpl accessors return the same items list and the errorcode and errormsg fields
     * inherited from BaseOcrEntity.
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
