/*
 * Holds the catalogue of jigsaw and document layouts, keyed by an integer type code, and splits a
 * list of image entities into preview pages for one of those layouts. A static initializer fills
 * the slot view-id table and the type map once. getType, getDefaultType and getTypeHolderList read
 * that map. changeData turns entities into DataHolder pages, and each page's children pair an
 * image with the view id of its slot.
 */
package com.teltedor.gkscan.helper;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JigsawHelper {
    public static final int TEMP_W = 1300;
    public static final int TEMP_H = 1300;

    public static final float IDCARD_RADIUS = 0.0375f;
    /**
     * Keys are the type codes passed to getType and changeData. Labels are chosen from
     * GKAppLication.isChinese once, when the class initializes, so a later language change does
     * not relabel them.
     */
    private static Map<Integer, TypeHolder> imgMap;
    /**
     * View ids of the eight image slots in a preview layout, indexed by slot position; eight
     * covers the largest layout, 8x1. It is declared before the static block, so the array already
     * exists when init fills it.
     */
    private static int[] imgViewResId = new int[8];

    static {
        init();
    }

    public static TypeHolder getDefaultType() {
        // Key 1001 is the entry labelled 2x1.
        return imgMap.get(1001);
    }

    public static TypeHolder getType(int type) {
        return imgMap.get(type);
    }

    private static void init() {
        int[] res = imgViewResId;
        res[0] = R.id.iv_item_jigsawpre_img_1;
        res[1] = R.id.iv_item_jigsawpre_img_2;
        res[2] = R.id.iv_item_jigsawpre_img_3;
        res[3] = R.id.iv_item_jigsawpre_img_4;
        res[4] = R.id.iv_item_jigsawpre_img_5;
        res[5] = R.id.iv_item_jigsawpre_img_6;
        res[6] = R.id.iv_item_jigsawpre_img_7;
        res[7] = R.id.iv_item_jigsawpre_img_8;

        imgMap = new HashMap<>();
        imgMap.put(100, new TypeHolder(0, 100, R.mipmap.jigsaw_type_puzzle, R.layout.item_img_preview_type_puzzle, -1, GKAppLication.isChinese ? "题集" : "Puzzle"));//题集
        imgMap.put(2, new TypeHolder(1, 2, R.mipmap.jigsaw_type_card, R.layout.item_img_preview_type_card, 1, GKAppLication.isChinese ? "名片" : "Business Card"));//名片
        imgMap.put(1, new TypeHolder(2, 1, R.mipmap.jigsaw_type_idcard, R.layout.item_img_preview_type_idcard, 2, GKAppLication.isChinese ? "身份证" : "ID card"));//身份证
        imgMap.put(6, new TypeHolder(3, 6, R.mipmap.jigsaw_type_passport, R.layout.item_img_preview_type_passport, 1, GKAppLication.isChinese ? "护照" : "Passport"));//护照
        imgMap.put(4, new TypeHolder(4, 4, R.mipmap.jigsaw_type_bizlicense, R.layout.item_img_preview_type_bizlicense, 1, GKAppLication.isChinese ? "营业执照" : "Business License"));//营业执照
        imgMap.put(3, new TypeHolder(5, 3, R.mipmap.jigsaw_type_driverlicense, R.layout.item_img_preview_type_driverlicense, 1, GKAppLication.isChinese ? "驾驶证" : "Driver license"));//驾驶证
        imgMap.put(0, new TypeHolder(6, 0, R.mipmap.jigsaw_type_housecard, R.layout.item_img_preview_type_housecard, 1, GKAppLication.isChinese ? "户口本" : "Account book"));//户口本

        imgMap.put(1000, new TypeHolder(7, 1000, R.mipmap.jigsaw_type_1x2, R.layout.item_img_preview_type_1x2, 2, "1x2"));
        imgMap.put(1001, new TypeHolder(8, 1001, R.mipmap.jigsaw_type_2x1, R.layout.item_img_preview_type_2x1, 2, "2x1"));
        imgMap.put(1002, new TypeHolder(9, 1002, R.mipmap.jigsaw_type_3x1, R.layout.item_img_preview_type_3x1, 3, "3x1"));
        imgMap.put(1003, new TypeHolder(10, 1003, R.mipmap.jigsaw_type_2x2, R.layout.item_img_preview_type_2x2, 4, "2x2"));
        imgMap.put(1004, new TypeHolder(11, 1004, R.mipmap.jigsaw_type_3x2, R.layout.item_img_preview_type_3x2, 6, "3x2"));
        imgMap.put(1005, new TypeHolder(12, 1005, R.mipmap.jigsaw_type_2x3, R.layout.item_img_preview_type_2x3, 6, "2x3"));
        imgMap.put(1006, new TypeHolder(13, 1006, R.mipmap.jigsaw_type_8x1, R.layout.item_img_preview_type_8x1, 8, "8x1"));
    }

    public static List<TypeHolder> getTypeHolderList(boolean simple) {
        // HashMap values come in no defined order, so they are copied into a new list and sorted
        // by getWeight to give a repeatable order.
        Collection<TypeHolder> temp = imgMap.values();
        List<TypeHolder> result = new ArrayList<>(temp);
        Collections.sort(result, new Comparator<TypeHolder>() {
            @Override
            public int compare(TypeHolder lhs, TypeHolder rhs) {
                return lhs.getWeight() - rhs.getWeight();
            }
        });

        if (simple) {
            // The simple list is the five entries at sorted positions 1 to 5, dropping the first
            // and any after the sixth. subList returns a view backed by the sorted list, not a
            // copy.
            return result.subList(1, 6);
        } else {
            return result;
        }
    }

    /**
     * Pages the entities for one layout type. Each pass builds one DataHolder from the type's
     * layout and the next n entities, where n is 1, 2, 3, 4, 6 or 8 depending on the case, then
     * advances i by n. With 5 entities and type 1003 (2x2), the first page takes entities 0 to 3
     * and the second takes entity 4 alone, because getListItem yields null for indexes 5 to 7 and
     * setData drops nulls.
     */
    public List<DataHolder> changeData(List<ImgDaoEntity> entitys, int type) {
        List<DataHolder> result = new ArrayList<>();
        TypeHolder typeHolder = imgMap.get(type);
        for (int i = 0; i < entitys.size(); ) {
            switch (type) {
                case 0://户口本
                case 2://名片
                case 4://营业执照
                case 6://护照
                    result.add(new DataHolder().setData(typeHolder.getTypeLayoutRes(), getListItem(entitys, i)));//1
                    i += 1;
                    break;
                case 1://身份证
                case 3://驾驶证
                case 1000:
                case 1001:
                    result.add(new DataHolder().setData(typeHolder.getTypeLayoutRes(), getListItem(entitys, i), getListItem(entitys, i + 1)));//2
                    i += 2;
                    break;
                case 1002: {
                    result.add(new DataHolder().setData(typeHolder.getTypeLayoutRes(), getListItem(entitys, i), getListItem(entitys, i + 1), getListItem(entitys, i + 2)));//3
                    i += 3;
                    break;
                }
                case 1003: {
                    result.add(new DataHolder().setData(typeHolder.getTypeLayoutRes(), getListItem(entitys, i), getListItem(entitys, i + 1), getListItem(entitys, i + 2), getListItem(entitys, i + 3)));//4
                    i += 4;
                    break;
                }
                case 1004:
                case 1005: {
                    result.add(new DataHolder().setData(typeHolder.getTypeLayoutRes(), getListItem(entitys, i), getListItem(entitys, i + 1), getListItem(entitys, i + 2), getListItem(entitys, i + 3), getListItem(entitys, i + 4), getListItem(entitys, i + 5)));//6
                    i += 6;
                    break;
                }
                case 1006: {
                    result.add(new DataHolder().setData(typeHolder.getTypeLayoutRes(), getListItem(entitys, i), getListItem(entitys, i + 1), getListItem(entitys, i + 2), getListItem(entitys, i + 3), getListItem(entitys, i + 4), getListItem(entitys, i + 5), getListItem(entitys, i + 6), getListItem(entitys, i + 7)));//8
                    i += 8;
                    break;
                }
            }
        }

        return result;
    }

    private ImgDaoEntity getListItem(List<ImgDaoEntity> entitys, int i) {
        // An index past the end gives null instead of throwing, which lets the last page in
        // changeData ask for a full group.
        return entitys.size() > i ? entitys.get(i) : null;
    }

    public static class DataHolder {
        private int layoutId = 0;
        private List<DataUrlAndViewHolder> childList;

        public DataHolder() {
            childList = new ArrayList<>();
        }

        /**
         * Child i gets the view id of slot i, so a null leaves its slot empty while later entities
         * keep their own slots. More than eight arguments would run past imgViewResId. The layout
         * id is overwritten on each call, while children accumulate.
         */
        public DataHolder setData(int layoutId, ImgDaoEntity... data) {
            this.layoutId = layoutId;
            for (int i = 0; i < data.length; i++) {
                ImgDaoEntity entity = data[i];
                if (entity != null) {
                    childList.add(new DataUrlAndViewHolder(imgViewResId[i], entity));
                }
            }
            return this;
        }

        public List<DataUrlAndViewHolder> getChildList() {
            return childList;
        }

        public int getLayoutId() {
            return layoutId;
        }


    }

    /**
     * Pairs one image entity with the view id of the slot it is shown in.
     */
    public static class DataUrlAndViewHolder {
        public ImgDaoEntity imgDaoEntity;
        public int viewId;

        public DataUrlAndViewHolder(int viewId, ImgDaoEntity data) {
            this.imgDaoEntity = data;
            this.viewId = viewId;
        }
    }
}
