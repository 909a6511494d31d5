/*
 * Shows one tag as a text label with a delete button that appears only in delete mode. Taps and
 * long presses on the inner layout are forwarded to separate listeners together with the
 * delete-mode flag and the stored content. A long press always switches delete mode on before
 * notifying; only delMode(false) switches it off. setSelect swaps the label's background between
 * red and grey.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;

/**
 * 标签显示
 */

public class TagShowView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private boolean isDelMode = false;
    private Context mContext;
    private TextView mTvContent;
    private View mBtnDel;
    private String mContent;
    private View mLayout;

    public TagShowView(Context context) {
        this(context, null);
    }

    public TagShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        initView();
    }

    private void initView() {
        // Inflated without a parent, so the XML root's layout attributes are ignored.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_tag_show, null);
        addView(rootView);

        mLayout = rootView.findViewById(R.id.layout_tag);
        // The listeners sit on the inner layout, not on this view, which is why the handlers check
        // for layout_tag.
        mLayout.setOnClickListener(this);
        mLayout.setOnLongClickListener(this);

        mTvContent = rootView.findViewById(R.id.view_tag_content);
        mBtnDel = rootView.findViewById(R.id.view_tag_del);
    }

    private TagViewClickListsner mTagViewClickListsner;

    public void setTagViewClickListsner(TagViewClickListsner tagViewClickListsner) {
        this.mTagViewClickListsner = tagViewClickListsner;
    }

    private TagViewLongClickListsner mTagViewLongClickListsner;

    public void setTagViewLongClickListsner(TagViewLongClickListsner tagViewLongClickListsner) {
        this.mTagViewLongClickListsner = tagViewLongClickListsner;
    }

    /**
     * 是否删除模式
     *
     * @param delMode
     */
    public void delMode(boolean delMode) {
        isDelMode = delMode;
        // The delete button is shown only in delete mode and is GONE otherwise.
        mBtnDel.setVisibility(isDelMode ? VISIBLE : GONE);
    }

    public void setContext(String content) {
        mTvContent.setText(content);
        // Callbacks report this stored value, which is null until setContext runs, while
        // getContent reads the TextView's text instead.
        this.mContent = content;
    }

    public String getContent() {
        return mTvContent.getText().toString();
    }

    /**
     * 设置选择
     *
     * @param select
     */
    public void setSelect(boolean select) {
        mTvContent.setBackgroundResource(select ? R.drawable.shape_corner_tag_red : R.drawable.shape_corner_tag_gary);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_tag) {
            if (mTagViewClickListsner != null) mTagViewClickListsner.click(this, isDelMode, mContent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.layout_tag) {
            // Delete mode is turned on before the listener runs, so longClick always receives
            // true.
            delMode(true);

            if (mTagViewLongClickListsner != null) mTagViewLongClickListsner.longClick(this, isDelMode, mContent);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * 点击事件
     */
    public interface TagViewClickListsner {
        void click(TagShowView view, boolean isDelMode, String content);
    }

    /**
     * 长点击事件
     */
    public interface TagViewLongClickListsner {
        void longClick(TagShowView view, boolean isDelMode, String content);
    }
}
