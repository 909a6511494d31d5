/*
 * A settings row built by inflating item_newsetting into this frame. The constructor must run its
 * steps in a fixed order: initView finds the child views, initAttrs reads XML attributes into
 * fields, then initData pushes those fields onto the children. The right side shows either an
 * arrow image or a Switch, depending on switch mode. Clicks land on the inflated child. The
 * handler toggles the switch when both switch mode and auto-toggle are on, then forwards the click
 * to the stored listener with this row as the source.
 */
package com.teltedor.gkscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;

public class NewSettingItemView extends FrameLayout implements View.OnClickListener {
    /**
     * 是否是开关模式，true：右边是开关，false：右边是箭头
     */
    private boolean isSwichMode;
    /**
     * 是否点击的同时切换开关的开启状态，true：点击视图开关打开或者关闭，false：不切换。为开关模式时该属性才有效。
     */
    private boolean isAutoToggle = true;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private int iconSize = -1;
    private int iconRes;
    private ImageView mIvIcon;
    private LayoutInflater mInflater;
    private View mMainView;
    private ImageView mIvOperate;
    private int iconOperateRes;
    private String titleStr;
    private String descStr;
    private Switch mShOperate;
    private OnClickListener mOnClickListener;
    private ImageView mIvVipIcon;

    public NewSettingItemView(Context context) {
        this(context, null);
    }

    public NewSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initAttrs(attrs, defStyleAttr);
        initData();
        // The listener goes on the inflated child because the overridden setOnClickListener below
        // only stores the listener and never registers one on this frame.
        mMainView.setOnClickListener(this);
    }

    private void initData() {
        setSwichMode(isSwichMode);
        // -1 is the getDimension default, meaning no size attribute was given. The cast requires
        // the icon's parent in the layout to be a RelativeLayout.
        if (iconSize != -1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvIcon.getLayoutParams();
            params.width = iconSize;
            params.height = iconSize;
            mIvIcon.setLayoutParams(params);

        }

        // -1 is the getResourceId default, so the layout's own image stays when the attribute is
        // absent.
        if (iconRes != -1) {
            mIvIcon.setImageResource(iconRes);
        }

        if (iconOperateRes != -1) {
            mIvOperate.setImageResource(iconOperateRes);
        }

        mTvTitle.setText(titleStr);
        // A null or empty description uses GONE, so the row takes no space for it.
        if (TextUtils.isEmpty(descStr)) {
            mTvDesc.setVisibility(View.GONE);
        } else {
            mTvDesc.setVisibility(View.VISIBLE);
            mTvDesc.setText(descStr);
        }
    }

    public boolean isSwichMode() {
        return isSwichMode;
    }

    public void setSwichMode(boolean swichMode) {
        isSwichMode = swichMode;
        if (isSwichMode) {
            // INVISIBLE keeps the hidden control's space, so the title area is the same width in
            // both modes.
            mIvOperate.setVisibility(INVISIBLE);
            mShOperate.setVisibility(VISIBLE);
        } else {
            mIvOperate.setVisibility(VISIBLE);
            mShOperate.setVisibility(INVISIBLE);
        }
    }

    public void setSwitch(boolean check) {
        // Guards against the layout lacking operateSwitch, since findViewById would then have
        // returned null.
        if (null != mShOperate) {
            mShOperate.setChecked(check);
        }
    }

    public boolean isAutoToggle() {
        return isAutoToggle;
    }

    public void setAutoToggle(boolean autoToggle) {
        isAutoToggle = autoToggle;
    }

    public String getTitleStr() {
        return titleStr;
    }


    public void setDescStr(String desc) {
        this.descStr = desc;
        if (TextUtils.isEmpty(descStr)) {
            mTvDesc.setVisibility(View.GONE);
        } else {
            mTvDesc.setVisibility(View.VISIBLE);
            mTvDesc.setText(desc);
        }
    }

    public void setIcon(String realIconUrl){
        // Crops the image to a circle and bypasses both disk and memory caches, so every call
        // fetches the URL again.
        RequestOptions options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        Glide.with(getContext()).load(realIconUrl).apply(options).into(mIvIcon);
    }

    private void initAttrs(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NewSettingItemView, defStyleAttr, 0);
        // The literal indices are positions in R.styleable.NewSettingItemView and must match that
        // array's order.
        isSwichMode = typedArray.getBoolean(3, false);
        // Returns pixels as a float that the cast truncates, for example 40.5 becomes 40. The
        // result is -1 when the attribute is absent.
        iconSize = (int) typedArray.getDimension(2, -1);
        iconRes = typedArray.getResourceId(1, -1);
        iconOperateRes = typedArray.getResourceId(4, -1);
        titleStr = typedArray.getString(5);
        descStr = typedArray.getString(0);
        // TypedArray instances are pooled and must be recycled after use.
        typedArray.recycle();
    }

    private void initView() {
        mInflater = LayoutInflater.from(getContext());
        // Inflating without attaching, then adding, applies the item root's layout attributes
        // against this frame.
        mMainView = mInflater.inflate(R.layout.item_newsetting, this, false);
        this.addView(mMainView);
        mIvVipIcon=(ImageView) mMainView.findViewById(R.id.vipIcon);
        mIvIcon = (ImageView) mMainView.findViewById(R.id.icon);
        mTvTitle = (TextView) mMainView.findViewById(R.id.title);
        mTvDesc = (TextView) mMainView.findViewById(R.id.desc);
        mIvOperate = (ImageView) mMainView.findViewById(R.id.operateIcon);
        mShOperate = (Switch) mMainView.findViewById(R.id.operateSwitch);
    }

    public void setVipLimit(boolean isVipLimit) {
        // GONE hides the badge without reserving space for it.
        mIvVipIcon.setVisibility(isVipLimit ? VISIBLE : GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Storing the listener instead of calling super means outside listeners fire only through
        // onClick below.
        this.mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        //如果为开关模式且设置为需要自动切换开关，则切换
        if (isAutoToggle && isSwichMode) {
            //打开或者关闭开关
            mShOperate.setChecked(!mShOperate.isChecked());
        }
        // The listener receives this row, not the inner child that was actually clicked.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
        }
    }
}
