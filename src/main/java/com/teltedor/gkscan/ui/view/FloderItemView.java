package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;

/**
 * Folder entry of the main list. The list rows are now drawn by MainItemFloderAdapter; the click
 * and long-click callbacks of a folder are declared here.
 */
public class FloderItemView extends FrameLayout {

    public FloderItemView(Context context) {
        super(context);
    }

    public FloderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface FloderClickListener {
        void floderClick(View view, FloderDaoEntity floderDaoEntity);
    }

    public interface FloderLongClickListener {
        void floderEditClick(View anchorView, FloderDaoEntity floderDaoEntity);
    }
}
