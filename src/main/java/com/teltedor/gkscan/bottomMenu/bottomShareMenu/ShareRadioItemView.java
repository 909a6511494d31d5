/*
 * A compound row for a share menu that shows a radio button, a title, tips, an operate button with
 * an OCR count or VIP badge, and a divider, all filled from XML attributes. When the
 * show-OCR-times attribute is set, the constructor shows the count at once and subscribes to RxBus
 * so the count is read again on each user-info refresh. That subscription is made once, in the
 * constructor, and is disposed on detach. Taps on the operate text go to the listener along with
 * the radio button's tag, and setAvaiable(false) dims the row and swallows its touches.
 */
package com.teltedor.gkscan.bottomMenu.bottomShareMenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ShareRadioItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives operate-button taps; while it is null those taps do nothing.
     */
    private ShareRadioItemListener radioItemListener;

    private View mView;

    private FrameLayout flRbContainer;
    private RadioButton rbSelect;
    private TextView tvTitle;
    private TextView tvTips;
    private RelativeLayout rlOperate;
    private TextView tvOperate;
    private TextView tvOperateOcrTimes;
    private ImageView ivOperateVipLimit;
    private View vLines;
    /**
     * Set only when isShowOcrTimes was true at construction, and cleared again on detach.
     */
    private Disposable mDisposable_refreshUser;
    /**
     * Set only from the XML attribute; the constructor reads it once to decide whether to show and
     * track the OCR count.
     */
    private boolean isShowOcrTimes;
    /**
     * While false, dispatchTouchEvent consumes every touch, so neither the row nor its children
     * react.
     */
    private boolean isAvaiable = true;

    public ShareRadioItemView(Context context) {
        this(context,null);
    }

    public ShareRadioItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShareRadioItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init() has to run first, because the setters that initAttr calls write into the child
        // views that init() looks up.
        init();

        initAttr(context,attrs);
        if(isShowOcrTimes){
            refreshOcrTimes();
            //用户信息刷新时更新OCR次数
            mDisposable_refreshUser = RxBus.singleton().toObservable(String.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // Any other string sent on the same bus is ignored. Because of
                            // observeOn, the view update runs on the main thread.
                            if (s.equals("Refresh_UserInfo")){
                               refreshOcrTimes();
                            }

                        }
                    });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing stops refresh callbacks from touching views after the row leaves the window.
        // Setting the field to null makes a second detach a no-op.
        if (mDisposable_refreshUser != null) {
            mDisposable_refreshUser.dispose();
            mDisposable_refreshUser = null;
        }
    }

    private void initAttr(Context context, AttributeSet attrs) {
        // Attributes are read by index, so each index has to match its position in the
        // ShareRadioItemView styleable: 0 checked, 1 operate text, 2 tag, 3 show line, 4 show OCR
        // times, 5 tips, 6 title. An attribute that is not given comes back null, and the setters
        // hide its view.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShareRadioItemView);
        setStrRbTag(a.getString(2));
        setStrTitle(a.getString(6));
        setStrTips(a.getString(5));
        setBoolChecked(a.getBoolean(0,false));
        setStrOperateText(a.getString(1));
        setBoolShowLine(a.getBoolean(3,false));
        isShowOcrTimes = a.getBoolean(4,false);
        a.recycle();
    }

    private void init() {
        // The layout is inflated without attaching and then added explicitly, which makes its root
        // the single child of this FrameLayout.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.item_shareradioitemview,this,false);
        addView(mView);

        flRbContainer = mView.findViewById(R.id.fl_shareradioitemview_rb);
        rbSelect = mView.findViewById(R.id.rb_shareradioitemview_rb);
        tvTitle = mView.findViewById(R.id.tv_shareradioitemview_title);
        tvTips = mView.findViewById(R.id.tv_shareradioitemview_tips);
        vLines = mView.findViewById(R.id.v_shareradioitemview_lines);
        rlOperate = mView.findViewById(R.id.ll_shareradioitemview_operate);
        tvOperate = mView.findViewById(R.id.tv_shareradioitemview_operate);
        tvOperateOcrTimes = mView.findViewById(R.id.cntv_shareradioitemview_ocrtimes);
        ivOperateVipLimit = mView.findViewById(R.id.iv_shareradioitemview_viplimit);

        // Only the radio container and the operate text get this listener; the radio button
        // handles taps on itself.
        flRbContainer.setOnClickListener(this);
        tvOperate.setOnClickListener(this);
    }

    /**
     * VIP users see the limit icon instead of the count. Other users see their remaining count,
     * with a negative value shown as zero, so -3 displays as "0".
     */
    public void refreshOcrTimes(){
        if (UserInfoController.getInstance().isVip()){
            //是会员
            ivOperateVipLimit.setVisibility(VISIBLE);
            tvOperateOcrTimes.setVisibility(GONE);
        }else {
            ivOperateVipLimit.setVisibility(GONE);
            tvOperateOcrTimes.setVisibility(VISIBLE);
            int ocrTimes = UserInfoController.getInstance().getOCRTimes();
            if (ocrTimes<0){
                ocrTimes = 0;
            }
            tvOperateOcrTimes.setText(""+ocrTimes);
        }
    }

    /**
     * Alpha is 1 when the row is usable and 0.6 when it is not; the checked state is left
     * unchanged.
     */
    public void setAvaiable(boolean avaiable) {
        isAvaiable = avaiable;
        if (isAvaiable){
            setAlpha(1f);
        }else {
            setAlpha(0.6f);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true without calling super consumes the event, so no click reaches any child.
        return isAvaiable?super.dispatchTouchEvent(event): true;
    }

    public void setShareRadioItemListener(ShareRadioItemListener radioItemListener) {
        this.radioItemListener = radioItemListener;
    }

    /**
     * This tag is the value that operateClick later receives; it is set only from XML.
     */
    private void setStrRbTag(String tag){
        rbSelect.setTag(tag);
    }

    /**
     * A null or empty title hides the view rather than leaving a blank line.
     */
    public void setStrTitle(String strTitle){
        if (TextUtils.isEmpty(strTitle)){
            tvTitle.setVisibility(GONE);
        }else {
            tvTitle.setVisibility(VISIBLE);
            tvTitle.setText(strTitle);
        }
    }

    public void setStrTips(String strTips){
        if (TextUtils.isEmpty(strTips)){
            tvTips.setVisibility(GONE);
        }else {
            tvTips.setVisibility(VISIBLE);
            tvTips.setText(strTips);
        }
    }

    public void setBoolChecked(boolean isChecked){
        rbSelect.setChecked(isChecked);
    }

    /**
     * With no operate text, the whole operate area is hidden, including the OCR count and the VIP
     * badge.
     */
    public void setStrOperateText(String strOperateText){
        if (TextUtils.isEmpty(strOperateText)){
            rlOperate.setVisibility(GONE);
        }else {
            rlOperate.setVisibility(VISIBLE);
            tvOperate.setText(strOperateText);
        }
    }

    /**
     * 设置是否显示底部分割线
     */
    public void setBoolShowLine(boolean isShowLine){
        if (isShowLine){
            vLines.setVisibility(VISIBLE);
        }else {
            vLines.setVisibility(GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fl_shareradioitemview_rb:
                // A tap on the row checks its radio button, as a tap on the button itself does; the
                // group unchecks the others. The listener is not told.
                rbSelect.setChecked(true);
                break;
            case R.id.tv_shareradioitemview_operate:
                if (radioItemListener != null) {
                    // The tag is cast to String; it is null when the XML gave no tag.
                    radioItemListener.operateClick((String) rbSelect.getTag());
                }
                break;
        }

    }

    /**
     * Callback for operate-button taps; its argument is the radio button's tag string.
     */
    public interface ShareRadioItemListener{
        void operateClick(String tag);
    }
}
