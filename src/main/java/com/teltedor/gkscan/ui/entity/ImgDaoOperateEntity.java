package com.teltedor.gkscan.ui.entity;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;

/**
 * RxBus event: an image entity that was changed, with the code of the change (1000 = updated).
 */
public class ImgDaoOperateEntity {
    private ImgDaoEntity imgDaoEntity;
    private int code;

    public ImgDaoOperateEntity(ImgDaoEntity imgDaoEntity, int code) {
        this.imgDaoEntity = imgDaoEntity;
        this.code = code;
    }

    public ImgDaoEntity getImgDaoEntity() {
        return imgDaoEntity;
    }
}
