/*
 * Pairs a folder cell's ViewHolder with the folder it shows and a Rect; only the rect can be
 * replaced after construction.
 */
package com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove;

import android.graphics.Rect;

import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.ui.adapter.MainItemFloderAdapter;

/**
 * 文件夹格子的拖放信息：格子的 ViewHolder、它当前显示的文件夹、它在屏幕上的区域（拖动时用来判断是否落在文件夹上）。
 * Two holders are equal when they hold the same ViewHolder, so a cell bound again replaces its
 * old entry in a set.
 */
public class FloderItemInfoHolder {
    private final MainItemFloderAdapter.ViewHolder mViewHolder;
    private final FloderDaoEntity mFloderDaoEntity;
    private Rect mRect;

    public FloderItemInfoHolder(MainItemFloderAdapter.ViewHolder viewHolder, FloderDaoEntity floderDaoEntity, Rect rect) {
        mViewHolder = viewHolder;
        mFloderDaoEntity = floderDaoEntity;
        mRect = rect;
    }

    public MainItemFloderAdapter.ViewHolder getViewHolder() {
        return mViewHolder;
    }

    public FloderDaoEntity getFloderDaoEntity() {
        return mFloderDaoEntity;
    }

    public Rect getRect() {
        return mRect;
    }

    /**
     * Replacing the rect changes neither equals nor hashCode, so a holder already in a set stays
     * findable.
     */
    public void setRect(Rect rect) {
        mRect = rect;
    }

    @Override
    public boolean equals(Object obj) {
        // Folder and rect are ignored and ViewHolders compare by reference, so two holders for one
        // cell with different folders are equal.
        return obj instanceof FloderItemInfoHolder && ((FloderItemInfoHolder) obj).mViewHolder == mViewHolder;
    }

    @Override
    public int hashCode() {
        // Identity hash of the same ViewHolder that equals compares with ==, so equal holders
        // always hash alike.
        return System.identityHashCode(mViewHolder);
    }
}
