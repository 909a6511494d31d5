/*
 * Builds a toolbar from one inflated layout: a left button, a title shown either as plain text
 * (normal mode) or as an editable field (edit mode), a row of right buttons added at run time, and
 * a bottom line. Styled attributes read once in the constructor choose the starting mode,
 * centering, text size, color and backgrounds, and setIsEditTitle switches modes later. onClick
 * routes clicks by view id to a TopBtnClick listener, and each right button is identified by the
 * RightBtnHolder stored as its tag. An edit is committed through RenameBack either by Enter or by
 * checkTouch, which the host must call from dispatchTouchEvent so that a tap outside the field
 * ends editing.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.SoftKeyboardUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewNullUtils;

public class TopTitleView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private Context mContext;
    private AttributeSet mAttrs;

    public TopTitleView(Context context) {
        this(context, null);
    }

    public TopTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mAttrs = attrs;
        // initView must run before initAttr, because initAttr configures the views that initView
        // looks up.
        initView();
        initAttr();
    }

    private void initAttr() {
        // The numeric indices below are positions in the R.styleable.TopTitleView array, and each
        // one picks a specific attribute.
        TypedArray typedArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.TopTitleView);
        boolean isEdit = typedArray.getBoolean(2, false);
        if (isEdit) {
            layout_normal.setVisibility(GONE);
            layout_edit.setVisibility(VISIBLE);
        } else {
            layout_normal.setVisibility(VISIBLE);
            layout_edit.setVisibility(GONE);
        }
        // This check runs after the edit-mode choice, so hasTitle=false wins and hides both title
        // layouts whatever isEdit says.
        boolean hasTitle = typedArray.getBoolean(5, true);
        if (!hasTitle) {
            layout_normal.setVisibility(GONE);
            layout_edit.setVisibility(GONE);
        }
        // layout_edit居中
        boolean isTitleCenter = typedArray.getBoolean(3, false);
        // Centering replaces the edit layout's params with a fixed 160 dp width at full height,
        // centered by a RelativeLayout rule, and centers the text of both the field and its
        // display view.
        if (isTitleCenter) {
            et_edit.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.dip2px(160), RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout_edit.setLayoutParams(layoutParams);
            et_edit.setGravity(Gravity.CENTER_HORIZONTAL);
            tv_edit.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        boolean hasDownArrow = typedArray.getBoolean(4, false);
        if (hasDownArrow) {
            iv_normal_title_down.setVisibility(VISIBLE);
        } else {
            iv_normal_title_down.setVisibility(GONE);
        }
        // -1 is the default for an unset attribute, so the layout's own icon stays in place.
        int leftSrc = typedArray.getResourceId(6, -1);
        if (leftSrc != -1) {
            iv_leftbtn.setImageResource(leftSrc);
        }
        // The size is in sp through setTextSize(float). Unlike setTitleSize, this does not touch
        // tv_edit.
        int titleSize = typedArray.getInt(9, -1);
        if (titleSize != -1) {
            et_edit.setTextSize(titleSize);
            tv_normal_title.setTextSize(titleSize);
        }
        // The title color is applied only when the attribute is set, so any color, white included, can be chosen.
        int titleColor = typedArray.getColor(8, -1);
        if (typedArray.hasValue(8)) {
            et_edit.setTextColor(titleColor);
            tv_normal_title.setTextColor(titleColor);
        }
        // The value is read as an int. 2 gives the black click background, 3 gives the title-color
        // one, and any other value keeps the layout's background.
        int btnStyle = typedArray.getColor(1, -1);
        switch (btnStyle) {
            case 2:
                layout_leftbtn.setBackgroundResource(R.drawable.click_bg_black);
                break;
            case 3:
                layout_leftbtn.setBackgroundResource(R.drawable.click_bg_titlecolor);
                break;
            default:
                break;
        }
        // When the attribute is unset the default is 2, which gives the gray line. Only 1 selects
        // white.
        int bottomLineStyle = typedArray.getColor(0, 2);
        if (bottomLineStyle == 1) {
            v_bottom_line.setBackgroundResource(R.drawable.shape_toptitle_edit_white);
        } else {
            v_bottom_line.setBackgroundResource(R.drawable.shape_toptitle_edit_gray);
        }

        // The color is applied only when the value read differs from the -1 default.
        int pressedColor = typedArray.getColor(7, -1);
        if (pressedColor != -1) {
            layout_items.setBackgroundColor(pressedColor);
        }

        // The TypedArray must be recycled after the last read, so this stays at the end.
        typedArray.recycle();
    }

    private View mView;
    private View layout_items;
    private View layout_leftbtn;
    private GKImageView iv_leftbtn;
    private View layout_normal;
    private TextView tv_normal_title;
    private GKImageView iv_normal_title_down;
    /**
     * 标题编辑
     */
    private View layout_edit;
    private EditText et_edit;
    private TextView tv_edit;
    /**
     * 右按钮容器
     */
    private LinearLayout container_rightbtn;
    /**
     * 底部线
     */
    private View v_bottom_line;

    private void initView() {
        // attachToRoot false keeps the inflated root's layout params for the addView call. The
        // left button, both title layouts and tv_edit all report to onClick.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_toptitle, this, false);
        addView(mView);
        layout_items = mView.findViewById(R.id.layout_items);
        layout_leftbtn = mView.findViewById(R.id.layout_leftbtn);
        layout_leftbtn.setOnClickListener(this);
        iv_leftbtn = mView.findViewById(R.id.iv_leftbtn);
        layout_normal = mView.findViewById(R.id.layout_normal);
        layout_normal.setOnClickListener(this);
        tv_normal_title = mView.findViewById(R.id.tv_normal_title);
        iv_normal_title_down = mView.findViewById(R.id.iv_normal_title_down);
        layout_edit = mView.findViewById(R.id.layout_edit);
        layout_edit.setOnClickListener(this);
        v_bottom_line = mView.findViewById(R.id.v_bottom_line);
        et_edit = mView.findViewById(R.id.et_edit);
        // Enter commits the edit and the key is consumed, so no newline is inserted. Only the down
        // event of one press reaches rename.
        et_edit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && mRenameBack != null)
                        mRenameBack.rename(et_edit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        tv_edit = mView.findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(this);

        container_rightbtn = mView.findViewById(R.id.container_rightbtn);
    }

    /**
     * Unlike initAttr, this does not consult hasTitle, so it always shows one of the two title
     * layouts.
     */
    public void setIsEditTitle(boolean isEdit) {
        if (isEdit) {
            layout_normal.setVisibility(GONE);
            layout_edit.setVisibility(VISIBLE);
        } else {
            layout_normal.setVisibility(VISIBLE);
            layout_edit.setVisibility(GONE);
        }
    }

    /**
     * A null or empty text gives an image button showing holder.imgRes; otherwise a text button is
     * made. Both store the holder as the tag that onClick and onLongClick read. Buttons are
     * appended in call order, and the return value is the inner ImageView or TextView, not the
     * clickable container.
     */
    public View addRightBtn(RightBtnHolder holder) {
        if (TextUtils.isEmpty(holder.text)) {
            View rightBtnImg = LayoutInflater.from(mContext).inflate(R.layout.toptitle_rightbtn_img, container_rightbtn, false);
            GKImageView ivRightbtn = rightBtnImg.findViewById(R.id.iv_rightbtn);
            ivRightbtn.setImageResource(holder.imgRes);
            rightBtnImg.setTag(holder);
            // 0 keeps the id from the layout. The holder default of -1 sets View.NO_ID, so such
            // buttons reach onClick's default branch.
            if (holder.viewId != 0) {
                rightBtnImg.setId(holder.viewId);
            }
            rightBtnImg.setOnClickListener(this);
            rightBtnImg.setOnLongClickListener(this);
            container_rightbtn.addView(rightBtnImg);
            // Only image buttons can be animated. Text buttons never call setAnimation.
            setAnimation(holder.btnTag, ivRightbtn);
            return ivRightbtn;
        } else {
            View rightBtnText = LayoutInflater.from(mContext).inflate(R.layout.toptitle_rightbtn_text, container_rightbtn, false);
            TextView tvRightbtn = rightBtnText.findViewById(R.id.tv_rightbtn);
            tvRightbtn.setText(holder.text);
            rightBtnText.setTag(holder);
            if (holder.viewId != 0) {
                rightBtnText.setId(holder.viewId);
            }
            rightBtnText.setOnClickListener(this);
            rightBtnText.setOnLongClickListener(this);
            container_rightbtn.addView(rightBtnText);
            return tvRightbtn;
        }
    }

    /**
     * 设置动画
     */
    public void setAnimation(String btnTag, ImageView ivRightbtn) {
       // Only the tag "Activity" animates. The icon rotates between 0 and 20 degrees about its
       // center, and CycleInterpolator(3) makes three back-and-forth swings in each 800 ms pass,
       // repeated without end.
       if(btnTag!=null && !"".equals(btnTag) && btnTag.equals("Activity")){
          RotateAnimation animation =new RotateAnimation(0,20, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                   RotateAnimation.RELATIVE_TO_SELF,0.5f);
          animation.setInterpolator(new CycleInterpolator(3));
          animation.setRepeatCount(Animation.INFINITE);//设置动画的重复次数
          animation.setRepeatMode(Animation.RESTART);
          animation.setDuration(800);
          animation.start();
          ivRightbtn.startAnimation(animation);
       }
    }

    /**
     * 按钮设置,标签,显示文字
     */
    public static class RightBtnHolder {
        /**
         * Leaves text null, which makes addRightBtn build an image button.
         */
        public RightBtnHolder(int imgRes, String btnTag, String tips) {
            this.imgRes = imgRes;
            this.btnTag = btnTag;
            this.tips = tips;
        }

        /**
         * These text constructors leave imgRes at 0, which only image buttons would use.
         */
        public RightBtnHolder(String text, String btnTag, String tips) {
            this.text = text;
            this.btnTag = btnTag;
            this.tips = tips;
        }

        public RightBtnHolder(String text, String btnTag, String tips, int viewId) {
            this.text = text;
            this.btnTag = btnTag;
            this.tips = tips;
            this.viewId = viewId;
        }

        public int imgRes;
        /**
         * Stays -1 unless the four-argument constructor sets it. See addRightBtn for how -1 and 0
         * are handled.
         */
        public int viewId = -1;
        public String text;
        public String btnTag;
        /**
         * Text shown by the long-press Toast.
         */
        public String tips;
    }

    private RenameBack mRenameBack;

    /**
     * 点击控件
     */
    public interface TopBtnClick {
        /**
         * 点击标题
         */
        void titleClick(View v);

        /**
         * 左退出按钮
         */
        void leftClick(View v);

        /**
         * 右按钮
         */
        void rightClick(View v, RightBtnHolder holder);
    }

    private TopBtnClick mTopBtnClick;

    /**
     * 编辑保存
     */
    public interface RenameBack {
        /**
         * 编辑保存
         */
        void rename(String text);
    }

    /**
     * Returns this so the setters can be chained with setTopBtnClick.
     */
    public TopTitleView setRenameBack(RenameBack renameBack) {
        mRenameBack = renameBack;
        return this;
    }

    public void setLeftImg(int resid) {
        iv_leftbtn.setImageResource(resid);
    }

    /**
     * Covers all three title views, including tv_edit, which initAttr's size attribute skips.
     */
    public void setTitleSize(int titleSize) {
        tv_edit.setTextSize(titleSize);
        et_edit.setTextSize(titleSize);
        tv_normal_title.setTextSize(titleSize);
    }

    /**
     * 设置选项模式标题
     */
    public void setTitle(String title) {
        tv_normal_title.setText(title);
    }

    /**
     * 设置编辑模式标题
     */
    public void setEditTitle(String title) {
        // The white color marks a real title, as opposed to the bottomLine color that setHintTitle
        // uses for a hint.
        et_edit.setText(title);
        tv_edit.setText(title);
        tv_edit.setTextColor(ContextCompat.getColor(mContext, R.color.white));
    }

    /**
     * 设置编辑模式标题
     */
    public void setHintTitle(String title) {
        // Clears the field, so getEditTitle returns "" until the user types. tv_edit shows the
        // hint text in the bottomLine color.
        et_edit.setHint(title);
        et_edit.setText("");
        tv_edit.setText(title);
        tv_edit.setTextColor(ContextCompat.getColor(mContext, R.color.bottomLine));
    }

    /**
     * 获取编辑模式标题
     */
    public String getEditTitle() {
        return et_edit.getText().toString();
    }

    public TopTitleView setTopBtnClick(TopBtnClick topBtnClick) {
        mTopBtnClick = topBtnClick;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Right buttons fall to the default branch unless their viewId
        // equals one of these ids, and views whose tag is not a RightBtnHolder are ignored there.
        switch (v.getId()) {
            case R.id.layout_leftbtn:
                if (mTopBtnClick != null) {
                    mTopBtnClick.leftClick(v);
                }
                break;
            case R.id.layout_normal:
            case R.id.layout_edit:
                if (mTopBtnClick != null) {
                    mTopBtnClick.titleClick(v);
                }
                break;
            case R.id.tv_edit:
                // Swaps the display text for the field. The view is made focusable before
                // requestFocus because a non-focusable view cannot take focus. setSelectAllOnFocus
                // makes later refocusing select everything again.
                tv_edit.setVisibility(GONE);
                et_edit.setVisibility(VISIBLE);
                et_edit.setFocusable(true);
                et_edit.setFocusableInTouchMode(true);
                et_edit.requestFocus();
                et_edit.selectAll();
                et_edit.setSelectAllOnFocus(true);
                if (mInputMethodManager == null) {
                    mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                SoftKeyboardUtils.showSoftKeyboard(mInputMethodManager);
                break;
            default:
                Object object = v.getTag();
                if (object instanceof RightBtnHolder) {
                    RightBtnHolder holder = (RightBtnHolder) object;
                    if (mTopBtnClick != null) {
                        mTopBtnClick.rightClick(v, holder);
                    }
                }
                break;
        }
    }

    /**
     * 在activity中dispatchTouchEvent直接添加
     */
    public boolean checkTouch(MotionEvent ev) {
        // 是否编辑模式
        if (layout_normal.getVisibility() == VISIBLE) {
            return false;
        }
        // Ends editing only while the field has focus, judging the touch against layout_edit's
        // screen bounds.
        if (et_edit != null && et_edit.hasFocus()) {
            int[] location = new int[2];
            layout_edit.getLocationOnScreen(location);
            // The rect is in screen coordinates to match getRawX/getRawY. For example, layout_edit
            // at (100, 40) with size 320×60 gives (100,40)-(420,100), so a touch at raw y 300
            // falls outside and commits the edit.
            RectF rectF = new RectF(location[0], location[1], location[0] + layout_edit.getWidth(), location[1] + layout_edit.getHeight());
            if (ev != null && !rectF.contains(ev.getRawX(), ev.getRawY())) {
                if (mInputMethodManager == null) {
                    mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                SoftKeyboardUtils.hideSoftKeyboard(mInputMethodManager, et_edit);
                et_edit.clearFocus();
                // An empty field leaves tv_edit showing its previous text or hint, yet rename is
                // still called, with "".
                if (!TextUtils.isEmpty(et_edit.getText())) {
                    tv_edit.setText(et_edit.getText());
                    tv_edit.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }
                et_edit.setVisibility(GONE);
                tv_edit.setVisibility(VISIBLE);
                if (mRenameBack != null)
                    mRenameBack.rename(et_edit.getText().toString());
                // Returns true only when this call ended an edit, and false for touches inside the
                // field or outside edit mode.
                return true;
            }
        }
        return false;
    }


    private InputMethodManager mInputMethodManager;
    private Toast mToast;

    @Override
    public boolean onLongClick(View v) {
        Object object = v.getTag();
        if (object != null && object instanceof RightBtnHolder) {
            RightBtnHolder holder = (RightBtnHolder) object;
            if (mToast == null) {
                // One Toast is reused for every right button. It is created with the first
                // button's tips, and setText then updates it on each long press.
                mToast = Toast.makeText(mContext, holder.tips, Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.TOP, 0, Utils.dip2px(50));
            }
            mToast.setText(holder.tips);
            mToast.show();
        }
        // Returning true marks the long press as handled, so Android does not also deliver a click
        // on release.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // After this runs, mContext and the listeners are null, so methods that inflate views or
        // look up the keyboard service through mContext cannot run on this instance afterwards.
        if (et_edit != null) {
            et_edit.setOnKeyListener(null);
        }
        ViewNullUtils.nullView(this);
        ViewNullUtils.nullView(mView);
        ViewNullUtils.nullView(layout_items);
        ViewNullUtils.nullView(layout_leftbtn);
        ViewNullUtils.nullView(iv_leftbtn);
        ViewNullUtils.nullView(layout_normal);
        ViewNullUtils.nullView(tv_normal_title);
        ViewNullUtils.nullView(iv_normal_title_down);
        ViewNullUtils.nullView(layout_edit);
        ViewNullUtils.nullView(et_edit);
        ViewNullUtils.nullView(tv_edit);
        ViewNullUtils.nullView(container_rightbtn);
        ViewNullUtils.nullView(v_bottom_line);
        mContext = null;
        mAttrs = null;
        mTopBtnClick = null;
        mInputMethodManager = null;
        mRenameBack = null;
        // Cancels any Toast still showing so it does not stay on screen after the view is gone.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        super.onDetachedFromWindow();
    }
}
