/*
 * A full-screen popup that shows a map of options as radio buttons under a title and a tips line.
 * The static showAtLocation builds the window, fills it and shows it at the top centre of the
 * anchor's window. setItems reuses the buttons already in the group and adds new ones only when
 * needed. Checking a button reports the window id and that button's map key through
 * RadioSelectBack. Tapping the mask or the cancel text dismisses the window, and onDestroy
 * dismisses it and drops its references.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewNullUtils;

import java.util.Map;

public class RadioGroupPopWindow extends PopupWindow implements View
        .OnClickListener , RadioGroup
        .OnCheckedChangeListener {
    public static final String TAG = "BottomItemPopuWindow";
    private Context mContext;
    private RadioGroup mLayoutOperate;
    private View mMaks;
    private TextView mTvCancle;
    private TextView mTvTitle;
    private TextView mTvTips;

    private LayoutInflater mLayoutInflater;
    private final RadioSelectBack mRadioSelectBack;
    private Map<Integer, String> mItemMap;
    /**
     * An id chosen by the caller and returned in every selectBack call, so one callback can serve
     * several windows.
     */
    private int mWindowId;
    Handler mHandler = new Handler();

    public static RadioGroupPopWindow showAtLocation(Context context,int windowId, String title,
                                                     String tips, Map<Integer,
            String> items,int selectedId,
                                                      View locationView,
                                                     RadioSelectBack
                                                             RadioSelectBack) {
        final RadioGroupPopWindow operateWindow = new RadioGroupPopWindow(context, RadioSelectBack);
        operateWindow.setTitle( title);
        operateWindow.setTips(tips);
        operateWindow.setItems(windowId,selectedId,items);
        operateWindow.showAtLocation(locationView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        return operateWindow;
    }

    public RadioGroupPopWindow(Context context, RadioSelectBack
            mRadioSelectBack) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mRadioSelectBack = mRadioSelectBack;

        View view = View.inflate(context, R.layout.popu_radiogroup, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives key events, including back, which dismisses it.
        setFocusable(true);
        setAnimationStyle(R.style.anim_popu_copyormove);

        mLayoutOperate = (RadioGroup) view.findViewById(R.id
                .layout_popu_radiogroup_operate);
        mTvTitle = (TextView) view.findViewById(R.id
                .layout_popu_radiogroup_title);
        mTvTips = (TextView) view.findViewById(R.id
                .layout_popu_radiogroup_tips);
        mTvCancle = (TextView) view.findViewById(R.id
                .tv_popu_radiogroup_cancle);
        mTvCancle.setOnClickListener(this);
        mMaks = view.findViewById(R.id
                .layout_popu_radiogroup_mask);
        mMaks.setOnClickListener(this);

        // 设置监听
        mLayoutOperate.setOnCheckedChangeListener(this);
    }


    public void setItems(int windowId, int selectedId,Map<Integer, String> items) {
        mWindowId = windowId;
        mItemMap = items;
        // One params object shared by every new button: full width, 49dp tall, 30dp left margin.
        RadioGroup.LayoutParams param = new RadioGroup.LayoutParams
                (LinearLayout.LayoutParams
                        .MATCH_PARENT, Utils.dip2px(49));
        param.leftMargin = Utils.dip2px(30);

        // Together with the refill loop below, the net effect is that children past the map's size
        // stay hidden and the first size children are shown and refilled.
        if (mLayoutOperate.getChildCount() > mItemMap.size()){
            for (int i = mItemMap.size()-1; i < mLayoutOperate.getChildCount(); i++) {
                View childAt = mLayoutOperate.getChildAt(i);
                childAt.setVisibility(View.GONE);
            }
        }

        int i = 0;
        // Buttons follow the map's key iteration order. For example, a 2-key map over 3 existing
        // buttons fills children 0 and 1 and leaves child 2 hidden.
        for (final Integer integer : mItemMap.keySet()) {
            RadioButton btnView = (RadioButton) mLayoutOperate.getChildAt(i);
            if (btnView == null){
                btnView = new RadioButton(mContext);
                btnView.setLayoutParams(param);
                btnView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                btnView.setTextColor(ContextCompat.getColor(mContext , R.color.C333333));
                btnView.setTextSize(15.0f);
                mLayoutOperate.addView(btnView);
            }else {
                btnView.setVisibility(View.VISIBLE);
            }

            btnView.setText(mItemMap.get(integer));
            // The map key is stored as the tag, and onCheckedChanged reads it back as the id it
            // reports.
            btnView.setTag(integer);
            // Compares values after unboxing. Checking a button here can fire onCheckedChanged, so
            // the callback may run while the list is still being built.
            if (selectedId == integer){
                btnView.setChecked(true);
            }

            i++;
        }
    }

    public void showAtLocation(View anchorView) {
        this.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_popu_radiogroup_mask:
            case R.id.tv_popu_radiogroup_cancle:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTips(String tips) {
        mTvTips.setText(tips);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Looks up the checked button by id. When the group is cleared the id is -1, no button is
        // found and no callback fires.
        RadioButton childAt = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
        if (mRadioSelectBack != null
                && childAt !=  null
                && childAt.getTag() != null) {
            mRadioSelectBack.selectBack(this,mWindowId ,(Integer) childAt.getTag());
        }
    }

    public void onDestroy() {
        // Dismisses first so the popup is off screen before its views are released.
        dismiss();
        ViewNullUtils.nullView(mLayoutOperate);
        ViewNullUtils.nullView(mMaks);
        ViewNullUtils.nullView(mTvTips);

        mLayoutInflater = null;
        mHandler = null;
        mContext = null;
    }

    public interface RadioSelectBack {
        void selectBack(RadioGroupPopWindow popuWindow,int windowId, int id);
    }
}
