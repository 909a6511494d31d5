/*
 * Builds a fixed row of tab pages for a ViewPager, one inflated view per name given to the
 * constructor, and keeps them in a list for the adapter's whole life. instantiateItem and
 * destroyItem only attach and detach these same views, so a page keeps its text and colour while
 * it is scrolled out. A tap on a tab, or a call to setSelectPosition, paints every tab white and
 * the chosen one in the highlight colour. Only a tap also reports the index through the ItemClick
 * callback. onDestroy drops all references, and getCount reports 0 after it.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.teltedor.gkscan.R;

import java.util.ArrayList;

public class CameraActTabAdapter extends PagerAdapter implements View.OnClickListener{


    private ArrayList<View> mTextViewList=new ArrayList<>();
    private Context mContext;
    private ItemClick mItemClick;


    public CameraActTabAdapter(Context context, String[] names,ItemClick itemCLick){
        this.mContext=context;
        this.mItemClick=itemCLick;
        for(int i=0;i<names.length;i++){
            View view=LayoutInflater.from(mContext).inflate(R.layout.item_viewpager_takepicture_mode,null);
            TextView textView=view.findViewById(R.id.camera_tackphoto_tab);
            mTextViewList.add(view);
            textView.setText(names[i]);
            // onClick reads this tag back to find the tapped page and to report its position; for
            // example, the third name gets tag 2.
            textView.setTag(i);
            textView.setOnClickListener(this);
        }
    }

    public interface ItemClick{
        void click(int postion);
    }

    @Override
    public int getCount() {
        return mTextViewList!=null? mTextViewList.size():0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so an identity check matches what instantiateItem
        // returned.
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mTextViewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view=mTextViewList.get(position);
        container.addView(view);
        return view;
    }


    //高亮选中的选项卡，其余恢复白色
    public void setSelectPosition(int position){
        // A position at or past the end is ignored, and the current colours stay as they are.
        if(position>= mTextViewList.size())
            return;
        for (View view:mTextViewList) {
            TextView textView=view.findViewById(R.id.camera_tackphoto_tab);
            textView.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        }
        TextView textView1=mTextViewList.get(position).findViewById(R.id.camera_tackphoto_tab);
        textView1.setTextColor(ContextCompat.getColor(mContext,R.color.takeTypeTabColor));
    }

    @Override
    public void onClick(View v) {
        // When no callback is set, a tap changes nothing, not even the colours.
        if(mItemClick!=null){
            for (View view:mTextViewList) {
                TextView textView=view.findViewById(R.id.camera_tackphoto_tab);
                textView.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            }
            // The tag set in the constructor is both the list index used for highlighting and the
            // position passed to the callback.
            TextView textView1=mTextViewList.get((Integer)(v.getTag())).findViewById(R.id.camera_tackphoto_tab);
            textView1.setTextColor(ContextCompat.getColor(mContext,R.color.takeTypeTabColor));
            mItemClick.click((Integer)(v.getTag()));
        }
    }


    public void onDestroy(){
        mContext=null;
        mItemClick=null;
        mTextViewList=null;
    }
}
