/*
 * A drawer menu row with an image, a label and a message-count badge, plus an overlay view that
 * gives press feedback. A touch down fades the overlay in and a touch up fades it out, with isShow
 * recording which is current. A subscription to String messages on RxBus fades the overlay out
 * when "Recovery_Side_Btn" arrives. That subscription is disposed when the view is detached.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Note：左侧需要展开的菜单的item view
 */
public class LeftDrawerMenuItemView extends FrameLayout {
    /**
     * Shared by the touch handling and the bus subscriber, so each fade runs once per press and
     * the bus message does nothing when the overlay is already hidden.
     */
    boolean isShow = false;
    private Context  mContext;
    private View     mViewOnTouch;
    private GKImageView    mIvItem;
    private TextView mTvItem;
    private TextView mTvMsgCount;
    private int      mImgId;
    private String   mTagStr;

    private MenuClickListener mMenuClickListener;

    private Disposable mDisposable_recovery;

    public LeftDrawerMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public LeftDrawerMenuItemView(Context context) {
        this(context, null);
    }

    public LeftDrawerMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With a null root, layout attributes on that layout's root are not applied; addView uses
        // this FrameLayout's defaults.
        View view = inflater.inflate(R.layout.view_leftdrawermenuitem, null);
        addView(view);

        mViewOnTouch = view.findViewById(R.id.layout_leftdrawermenuitem_select);

        mIvItem = view.findViewById(R.id.iv_leftdrawermenuitem_item);
        mTvItem = view.findViewById(R.id.tv_leftdrawermenuitem_item);
        mTvMsgCount = view.findViewById(R.id.iv_leftdrawermenuitem_item_msgcount);

        // The subscription starts when the view is built, not when it is attached, and receives
        // every String posted to the bus.
        mDisposable_recovery = RxBus.singleton().toObservable(String.class).subscribe(new Consumer<String>() {
            @Override
            public void accept(String message) throws Exception {
                if (message.equals("Recovery_Side_Btn")) {
                    if (null != mViewOnTouch && isShow) {
                        ViewAnimationUtils.alpha(mViewOnTouch, 100, 1.0F, 0.0F);
                        isShow = false;
                    }
                }
            }
        });
    }

    public void setData(int imgId, String itemStr) {
        mIvItem.setImageResource(imgId);
        mTvItem.setText(itemStr);
    }

    /**
     * The text is set even when the badge is hidden, so a later show displays the last count
     * given.
     */
    public void setMsgCount(boolean  isShow,String msgCount) {
        mTvMsgCount.setVisibility(isShow?VISIBLE:GONE);
        mTvMsgCount.setText(msgCount);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction is compared without masking, so secondary-pointer down and up events, which
        // carry a pointer index, do not match these branches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isShow) {
                ViewAnimationUtils.alpha(mViewOnTouch, 20, 0.0F, 1.0F);
                isShow = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isShow) {
                ViewAnimationUtils.alpha(mViewOnTouch, 100, 1.0F, 0.0F);
                isShow = false;
            }
        }
        // The event always continues to the children; this override only adds the overlay
        // feedback.
        return super.dispatchTouchEvent(event);
    }

    public interface MenuClickListener {
        void itemClick(String tag);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Disposing and clearing the field makes a second detach skip this block.
        if (null != mDisposable_recovery && !mDisposable_recovery.isDisposed()) {
            mDisposable_recovery.dispose();
            mDisposable_recovery = null;
        }
    }

}
