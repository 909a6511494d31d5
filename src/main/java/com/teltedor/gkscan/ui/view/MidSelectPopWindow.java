/*
 * Builds a popup that lists string options under a title, with every option view inflated from an
 * item layout and wired to one shared click listener. The option whose text equals nowSetValue
 * starts in the selected color, and the rest start in the unselected color. When autoSelect is on,
 * the listener also keeps every option view, so a click can recolor them and leave only the
 * clicked one highlighted. The ItemSelect callback receives the clicked view and its text, and the
 * caller must still show the returned window.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 中间弹出窗和对应的点击事件生成类
 */
public class MidSelectPopWindow {
    /**
     * textViews must be non-null, because it is both iterated and used for the height. A null or
     * empty nowSetValue highlights nothing, and any duplicate option strings equal to it are all
     * highlighted.
     */
    public static CustomPopWindow buildSelectWindow(
            AppCompatActivity activity,
            String title,
            String[] textViews,
            String nowSetValue,
            boolean autoSelect,
            ItemSelect onItemSelect,
            CustomPopWindow.ShowStateListener showStateListener
    ) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
        View view = mLayoutInflater.inflate(R.layout.window_select, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_midselect_title);//添加title
        tvTitle.setText(title);
        TextViewClick textViewClick;//监听
        // Only the autoSelect constructor creates the view list and sets the recolor flag. The
        // other constructor leaves the list null, which is why addTextView below is guarded by the
        // same flag.
        if (autoSelect) {
            textViewClick = new TextViewClick(onItemSelect, activity, new ArrayList<>());//记录所有选项，用于切换选中颜色
        } else {
            textViewClick = new TextViewClick(onItemSelect);
        }

        LinearLayout root = (LinearLayout) view.findViewById(R.id.layout_midselect_container);//放置选项(TextView)
        for (String stringItem:
             textViews) {
            // Inflating against root without attaching gives the item the container's layout
            // params; the item is then attached explicitly by addView.
            TextView itemTextView = (TextView) mLayoutInflater.inflate(R.layout.window_select_item, root, false);
            itemTextView.setText(stringItem);
            itemTextView.setOnClickListener(textViewClick);
            if (!TextUtils.isEmpty(nowSetValue) && nowSetValue.equals(stringItem)) {
                itemTextView.setTextColor(ContextCompat.getColor(activity, R.color.sortSelectColor));
            } else {
                itemTextView.setTextColor(ContextCompat.getColor(activity, R.color.sortNotSelectColor));
            }
            root.addView(itemTextView);
            if (autoSelect) {
                textViewClick.addTextView(itemTextView);
            }
        }

        // The height grows by 40 dp per option on top of a fixed 80 dp, so three options give 3*40
        // + 45*2 - 10 = 200 dp, converted to pixels by Utils.dip2px.
        CustomPopWindow mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(activity)
                .setView(view)
                .setAnimationStyle(R.style.anim_popu_copyormove)
                .setShadow(false)
                .setShowStateListener(showStateListener)
                .setFocusable(true)
                .size(Utils.dip2px(260), Utils.dip2px((textViews.length * 40) + (40+5) *2 - 10))// 控制弹窗大小
                .setOutsideTouchable(true)
                .create();
        return mCustomPopWindow;
    }

    static class TextViewClick implements View.OnClickListener{
        ItemSelect itemSelect;//设置的监听回调
        boolean hasSelectColor;
        List<TextView> textViews;
        Context context;

        public TextViewClick(ItemSelect itemSelect) {
            this.itemSelect = itemSelect;
        }

        public TextViewClick(ItemSelect itemSelect, Context context, List<TextView> textViews) {
            this.itemSelect = itemSelect;
            this.hasSelectColor = true;
            this.textViews = textViews;
            this.context = context;
        }

        public void addTextView(TextView textView){
            this.textViews.add(textView);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            if (!(v instanceof TextView)) {
                return;
            }

            TextView tv_select = (TextView) v;
            // The callback runs before any recoloring, so it still sees the previous colors.
            if (itemSelect != null) {
                itemSelect.select(tv_select, tv_select.getText().toString());
            }


            // Every registered view is reset first and then the clicked one is set to the selected
            // color, so exactly one option stays highlighted. Without autoSelect this block is
            // skipped and the colors stay as set at build time.
            if (hasSelectColor && context != null) {
                int sortNotSelectColor = ContextCompat.getColor(context, R.color.sortNotSelectColor);
                for (TextView textView:
                    textViews) {
                    textView.setTextColor(sortNotSelectColor);
                }

                tv_select.setTextColor(ContextCompat.getColor(context, R.color.sortSelectColor));
            }
        }
    }

    public interface ItemSelect {
        void select(TextView tv_select, String selectValue);
    }
}
