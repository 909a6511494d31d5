/*
 * Describes the parent that a page belongs to: a folder entity, an image-project entity, or only a
 * flag, a tag and an image type. isImagePage selects which entity getParentId reads.
 */
package com.teltedor.gkscan.model;

import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;

import java.io.Serializable;

public class ParentInfo implements Serializable {
    public boolean isImagePage = false;
    public String tag;
    public int imgType = 0;

    //isImagePage 为 true 时使用 parentImgProjDaoEntity，否则使用 parentFloderDaoEntity
    public FloderDaoEntity parentFloderDaoEntity;
    public ImgProjDaoEntity parentImgProjDaoEntity;

    public ParentInfo(FloderDaoEntity parentFloderDaoEntity, String tag) {
        this.tag = tag;
        this.parentFloderDaoEntity = parentFloderDaoEntity;
    }

    public ParentInfo(ImgProjDaoEntity parentImgProjDaoEntity) {
        isImagePage = true;
        this.parentImgProjDaoEntity = parentImgProjDaoEntity;
    }

    /**
     * This constructor leaves both entities null, and getParentId needs the entity that matches
     * isImagePage to be set.
     */
    public ParentInfo(boolean isImagePage, String tag, int imgType) {
        this.isImagePage = isImagePage;
        this.tag = tag;
        this.imgType = imgType;
    }

    /**
     * 获取父级ID
     */
    public Long getParentId() {
        return isImagePage ? parentImgProjDaoEntity.getId() : parentFloderDaoEntity.getId();
    }
}
