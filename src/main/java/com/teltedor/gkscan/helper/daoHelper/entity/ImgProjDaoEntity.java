/*
 * Holds one document's stored fields and derives its cover from its first page. getTagList and
 * getImgList create and keep an empty list when the field is null, and getIsLock turns a null lock
 * flag into false, so callers never get null from them. getPoster reads the first page through
 * DaoDataOperateHelper.
 */
package com.teltedor.gkscan.helper.daoHelper.entity;

import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.model.entity.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Document ("project") record: its folder, title, lock flag, tags and the ids of its images in
 * page order.
 */
public class ImgProjDaoEntity extends BaseEntity {

    private Long id;
    private Long parentFloderId;
    private String title;
    private Boolean isLock;
    private Long createDate;
    private Long updateDate;
    private List<String> tagList;
    private List<Long> imgList;

    /**
     * Search snippet shown by the list while searching; never stored.
     */
    public transient String searchStr;

    public ImgProjDaoEntity() {
    }

    /**
     * The given lists are kept as passed, not copied, so later changes made through the caller's
     * list show in this entity.
     */
    public ImgProjDaoEntity(Long id, Long parentFloderId, String title, Boolean isLock,
                            Long createDate, Long updateDate,
                            List<String> tagList, List<Long> imgList) {
        this.id = id;
        this.parentFloderId = parentFloderId;
        this.title = title;
        this.isLock = isLock;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.tagList = tagList;
        this.imgList = imgList;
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

    public Boolean getIsLock() {
        // A missing lock flag is stored as false here, so after the first call the field itself is
        // false and toString shows false instead of null.
        if (isLock == null) {
            isLock = false;
        }
        return isLock;
    }

    public void setIsLock(Boolean isLock) {
        this.isLock = isLock;
    }

    /**
     * Unboxed form of getIsLock; it never meets null, because getIsLock replaces null first.
     */
    public boolean getLock() {
        return getIsLock();
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * The new empty list is stored, so tags added through the returned list stay in this entity.
     */
    public List<String> getTagList() {
        if (tagList == null) {
            tagList = new ArrayList<>();
        }
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public List<Long> getImgList() {
        // As with tags, the new list is kept, so pages appended to the returned list stay in this
        // entity; the list order is the page order.
        if (imgList == null) {
            imgList = new ArrayList<>();
        }
        return imgList;
    }

    public void setImgList(List<Long> imgList) {
        this.imgList = imgList;
    }

    /**
     * Cover of the document: the first page's thumbnail or image, or "" for a document without
     * pages.
     */
    public String getPoster() {
        if (getImgList().isEmpty()) {
            return "";
        }
        // Example: with imgList [7, 3] the image with id 7 is looked up; if no image has that id,
        // the cover is "".
        ImgDaoEntity first = DaoDataOperateHelper.getInstance().querryImgByID(getImgList().get(0));
        return first == null ? "" : first.getUsefulImgWithThumb();
    }

    /**
     * Equality uses only id and createDate, as for folders and images.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImgProjDaoEntity)) {
            return false;
        }
        ImgProjDaoEntity other = (ImgProjDaoEntity) obj;
        // Two unsaved entities with null id and null createDate count as equal, and a subclass
        // instance can equal this one because the check uses instanceof.
        return (id == null ? other.id == null : id.equals(other.id))
                && (createDate == null ? other.createDate == null : createDate.equals(other.createDate));
    }

    @Override
    public int hashCode() {
        // Only id is hashed, which stays consistent with equals because equal entities share an
        // id; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "ImgProjDaoEntity{" +
                "id=" + id +
                ", parentFloderId=" + parentFloderId +
                ", title='" + title + '\'' +
                ", isLock=" + isLock +
                ", createDate=" + createDate +
                ", updateDate=" + updateDate +
                ", tagList=" + tagList +
                ", imgList=" + imgList +
                '}';
    }
}
