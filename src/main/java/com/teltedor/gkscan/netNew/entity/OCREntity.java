/*
 * Holds the server's OCR result list under the key ocrresult.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;
import java.util.List;

/**
 * Server OCR reply: one entry per uploaded image.
 */
public class OCREntity extends NetBaseEntity {

    /**
     * Null when the key is absent. Its order follows the server's reply.
     */
    private List<OcrresultEntity> ocrresult;

    public List<OcrresultEntity> getOcrresult() {
        return ocrresult;
    }

    public void setOcrresult(List<OcrresultEntity> ocrresult) {
        this.ocrresult = ocrresult;
    }
}
