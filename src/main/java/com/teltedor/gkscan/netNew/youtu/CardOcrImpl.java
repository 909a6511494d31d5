/*
 * Describes an OCR result as a list of recognised card items with an error message and code, and
 * is Serializable.
 */
package com.teltedor.gkscan.netNew.youtu;

import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NormalCardItemEntity;

import java.io.Serializable;
import java.util.List;

public interface CardOcrImpl extends Serializable {
    List<NormalCardItemEntity> getList();

    String getErrMsg();

    int getErrCode();
}
