/*
 * Pages through image entities in a ViewPager, each page a CropImageView showing the image's
 * thumbnail and its crop corners. Pages are built fresh in instantiateItem and never reused,
 * because getItemPosition returns POSITION_NONE. setPrimaryItem tracks the shown page in
 * mCurrentCropImageView and mCurrentImgDaoEntity, which rotateCurrent and
 * setCurrentCropImageViewEditable act on. Corners are scaled to thumbnail size by multScale when a
 * page loads and scaled back when editing ends, and rotation is applied to the thumbnail at once
 * but to the source image on a three-thread pool only when editing ends.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.PointUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.cropImageView.CropImageView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultImgEditAdapter extends PagerAdapter implements CropImageView.DrawStateListener {
    private Context mContext;
    private List<ImgDaoEntity> mList;
    private CropImageView mCurrentCropImageView;
    private ImgDaoEntity mCurrentImgDaoEntity;
    private int mCurrentCropPosition;

    /**
     * Three worker threads that rewrite rotated source images in the background.
     */
    private ExecutorService mFixedThreadPool;
    /**
     * Last container passed to instantiateItem, kept so onDestroy can release it.
     */
    private ViewGroup mViewContainer;
    private CropImageView.SelectRectChangeListener mSelectRectChangeListener;

    public MultImgEditAdapter(Context context) {
        this.mContext = context;
        mFixedThreadPool = Executors.newFixedThreadPool(3);
    }

    public void setList(List<ImgDaoEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setSelectRectChangeListener(CropImageView.SelectRectChangeListener selectRectChangeListener) {
        mSelectRectChangeListener = selectRectChangeListener;
    }

    /**
     * setPrimaryItem must have set a current page first, since the current view and entity are
     * used without a check.
     */
    public void setCurrentCropImageViewEditable(boolean canEdit) {
        if (canEdit) {
            getCurrentCropImageView().setCanTouchAble(true);
            getCurrentCropImageView().setNotPaintPoint(false);
            getCurrentCropImageView().invalidate();
        } else {
            getCurrentCropImageView().setCanTouchAble(false);
            getCurrentCropImageView().setNotPaintPoint(true);
            getCurrentCropImageView().invalidate();
            // scale1 is the inverse of the scale applied in loadGlide, so the corners return to
            // the scale they were loaded at: a multScale of 0.25 gives 4.
            float scale1 = 1 / mCurrentImgDaoEntity.multScale;

            TempPoint[] outPoints = new TempPoint[]{
                    new TempPoint(mCurrentCropImageView.getCropPoints()[0], scale1),
                    new TempPoint(mCurrentCropImageView.getCropPoints()[1], scale1),
                    new TempPoint(mCurrentCropImageView.getCropPoints()[2], scale1),
                    new TempPoint(mCurrentCropImageView.getCropPoints()[3], scale1),
            };
            // The entity and its rotation are captured and the rotation reset to 0 before the task
            // runs, so the task works on this entity even if the page changes, and a second call
            // does not rotate the source again.
            final ImgDaoEntity entity = mCurrentImgDaoEntity;
            final int rotation = entity.getRotation();
            entity.setRotation(0);
            mFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Whole turns such as 0, 360 or 720 leave the source file untouched.
                    if (rotation % 360 != 0) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(entity.getSrcPath());
                        Bitmap adjustBitmap = BitmapRotateUtils.adjustBitmapRotation(myBitmap, rotation);
                        FileUtils.saveImgBitmapToPath(adjustBitmap, entity.getSrcPath(), 77);
                        BitmapUtils.destroyBitmap(myBitmap);
                        BitmapUtils.destroyBitmap(adjustBitmap);
                    }
                }

            });
            // Corners are stored on the entity at once, while the source rewrite may still be
            // running.
            getCurrentImgDaoEntity().setPoints(outPoints);
        }
    }

    public CropImageView getCurrentCropImageView() {
        return mCurrentCropImageView;
    }

    public ImgDaoEntity getCurrentImgDaoEntity() {
        return mCurrentImgDaoEntity;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * 去除viewpage缓存
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages, so a
        // new list is always redrawn.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is the CropImageView itself.
        return view == object;
    }

    @Nullable
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        mViewContainer = container;
        if (position >= mList.size()) return null;
        CropImageView cropImageView = new CropImageView(mContext);
        cropImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 23dp of padding on every side, converted to pixels.
        int padding = Utils.dip2px(23);
        cropImageView.setPadding(padding, padding, padding, padding);
        cropImageView.setDrawStateListener(this);
        ImgDaoEntity daoEntity = mList.get(position);
        // tempPoint keeps the corners as first loaded and is set only once per entity.
        if (daoEntity.tempPoint == null) {
            daoEntity.tempPoint = daoEntity.getPoints();
        }
         // selectMode 0 loads with no crop corners; any other mode scales the stored corners onto
         // the thumbnail.
         if (daoEntity.selectMode == 0) {
            loadGlide(System.currentTimeMillis(), cropImageView, daoEntity, true, daoEntity.getPoints());
        } else {
            loadGlide(System.currentTimeMillis(), cropImageView, daoEntity, false, daoEntity.getPoints());
        }
        // New pages start read-only; setCurrentCropImageViewEditable(true) enables editing on the
        // current page only.
        cropImageView.setCanTouchAble(false);
        cropImageView.setNotPaintPoint(true);
        container.addView(cropImageView);

        return cropImageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(((View) object));
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).getName();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // A position outside the list keeps the previous current page.
        if (position < 0 || position >= mList.size()) return;
        mCurrentCropPosition = position;
        // The rect listener moves to the shown page, so only one view reports selection changes.
        if (object != mCurrentCropImageView && object instanceof CropImageView) {
            if (mCurrentCropImageView != null) {
                mCurrentCropImageView.setSelectRectChangeListener(null);
            }
            mCurrentCropImageView = ((CropImageView) object);
            mCurrentCropImageView.setSelectRectChangeListener(mSelectRectChangeListener);
        }
        mCurrentImgDaoEntity = mList.get(position);
    }

    public void onDestroy() {
        if (mFixedThreadPool != null) {
            // shutdown lets queued source rotations finish but accepts no new tasks.
            mFixedThreadPool.shutdown();
            mFixedThreadPool = null;
        }
        mList = null;
        mContext = null;
        if (mCurrentCropImageView != null) {
            mCurrentCropImageView.setSelectRectChangeListener(null);
            mCurrentCropImageView.setDrawStateListener(null);
            ViewNullUtils.nullView(mCurrentCropImageView);
        }
        ViewNullUtils.nullView(mViewContainer);
    }

    /**
     * Runs on the caller's thread: reads the thumbnail size, rotates the crop corners against it,
     * rewrites the thumbnail file rotated, reloads it into the view and adds the angle to the
     * entity's rotation. The bounds are read before the rewrite because rotatePoints needs the
     * width and height from before rotation.
     */
    public void rotateCurrent(int angle) {
        CropImageView cropImageView = getCurrentCropImageView();
        ImgDaoEntity imgDaoEntity = getCurrentImgDaoEntity();
        int oldAngle = imgDaoEntity.getRotation();
        //对图片进行旋转
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgDaoEntity.getThumbSrcPath(), options);
        int srcBitmapWidth = options.outWidth;
        int srcBitmapHeight = options.outHeight;

        TempPoint[] oldPoints = cropImageView.getCropPoints();
        // Normalises any angle into 0..359: -90 gives (-90 + 360) % 360 = 270, and 450 gives 90.
        int currentAngle = (angle % 360 + 360) % 360;
        TempPoint[] rotatePoints = PointUtils.rotatePoints(oldPoints, currentAngle, srcBitmapWidth, srcBitmapHeight);
        //旋转图片缓存
        Bitmap myBitmap = BitmapFactory.decodeFile(imgDaoEntity.getThumbSrcPath());
        Bitmap adjustBitmap = BitmapRotateUtils.adjustBitmapRotation(myBitmap, currentAngle);
        FileUtils.saveImgBitmapToPath(adjustBitmap, imgDaoEntity.getThumbSrcPath(), 77);
        BitmapUtils.destroyBitmap(myBitmap);
        BitmapUtils.destroyBitmap(adjustBitmap);

        // The old bitmap is released only after the new one is set, so the view never holds a
        // released bitmap.
        Bitmap oldBitmap = cropImageView.getBitmap();
        cropImageView.setImageBitmap(BitmapFactory.decodeFile(imgDaoEntity.getThumbSrcPath()));
        BitmapUtils.destroyBitmap(oldBitmap);
        cropImageView.setCropPoints(rotatePoints);
        // Rotation is kept as a running sum, so 270 then 180 stores 450;
        // setCurrentCropImageViewEditable skips the source rewrite only when the sum is a multiple
        // of 360.
        imgDaoEntity.setRotation((oldAngle + currentAngle));
    }

    /**
     * Sets the thumbnail on the view on the calling thread, then either clears the crop corners or
     * scales cPoints to thumbnail size.
     */
    private void loadGlide(long startLoadTime, CropImageView cropImageView, ImgDaoEntity daoEntity, boolean isAllSelect, TempPoint[] cPoints) {
        Bitmap oldBitmap = cropImageView.getBitmap();
        cropImageView.setImageBitmap(BitmapFactory.decodeFile(daoEntity.getThumbSrcPath()));
        BitmapUtils.destroyBitmap(oldBitmap);
        if (!isAllSelect) {
            // 缩略图与原图的缩放比例，用于换算选框坐标
            BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
            thumbOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(daoEntity.getThumbSrcPath(), thumbOptions);
            BitmapFactory.Options srcOptions = new BitmapFactory.Options();
            srcOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(daoEntity.getSrcPath(), srcOptions);
            // Ratio of the thumbnail's longer side to the source's longer side, read from headers
            // only: a 1000x750 thumbnail of a 4000x3000 source gives 0.25, saved as multScale for
            // the inverse step.
            float scale = Math.max(thumbOptions.outHeight, thumbOptions.outWidth) * 1.0f / Math.max(srcOptions.outHeight, srcOptions.outWidth);
            TempPoint[] tempPoint = cPoints;
            TempPoint[] newPoint = null;
            // Without stored corners the view gets null corners, but multScale is still set.
            if (tempPoint != null) {
                newPoint = new TempPoint[]{new TempPoint(tempPoint[0], scale), new TempPoint(tempPoint[1], scale), new TempPoint(tempPoint[2], scale), new TempPoint(tempPoint[3], scale),};
            }
            daoEntity.multScale = scale;
            cropImageView.setCropPoints(newPoint);
        } else {
            cropImageView.setCropPoints(null);
        }
    }


    /**
     * The draw callbacks are required by DrawStateListener and do nothing here.
     */
    @Override
    public void drawEnd() {

    }

    @Override
    public void drawStart() {

    }
}
