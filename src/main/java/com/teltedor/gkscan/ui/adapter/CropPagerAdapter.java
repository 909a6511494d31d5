/*
 * Turns a list of image records into ViewPager pages, each a CropImageView showing the record's
 * result image with its crop points applied. setImgList builds every page up front and appends it
 * to the holder list, so a second call adds pages after the existing ones rather than replacing
 * them. instantiateItem and destroyItem attach and detach the stored root views, which are also
 * the objects compared in isViewFromObject.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.view.cropImageView.CropImageView;

import java.util.ArrayList;
import java.util.List;

public class CropPagerAdapter extends PagerAdapter {

    private ArrayList<CropHolder> mViewList;
    private Context mContext;
    public CropPagerAdapter(Context context){
        this.mContext=context;
        mViewList=new ArrayList<>();
    }


    /**
     * This method does not call notifyDataSetChanged itself, so getCount changes without the pager
     * being told.
     */
    public void setImgList(List<ImgDaoEntity> imgs){
        for (ImgDaoEntity img:imgs) {
            View view=LayoutInflater.from(mContext).inflate(R.layout.item_cropimageview,null);
            final CropImageView cropImageView=view.findViewById(R.id.civ_cropact_crop);
            cropImageView.setImageURI(Uri.parse(img.getResultPath()));
            cropImageView.setCropPoints(img.getPoints());
            CropHolder cropHolder=new CropHolder(view,cropImageView);
            mViewList.add(cropHolder);
        }
    }

    /**
     * Keeps each page's root view alongside the crop view inside it; the pager adds, removes and
     * compares the root view.
     */
    public class CropHolder{
        View mainView;
        CropImageView cropImageView;
        public CropHolder(View view,CropImageView cropImageView){
            this.mainView=view;
            this.cropImageView=cropImageView;
        }
    }


    @Override
    public int getCount() {
        return mViewList!=null? mViewList.size():0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position).mainView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CropHolder view=mViewList.get(position);
        container.addView(view.mainView);


        return view.mainView;
    }
}
