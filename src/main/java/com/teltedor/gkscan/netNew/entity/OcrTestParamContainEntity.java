package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;
import java.util.List;

/**
 * Wrapper that lets FastJSON bind the decoded ocrparam array.
 */
public class OcrTestParamContainEntity extends NetBaseEntity {

    private List<OcrTextParamEntity> arr;

    public List<OcrTextParamEntity> getArr() {
        return arr;
    }

    public void setArr(List<OcrTextParamEntity> arr) {
        this.arr = arr;
    }
}
