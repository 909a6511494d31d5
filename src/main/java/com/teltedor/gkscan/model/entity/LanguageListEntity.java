/*
 * BaseEntity subclass whose only state is a list of LanguageEntity items, exposed through a
 * getter, a setter and toString.
 */
package com.teltedor.gkscan.model.entity;

import com.teltedor.gkscan.model.entity.base.BaseEntity;

import java.util.List;

public class LanguageListEntity extends BaseEntity
{
    private List<LanguageEntity> data;

    /**
     * Leaves data null, so callers must check getData() before iterating.
     */
    public LanguageListEntity()
    {
    }

    public LanguageListEntity(List<LanguageEntity> data)
    {
        this.data = data;
    }

    @Override
    public String toString()
    {
        return "LanguageListEntity{" +
                "data=" + data +
                '}';
    }

    public List<LanguageEntity> getData()
    {
        return data;
    }

    public void setData(List<LanguageEntity> data)
    {
        this.data = data;
    }
}
