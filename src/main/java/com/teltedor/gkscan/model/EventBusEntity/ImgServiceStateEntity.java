/*
 * Serializable payload that pairs a TaskName with the ImgDaoEntity it concerns. Both fields are
 * set through the constructor or their setters and read back through getters, with no validation,
 * so either may be null. toString prints both fields, relying on each field's own toString, for
 * logging.
 */
package com.teltedor.gkscan.model.EventBusEntity;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.service.TaskName;

import java.io.Serializable;

public class ImgServiceStateEntity implements Serializable
{
    private TaskName taskName;
    private ImgDaoEntity imgDaoEntity;

    public ImgServiceStateEntity(TaskName taskName, ImgDaoEntity imgDaoEntity)
    {
        this.taskName = taskName;
        this.imgDaoEntity = imgDaoEntity;
    }

    @Override
    public String toString()
    {
        return "ImgServiceStateEntity{" +
                "taskName=" + taskName +
                ", imgDaoEntity=" + imgDaoEntity +
                '}';
    }

    public TaskName getTaskName()
    {
        return taskName;
    }

    public void setTaskName(TaskName taskName)
    {
        this.taskName = taskName;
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
