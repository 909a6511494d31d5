package com.teltedor.gkscan.ui.adapter.jigsawAdapter;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.view.IMGMoveSticker.JigsawLayout;

import java.util.List;

/**
 * Contract for building jigsaw result pages into a LinearLayout and hit-testing them by touch
 * position.
 */
public interface JigsawResultAdapter {

    /**
     * 设置数据源
     * @param list
     * @param container
     */
    void setItemList(List<ImgDaoEntity> list, int selectType, LinearLayout container);

    /**
     * 查找点击点坐标所在的布局
     * @param x
     * @param y
     * @return
     */
    JigsawLayout checkJigsawLayout(float x,float y);

    /**
     * 获取总页数
     * @return
     */
    int getPageCount();

    /**
     * 释放
     */
    void release();

    /**
     * 添加一个新的空拼图
     */
    void addEmptyPage();

    /**
     * 获取当前的所有拼图布局
     * @return
     */
    List<JigsawLayout> getAllJigsawLayouts();


    /**
     * Receives taps on page images that have a picture loaded.
     */
    void setImgClickListener(ImgClickListener listener);

   /**
    * 设置水印
    * @param waterMarkBitmap 水印Bitmap
    */
   void setWaterMarkBitmap(Bitmap waterMarkBitmap);
}
