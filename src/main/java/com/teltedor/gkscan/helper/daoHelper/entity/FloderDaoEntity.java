/*
 * Holds one folder record: its parent folder, title, lock flag, timestamps, and the ids of the
 * child folders and image projects it contains. Getters fill in a default on first read and write
 * it back into the field, so later reads and toString see the stored value. updata overwrites
 * every field except the id from another record. equals matches records on id plus creation time.
 */
package com.teltedor.gkscan.helper.daoHelper.entity;

import com.teltedor.gkscan.model.entity.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class FloderDaoEntity extends BaseEntity {

    private Long id;
    private Long parentFloderId;
    private String title;
    private Boolean isLock;
    private Long createDate;
    private Long updateDate;
    /**
     * Children and image projects are kept as id lists, not objects. The getters create an empty
     * list on first read, so callers can add to the result directly.
     */
    private List<Long> childFloderList;
    private List<Long> imgProjList;

    public FloderDaoEntity() {
    }

    public FloderDaoEntity(Long id, Long parentFloderId, String title, Boolean isLock,
                           Long createDate, Long updateDate,
                           List<Long> childFloderList, List<Long> imgProjList) {
        this.id = id;
        this.parentFloderId = parentFloderId;
        this.title = title;
        this.isLock = isLock;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.childFloderList = childFloderList;
        this.imgProjList = imgProjList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentFloderId() {
        return parentFloderId;
    }

    public void setParentFloderId(Long parentFloderId) {
        this.parentFloderId = parentFloderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The first read of a missing creation time stamps the current clock and keeps it. A record
     * first read at time T reports T on every later read.
     */
    public Long getCreateDate() {
        if (createDate == null) {
            createDate = System.currentTimeMillis();
        }
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    /**
     * Falls back to the creation time through getCreateDate. On a fresh record, calling this first
     * also stamps createDate, and both fields end up holding the same T.
     */
    public Long getUpdateDate() {
        if (updateDate == null) {
            updateDate = getCreateDate();
        }
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public List<Long> getChildFloderList() {
        if (childFloderList == null) {
            childFloderList = new ArrayList<>();
        }
        return childFloderList;
    }

    public void setChildFloderList(List<Long> childFloderList) {
        this.childFloderList = childFloderList;
    }

    public List<Long> getImgProjList() {
        if (imgProjList == null) {
            imgProjList = new ArrayList<>();
        }
        return imgProjList;
    }

    public void setImgProjList(List<Long> imgProjList) {
        this.imgProjList = imgProjList;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so defaults appear only after the matching getters have run.
        return "FloderDaoEntity{" +
                "id=" + id +
                ", parentFloderId=" + parentFloderId +
                ", title='" + title + '\'' +
                ", isLock=" + isLock +
                ", createDate=" + createDate +
                ", updateDate=" + updateDate +
                ", childFloderList=" + childFloderList +
                ", imgProjList=" + imgProjList +
                '}';
    }

    public Boolean getIsLock() {
        if (isLock == null) {
            isLock = false;
        }
        return isLock;
    }

    public void setIsLock(Boolean isLock) {
        this.isLock = isLock;
    }

    /**
     * Copies every field except id. The two lists are shared by reference with the source, so
     * later edits to either list show in both records.
     */
    public void updata(FloderDaoEntity entity) {
        this.parentFloderId = entity.parentFloderId;
        this.title = entity.title;
        this.isLock = entity.isLock;
        this.createDate = entity.createDate;
        this.updateDate = entity.updateDate;
        this.childFloderList = entity.childFloderList;
        this.imgProjList = entity.imgProjList;
    }

    @Override
    public boolean equals(Object entity) {
        if (entity == null) {
            return false;
        }


        if (!(entity instanceof FloderDaoEntity)) {
            return false;
        }

        FloderDaoEntity floderDaoEntity = (FloderDaoEntity) entity;
        // Compares the raw id and createDate fields by unboxed subtraction. The lazy createDate
        // default from getCreateDate is not applied here.
        boolean isId = floderDaoEntity.id - this.id == 0;
        boolean isTime = floderDaoEntity.createDate - this.createDate == 0;
        return isId && isTime;


    }
}
