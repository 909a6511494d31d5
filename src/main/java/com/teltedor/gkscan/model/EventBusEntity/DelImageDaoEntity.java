/*
 * Serializable event payload wrapping one ImgDaoEntity reference: the constructor and setter
 * replace the held reference and the getter returns it as stored.
 */
package com.teltedor.gkscan.model.EventBusEntity;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;

import java.io.Serializable;

public class DelImageDaoEntity implements Serializable
{
    ImgDaoEntity imgDaoEntity;

    public DelImageDaoEntity(ImgDaoEntity daoEntity)
    {
        imgDaoEntity = daoEntity;
    }

    public ImgDaoEntity getImgDaoEntity()
    {
        return imgDaoEntity;
    }

    public void setImgDaoEntity(ImgDaoEntity imgDaoEntity)
    {
        this.imgDaoEntity = imgDaoEntity;
    }
}
