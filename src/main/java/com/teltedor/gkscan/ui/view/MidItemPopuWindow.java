/*
 * Full-screen popup built from one inflated layout: a title, a container filled with one inflated
 * text row per string, a mask and a cancel row. All clicks go to the single onClick, which tells
 * them apart by id or by the view being a direct child of the container. A row click only reports
 * the row text and leaves the popup open, so the OperateBack side decides whether to close it.
 * Closing a showing popup by mask, cancel, back key or onDestroy passes through the dismiss
 * listener to OperateBack.dismiss.
 */
package com.teltedor.gkscan.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.ViewNullUtils;

/**
 * Full-screen popup with a centred list of text rows. A row click reports the row text; the mask
 * and cancel close the window, and every close is reported through OperateBack.dismiss.
 */
public class MidItemPopuWindow extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private TextView mTvTitle;
    private LinearLayout mLayoutContainer;
    private View mMask;
    private TextView mTvCancle;
    private OperateBack mOperateBack;

    /**
     * Builds, fills and shows the popup centred over parent in one call.
     */
    public static MidItemPopuWindow showAtLocation(Activity activity, String title, String[] items,
                                                   View parent, OperateBack operateBack) {
        // Each call builds a new popup; the caller holds the returned one to close or destroy it.
        MidItemPopuWindow window = new MidItemPopuWindow(activity, operateBack);
        window.setTitle(title);
        window.setItems(items);
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return window;
    }

    public MidItemPopuWindow(Activity activity, OperateBack operateBack) {
        mActivity = activity;
        mOperateBack = operateBack;
        mLayoutInflater = LayoutInflater.from(activity);
        View view = mLayoutInflater.inflate(R.layout.popu_miditem, null);
        setContentView(view);
        // Full screen, so the mask takes every tap outside the list.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the back key closes the popup instead of reaching the activity.
        setFocusable(true);
        setAnimationStyle(R.style.anim_popu_copyormove);

        mTvTitle = (TextView) view.findViewById(R.id.tv_miditempopu_title);
        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_miditempopu_container);
        mMask = view.findViewById(R.id.layout_miditempopu_mask);
        mMask.setOnClickListener(this);
        mTvCancle = (TextView) view.findViewById(R.id.tv_miditempopu_cancle);
        mTvCancle.setOnClickListener(this);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOperateBack != null) {
                    mOperateBack.dismiss(MidItemPopuWindow.this);
                }
            }
        });
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Replaces the rows; rows from an earlier call are dropped.
     */
    public void setItems(String[] items) {
        // Cleared before the null check, so passing null leaves an empty list.
        mLayoutContainer.removeAllViews();
        if (items == null) {
            return;
        }
        for (String item : items) {
            // Inflated against the container for its layout params but not attached, since addView
            // attaches it below.
            TextView itemView = (TextView) mLayoutInflater.inflate(R.layout.popu_miditem_item,
                    mLayoutContainer, false);
            itemView.setText(item);
            itemView.setOnClickListener(this);
            mLayoutContainer.addView(itemView);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // No window is added for a finishing activity, or after onDestroy has set mActivity to
        // null; the static showAtLocation passes through here as well.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_miditempopu_mask || id == R.id.tv_miditempopu_cancle) {
            dismiss();
        } else if (v instanceof TextView && v.getParent() == mLayoutContainer) {
            if (mOperateBack != null) {
                mOperateBack.itemClick(this, ((TextView) v).getText().toString());
            }
        }
    }

    /**
     * Dismisses and drops the references; the popup is not shown again afterwards.
     */
    public void onDestroy() {
        // Dismisses while mOperateBack is still set, so a showing popup still reports its close
        // before the listener is dropped.
        dismiss();
        mOperateBack = null;
        ViewNullUtils.nullView(mTvTitle);
        ViewNullUtils.nullView(mMask);
        ViewNullUtils.nullView(mTvCancle);
        mLayoutInflater = null;
        mActivity = null;
    }

    public interface OperateBack {
        /**
         * itemText is the clicked row's text.
         */
        void itemClick(MidItemPopuWindow popuWindow, String itemText);

        void dismiss(MidItemPopuWindow popuWindow);
    }
}
