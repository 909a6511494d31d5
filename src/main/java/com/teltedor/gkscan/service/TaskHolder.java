/*
 * Pairs a TaskName with the image entity it applies to; toString joins both for readable output.
 */
package com.teltedor.gkscan.service;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;

public class TaskHolder {
    TaskName taskName;
    ImgDaoEntity imgDaoEntity;

    public TaskHolder(TaskName taskName, ImgDaoEntity imgDaoEntity) {
        this.taskName = taskName;
        this.imgDaoEntity = imgDaoEntity;
    }

    @Override
    public String toString() {
        return "TaskHolder === taskName:"+taskName +"    imgDaoEntity:" + imgDaoEntity;
    }
}
