/*
 * Holds the inputs for the bottom operation menu (a mode, a document project and its images),
 * passed to the fragment as a serializable argument and read back whole when its view is created.
 */
package com.teltedor.gkscan.bottomMenu.bottomOperateMenu;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;

import java.io.Serializable;
import java.util.List;

public class BottomOperateMenuData implements Serializable {
    public int mode;
    public ImgProjDaoEntity imgProjDaoEntity;
    public List<ImgDaoEntity> list;

    public BottomOperateMenuData(int mode, ImgProjDaoEntity imgProjDaoEntity, List<ImgDaoEntity> list) {
        this.mode = mode;
        this.imgProjDaoEntity = imgProjDaoEntity;
        this.list = list;
    }

    /**
     * True only when the list is non-null and has at least one image.
     */
    public boolean hasData() {
        return list != null && list.size() > 0;
    }
}
