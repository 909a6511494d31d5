/*
 * A custom FrameLayout for one menu entry: it inflates an item layout and sets a title, a tip and
 * a divider line from XML attributes. When bomv_showOcrTimes is set, it shows either a VIP badge
 * or the user's remaining OCR count. It then refreshes that display whenever a "Refresh_UserInfo"
 * string arrives on RxBus, and ends the subscription when the view is detached. setIsLoading swaps
 * the entry into a dimmed, spinner-showing state in which dispatchTouchEvent swallows all touches.
 */
package com.teltedor.gkscan.bottomMenu.bottomOperateMenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.view.CircleNumTextView;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class BottomOperateMenuView extends FrameLayout {

    private View mView;
    private RelativeLayout rlContainer;
    private CircleNumTextView cntvOcrTimes;
    private ImageView ivVip;
    private TextView tvTitle;
    private TextView tvTips;
    private View vLines;
    private ImageView ivLoading;
    /**
     * Cleared while loading; dispatchTouchEvent reads it to block input.
     */
    private boolean isAvaiable = true;

    /**
     * Read from XML in initAttr; it decides whether the constructor sets up the OCR count and its
     * RxBus subscription.
     */
    private boolean isShowOcrTimes;
    private Disposable mDisposable_refreshUser;

    public BottomOperateMenuView(@NonNull Context context) {
        this(context, null);
    }

    public BottomOperateMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomOperateMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run first because the attribute setters in initAttr write to the views it
        // looks up, and initAttr must run before the isShowOcrTimes check below.
        init();//完成控件初始化
        initAttr(context, attrs);//完成自定义属性初始化
        if (isShowOcrTimes) {
            //刷新剩余识别次数

            refreshOcrTimes();
            //点击刷新时，刷新剩余次数
            mDisposable_refreshUser = RxBus.singleton().toObservable(String.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String str) throws Exception {
                            if (str.equals("Refresh_UserInfo")) {
                                refreshOcrTimes();
                            }
                        }
                    });

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the RxBus subscription so the bus no longer holds this view once it leaves the
        // window.
        if (mDisposable_refreshUser != null) {
            mDisposable_refreshUser.dispose();
            mDisposable_refreshUser = null;
        }
    }

    /**
     * VIP users see the badge and no count; everyone else sees the count, with negatives clamped,
     * for example -3 is shown as "0".
     */
    public void refreshOcrTimes() {

        if (UserInfoController.getInstance().isVip()) {
            ivVip.setVisibility(View.VISIBLE);
            cntvOcrTimes.setVisibility(View.GONE);
        } else {


            ivVip.setVisibility(View.GONE);
            cntvOcrTimes.setVisibility(View.VISIBLE);
            int ocrTimes = UserInfoController.getInstance().getOCRTimes();
            if (ocrTimes < 0) {
                ocrTimes = 0;
            }
            cntvOcrTimes.setText(ocrTimes + "");
        }

    }

    /**
     * 初始化布局
     */
    private void init() {

        // Inflated without attaching, then added by hand, so the item layout's root layout
        // parameters are resolved against this FrameLayout.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.item_bottomoperatemenu, this, false);
        addView(mView);
        rlContainer = mView.findViewById(R.id.rl_bottomoperatemenu_container);
        cntvOcrTimes = mView.findViewById(R.id.iv_bottomoperatemenu_ocrTimes);
        ivVip = mView.findViewById(R.id.iv_bottomoperatemenu_viplimit);
        tvTitle = mView.findViewById(R.id.tv_bottomoperatemenu_title);
        tvTips = mView.findViewById(R.id.tv_bottomoperatemenu_tips);
        vLines = mView.findViewById(R.id.v_bottomoperatemenu_lines);
        ivLoading = mView.findViewById(R.id.iv_bottomoperatemenu_loading);

        // Spinner and VIP badge start hidden; refreshOcrTimes or showVipLimit may show the badge
        // later.
        ivLoading.setVisibility(View.GONE);
        ivVip.setVisibility(View.GONE);
    }

    /**
     * 自定义属性设置（获取、设置）
     *
     * @param context
     * @param attrs
     */
    private void initAttr(Context context, AttributeSet attrs) {
        // Missing attributes fall back to null strings (hiding title and tip) and to false for
        // both flags; the TypedArray is recycled once the values have been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomOperateMenuView);
        setStrTitle(ta.getString(R.styleable.BottomOperateMenuView_bomv_str_title));
        setStrTips(ta.getString(R.styleable.BottomOperateMenuView_bomv_str_tips));
        showLine(ta.getBoolean(R.styleable.BottomOperateMenuView_bomv_showLine, false));
        isShowOcrTimes = ta.getBoolean(R.styleable.BottomOperateMenuView_bomv_showOcrTimes, false);

        ta.recycle();
    }

    public void setIsLoading(boolean isLoading) {
        if (isLoading) {
            ivLoading.setVisibility(View.VISIBLE);
            // Half alpha marks the entry as busy, and clearing isAvaiable makes dispatchTouchEvent
            // drop touches until loading ends.
            setAlpha(0.5F);
            isAvaiable = false;
        } else {
            ivLoading.setVisibility(View.GONE);
            setAlpha(1f);
            isAvaiable = true;
        }
    }

    /**
     * 是否显示VIp限制
     *
     * @param isShow
     */
    public void showVipLimit(boolean isShow) {
        if (isShow) {
            ivVip.setVisibility(View.VISIBLE);
        } else {
            ivVip.setVisibility(View.GONE);
        }
    }

    public void showLine(boolean isShow) {
        if (isShow) {
            vLines.setVisibility(View.VISIBLE);
        } else {
            vLines.setVisibility(View.GONE);
        }
    }

    public void setStrTips(String strTips) {
        // A null or empty value hides the tip so it takes no space in the layout.
        if (TextUtils.isEmpty(strTips)) {
            tvTips.setText("");
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setText(strTips);
            tvTips.setVisibility(View.VISIBLE);
        }

    }

    public void setStrTitle(String strTitle) {

        // Same rule as the tip: null or empty hides the title.
        if (TextUtils.isEmpty(strTitle)) {
            tvTitle.setText("");
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(strTitle);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isAvaiable) {
            return super.dispatchTouchEvent(ev);
        }
        // Returning true without passing the event on consumes it, so neither the children nor
        // this view's own click listener see touches while loading.
        return true;
    }
}
