package com.teltedor.gkscan.ui.fragment;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;

/**
 * The host of ImgCropFragment and ImgFliterFragment (ImgOperateActivity): hands the fragments the
 * page they work on and takes them on to the next step.
 */
public interface ImgDataOperater {

    boolean isFinished();

    void setTimeFlag(long timeFlag);

    long getTimeFlag();

    boolean isEdit();

    ImgDaoEntity getImgDaoEntity();

    /** Back from the named fragment: from the filter fragment to cropping, else the normal back. */
    void finishAct(String actName);

    void finishToProj(long projectID);

    void finishAct();

    void cropToFliter();
}
