/*
 * Turns folders, image projects and single images into one SortEntity row type for a shared
 * listing. Each convert method returns null, not an empty list, for null or empty input, skips
 * null elements and keeps the input order. SortEntity's constructors fill the same fields from
 * each source: folders get a fixed icon resource and a child count, projects a poster and an image
 * count, and images a thumbnail path and the marker -1.
 */
package com.teltedor.gkscan.helper;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SortHelper {
   public static List<SortEntity> convertFloder(List<FloderDaoEntity> floderType){
    // Callers must handle null: an empty input list returns null, while a list holding only nulls
    // returns an empty list.
    if (floderType == null || floderType.size()<=0)return null;
       List<SortEntity> result = new ArrayList<>();
       for (int i = 0; i < floderType.size(); i++) {
         FloderDaoEntity entity = floderType.get(i);
           if (entity!=null){
               result.add(new SortEntity(entity));
           }
       }
       return  result;
   }

    public static List<SortEntity> convertImgPro(List<ImgProjDaoEntity> imgProjType){
        if (imgProjType == null || imgProjType.size()<=0)return null;
        List<SortEntity> result = new ArrayList<>();
        for (int i = 0; i < imgProjType.size(); i++) {
            ImgProjDaoEntity entity = imgProjType.get(i);
            if (entity!=null){
                result.add(new SortEntity(entity));
            }
        }
        return  result;
    }

    public static List<SortEntity> convertImg(List<ImgDaoEntity> imgType){
        if (imgType == null || imgType.size()<=0)return null;
        List<SortEntity> result = new ArrayList<>();
        for (int i = 0; i < imgType.size(); i++) {
            ImgDaoEntity entity = imgType.get(i);
            if (entity!=null){
                result.add(new SortEntity(entity));
            }
        }
        return  result;
    }

    /**
     * Flat row model with public fields; imgRes is set only for folders and imgUrl only for
     * projects and images, leaving 0 or null otherwise.
     */
    public static class SortEntity {
       public long id;
       public boolean isFloder;
       public String imgUrl;
       public int imgRes;
       public String title;
       public String date;
       public int childCount;
       public String tags;
       public boolean isLock;

        public SortEntity(FloderDaoEntity floderDaoEntity) {
            this.isFloder = true;
            this.id = floderDaoEntity.getId();
            this.imgRes = R.mipmap.ic_floder;
            this.title = floderDaoEntity.getTitle();
            this.date = TimeUtils.stampToStr(floderDaoEntity.getCreateDate());
            // Counts direct children only, subfolders plus image projects, with a null list
            // counted as 0; for example, 2 subfolders and a null project list give 2.
            this.childCount = (floderDaoEntity.getChildFloderList()==null?0: floderDaoEntity.getChildFloderList().size())+
                    (floderDaoEntity.getImgProjList()==null?0: floderDaoEntity.getImgProjList().size())
                    ;
            this.tags = "";
            this.isLock = floderDaoEntity.getIsLock();
        }

        public SortEntity(ImgProjDaoEntity floderDaoEntity) {
            this.isFloder = false;
            this.id = floderDaoEntity.getId();
            this.imgUrl = floderDaoEntity.getPoster();
            this.title = floderDaoEntity.getTitle();
            this.date = TimeUtils.stampToStr(floderDaoEntity.getCreateDate());
            // A project's count is its image list size, or 0 when that list is null.
            this.childCount = (floderDaoEntity.getImgList()==null?0:floderDaoEntity.getImgList().size());
            this.tags = "";
            this.isLock = floderDaoEntity.getIsLock();
        }

        public SortEntity(ImgDaoEntity imgEntity) {
            this.isFloder = false;
            this.id = imgEntity.getId();
            this.imgUrl = imgEntity.getUsefulImgWithThumb();
            this.title = imgEntity.getName();
            this.date = TimeUtils.stampToStr(imgEntity.getCreateDate());
            // -1 marks a single image, which has no children, and keeps it apart from an empty
            // folder or project, which counts 0.
            this.childCount = -1;
            this.tags = "";
            // Single images are never shown as locked.
            this.isLock = false;
        }
   }

}
