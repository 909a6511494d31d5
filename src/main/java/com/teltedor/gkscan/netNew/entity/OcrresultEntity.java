/*
 * Carries one result with a file name, a text, error information and an encoded parameter string,
 * and turns that parameter string into a list of OcrTextParamEntity on demand.
 * getOcrTextParamEntity builds the list lazily and keeps it in ocrresultList, which toString
 * leaves out.
 */
package com.teltedor.gkscan.netNew.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;
import com.teltedor.gkscan.utils.Base64Utils;

import java.util.ArrayList;
import java.util.List;

public class OcrresultEntity extends NetBaseEntity {



    private String filename;

    private String ocrtext;

    private String errorinfo;

    private String ocrparam;

    /**
     * Filled by the first successful parse and then returned on later calls; setOcrparam does not
     * reset it.
     */
    private List<OcrTextParamEntity> ocrresultList;

    public OcrresultEntity() {
    }

    public OcrresultEntity(String filename, String ocrtext, String errorinfo, String ocrparam) {
        this.filename = filename;
        this.ocrtext = ocrtext;
        this.errorinfo = errorinfo;
        this.ocrparam = ocrparam;
    }

    public List<OcrTextParamEntity> getOcrTextParamEntity(){
        // A null or empty ocrparam yields a new empty list on every call, and nothing is cached.
        if (TextUtils.isEmpty(this.ocrparam)) {
            return new ArrayList<>();
        }
        if (this.ocrresultList != null) {
            return this.ocrresultList;
        }
        // Passes ocrparam through Base64Utils.decode and splices the result in as the value of an
        // arr key. A decoded text of [a,b] is parsed as {"arr":[a,b]}, and getArr then returns a
        // two-element list, so the decoded text must itself be a JSON array.
        OcrTestParamContainEntity ocrTestParamContainEntity = JSON.parseObject("{" +
                "\"arr\":" + Base64Utils.decode(this.ocrparam) + "" +
                "}", OcrTestParamContainEntity.class);
        this.ocrresultList = ocrTestParamContainEntity.getArr();
        return this.ocrresultList;
    }

    @Override
    public String toString() {
        return "OcrresultEntity{" +
                "filename='" + filename + '\'' +
                ", ocrtext='" + ocrtext + '\'' +
                ", errorinfo='" + errorinfo + '\'' +
                ", ocrparam='" + ocrparam + '\'' +
                '}';
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getOcrtext() {
        return this.ocrtext;
    }

    public void setOcrtext(String ocrtext) {
        this.ocrtext = ocrtext;
    }

    public String getErrorinfo() {
        return this.errorinfo;
    }

    public void setErrorinfo(String errorinfo) {
        this.errorinfo = errorinfo;
    }

    public String getOcrparam() {
        return this.ocrparam;
    }

    public void setOcrparam(String ocrparam) {
        this.ocrparam = ocrparam;
    }

}
