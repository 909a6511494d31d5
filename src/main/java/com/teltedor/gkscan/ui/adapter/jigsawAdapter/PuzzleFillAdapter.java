/*
 * Lays out a list of image records as scaled images stacked down fixed-size pages, and starts a
 * new page whenever the next image's height no longer fits in the space left. setItemList clears
 * the given container and runs createView, which sizes every image with measureView and places it
 * on pages built by createJigsaw, which inflates each page, keeps its watermark view and adds it
 * to the container. Pages report their window visibility back through change, and
 * checkJigsawLayout searches only those visible pages. Clicks on images arrive at onClick and go
 * to the registered ImgClickListener, and setWaterMarkBitmap updates the watermark on the pages
 * made so far and on later ones.
 */
package com.teltedor.gkscan.ui.adapter.jigsawAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.view.IMGMoveSticker.JigsawLayout;
import com.teltedor.gkscan.view.SizeImageView;
import com.teltedor.gkscan.view.WindowVisibilityChangedImageView;

import java.util.ArrayList;
import java.util.List;

public class PuzzleFillAdapter implements JigsawResultAdapter,
        JigsawLayout.WindowVisibilityChangedListener, View.OnClickListener,
        WindowVisibilityChangedImageView.ViewVisiableChangeListener {

    @Override
    public void release() {

    }

    private final int mMaxHeight;
    private final int mMaxWidth;
    private int mMarginTop;
    private float mAdjustArea;
    private int mMarginLeft;
    private LinearLayout mItemContainer;
    private Context mContext;
    private int mParetnWidth;
    private int mParetnHeight;
    private LayoutInflater mLayoutInflater;
    private List<JigsawLayout> mAllJigsawLayouts;
    private List<ImgDaoEntity> mItemList;
    private List<JigsawLayout> mShowJigsawLayouts;
    private List<ImageView> mShowImageViewList;
    private final float mRatioWH;
    private ImgClickListener mImgClickListener;
    private Bitmap waterMarkBitmap;

    public PuzzleFillAdapter(Context context) {
        mContext = context;

        mLayoutInflater = LayoutInflater.from(context);
        mShowJigsawLayouts = new ArrayList<>();
        mAllJigsawLayouts = new ArrayList<>();
        mShowImageViewList = new ArrayList<>();
        Resources resources = context.getResources();
        // The usable page area is the page dimension reduced by 20dp in width and 40dp in height;
        // measureView fits each image inside it and createView paginates against its height.
        mParetnWidth = (int) (resources.getDimension(R.dimen.jigsaw_page_size_width) - Utils.dip2px(20));
        mParetnHeight = (int) (resources.getDimension(R.dimen.jigsaw_page_size_height) - Utils.dip2px(40));
        mMarginTop = (int) Utils.dip2px(20);
        mMarginLeft = (int) Utils.dip2px(10);
        // For example, a usable height of 1000px with a 40px top margin gives (1000 - 120) / 2 =
        // 440px.
        mMaxHeight = (mParetnHeight - 3 * mMarginTop) / 2;//只支持同一页两张
        mMaxWidth =  mParetnWidth;
        mRatioWH = mMaxWidth * 1.0f / mMaxHeight;
        mAdjustArea = mMaxWidth * mParetnHeight / 2.5f;
    }


    /**
     * This must run before addEmptyPage, because createJigsaw inflates into mItemContainer and
     * adds each page to it.
     */
    public void setItemList(List<ImgDaoEntity> itemList, int recyclerLoatState, LinearLayout linearLayout) {
        mItemContainer = linearLayout;
        mItemList = itemList;
        // Clears the page views already in the container before the new list is laid out.
        mItemContainer.removeAllViews();
        createView();

    }

    @Override
    public void setImgClickListener(ImgClickListener imgClickListener) {
        mImgClickListener = imgClickListener;
    }

    @Override
    public List<JigsawLayout> getAllJigsawLayouts() {
        return mAllJigsawLayouts;
    }

    @Override
    public void addEmptyPage() {

        // Appends a blank page at the end. Its tag is the page count after adding, which is its
        // 1-based position, the same scheme createView uses.
        JigsawLayout jigsawLayout = createJigsaw();
        jigsawLayout.setTag(mAllJigsawLayouts.size());
    }

    @Override
    public int getPageCount() {
        return mAllJigsawLayouts == null ? 0 : mAllJigsawLayouts.size();
    }

    private void createView() {

        // Every image is measured before any placement, so its height is known when paging; the
        // first page is created even when the list is empty.
        List<SizeImageView> sizeImageViewsList = new ArrayList<>();
        for (int i = 0; i < mItemList.size(); i++) {
            sizeImageViewsList.add(measureView(mItemList.get(i)));
        }

        JigsawLayout jigsawLayout = createJigsaw();

        int createRealTop = mMarginTop;
        int maxHeight = mParetnHeight;//先计算出view高度，按高度自动分页
        // Example with a usable height of 1000 and a margin of 40: a 500-high image fits (1000 >=
        // 500) at top 40, leaving 1000 - 580 = 420; a 400-high image then fits at top 580, leaving
        // -20, so the next image opens a new page.
        for (int i = 0; i < sizeImageViewsList.size(); i++) {
            final SizeImageView sizeImageView = sizeImageViewsList.get(i);


            if (maxHeight < sizeImageView.getSettingHeight()) {
                jigsawLayout = createJigsaw();
                createRealTop = mMarginTop;
                maxHeight = mParetnHeight;


            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sizeImageView.getLayoutParams();
            int topMargin = createRealTop;
            layoutParams.topMargin = topMargin;
            layoutParams.leftMargin = mMarginLeft;
            sizeImageView.setLayoutParams(layoutParams);
            // Stores the page on the image, so code that holds only the image can reach the page
            // it belongs to.
            sizeImageView.setTag(R.id.JigsawLayout_Parent, jigsawLayout);
            sizeImageView.setOnClickListener(this);
            // Each newly placed image is inserted at child index 0, ahead of the images already on
            // the page.
            jigsawLayout.addView(sizeImageView, 0);//增加到0下标
            // Runs for each image, but every write gives the same value: the page count, which is
            // this page's 1-based position.
            jigsawLayout.setTag(mAllJigsawLayouts.size());//绑定自动计算后的页码位置

            createRealTop += mMarginTop;
            createRealTop += sizeImageView.getSettingHeight();

            // The space left below the last image; the check at the top of the loop compares the
            // next image's height against it.
            maxHeight = mParetnHeight - createRealTop;
        }


    }


    private JigsawLayout createJigsaw() {
        // The page is inflated without being attached, then added to the container explicitly. Its
        // watermark gets the current waterMarkBitmap, which stays null until setWaterMarkBitmap is
        // called.
        View inflate = mLayoutInflater.inflate(R.layout.item_img_preview_type_puzzle, mItemContainer, false);
        WindowVisibilityChangedImageView immageView = inflate.findViewById(R.id.iv_item_jigsawpre_watermark);
        immageView.setImageBitmap(waterMarkBitmap);
        mShowImageViewList.add(immageView);
        JigsawLayout jigsawLayout = inflate.findViewById(R.id.jl_item_jigsawpre);
        mAllJigsawLayouts.add(jigsawLayout);//全部的view
        mItemContainer.addView(inflate);
        // Visibility callbacks go to change, which keeps mShowJigsawLayouts matched to the pages
        // on screen.
        jigsawLayout.setWindowVisibilityChangedListener(this);//监听是否处于屏幕之中
        return jigsawLayout;
    }


    private SizeImageView measureView(ImgDaoEntity itemEntity) {
        float tempScale = itemEntity.tempScale;
        String fillImgAllPath = itemEntity.getUsefulImgWithThumb();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the width and height are read into options, so no
        // pixel memory is allocated.
        BitmapFactory.decodeFile(fillImgAllPath, options);
        //用比较省内容的方式读取src
        BitmapFactory.Options srcOptions = new BitmapFactory.Options();
        srcOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(itemEntity.getSrcPath(), srcOptions);

        //测算显示尺寸，设置到SizeImageView上
        SizeImageView sv = new SizeImageView(mContext, false);
        // Fits the image to the page width, or to the height if it is too tall. With a 1000x1400
        // area, a 2000x1000 image becomes 1000x500, and a 1000x2000 image becomes 700x1400.
        float stickerRatioWH = options.outWidth * 1.0f / options.outHeight;
        int finalWidth = mParetnWidth;
        int finalHeight = (int) (finalWidth / stickerRatioWH);
        if (finalHeight > mParetnHeight) {
            finalHeight = mParetnHeight;
            finalWidth = (int) (finalHeight * stickerRatioWH);
        }

        //看实际大小与展示的比例
        float realWidthRatio = options.outWidth * 1.0f * tempScale / srcOptions.outWidth;
        float realHeightRatio = options.outHeight * 1.0f * tempScale / (srcOptions.outHeight - 2 * itemEntity.paddingPointTop);
        // Example: a displayed width of 600 with tempScale 1 against a source 2000 wide gives 0.3;
        // with a height ratio of 0.25 the maximum is 0.3, which is not above 0.3, so the size is
        // cut to 30%.
        float realMaxRatio = Math.max(realWidthRatio, realHeightRatio);

        //按比例调整单个页面的上限。
        if (realMaxRatio > 0.5f) {
        } else if (realMaxRatio > 0.3f) {
            finalWidth = (int) (finalWidth * 0.5f);
            finalHeight = (int) (finalHeight * 0.5f);
        } else {
            finalWidth = (int) (finalWidth * 0.3f);
            finalHeight = (int) (finalHeight * 0.3f);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(finalWidth, finalHeight);

        sv.setLayoutParams(layoutParams);
        sv.setSettingHeight(layoutParams.height);
        sv.setTag(R.id.imageview_path, fillImgAllPath);
        sv.setData(itemEntity);
        // Glide decodes at most 1300x1300, skips its memory cache and fits the image centred in
        // the sized view.
        RequestOptions requestOptions = new RequestOptions()
                .override(1300, 1300)
                .skipMemoryCache(true)
                .fitCenter();
        Glide.with(mContext)
                .load(fillImgAllPath)
                .apply(requestOptions)
                .into(sv);


        return sv;
    }


    @Override
    public JigsawLayout checkJigsawLayout(float x, float y) {
        // Only pages currently reported as visible are tested; the first one containing the point
        // is returned, and null if none does.
        for (JigsawLayout jigsawLayout : mShowJigsawLayouts) {
            if (jigsawLayout.checkContain(x, y)) {
                return jigsawLayout;
            }
        }
        return null;
    }

    @Override
    public void change(JigsawLayout jigsawLayout, boolean show) {
        // Called from each page's window-visibility callback: add on show, remove one matching
        // entry on hide.
        if (show) {
            mShowJigsawLayouts.add(jigsawLayout);
        } else {
            mShowJigsawLayouts.remove(jigsawLayout);
        }

    }

    @Override
    public void onClick(View sizeImageView) {
        // Each image view registers this adapter as its click listener in createView; clicks are
        // passed on only when a listener is set.
        if (mImgClickListener != null && sizeImageView instanceof SizeImageView) {
            mImgClickListener.imgClick((SizeImageView) sizeImageView);
        }

    }

    @Override
    public void visiableChangeListener(ImageView view, boolean visible) {
    }

    @Override
    public void setWaterMarkBitmap(Bitmap bitmap) {
        // Kept for pages created later; the loop updates every watermark view made so far.
        waterMarkBitmap = bitmap;
        for (ImageView immageView : mShowImageViewList) {
            immageView.setImageBitmap(bitmap);
        }
    }
}
