/*
 * Lets the user adjust the crop quadrilateral on the image returned by
 * MultPuzzleImgHelper.getImgDaoEntity, rotate it, reset the selection or delete it. The ok button
 * turns the view's crop points into source-image coordinates and queues CropFile and Fliter tasks
 * on GKServiceOperateManager. It then crops and filters the thumbnail on a background thread
 * through ScannerHelper and opens PuzzleAvtivity. loadGlide and rotateCurrent both read the
 * thumbnail file, and rotateCurrent overwrites it, so the thumbnail file at getThumbSrcPath is the
 * image that the view, the point maths and the background crop all share. Backing out through the
 * dialog removes the helper's last image.
 */
package com.teltedor.gkscan.ui.activity.puzzle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ScannerHelper;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.MultPuzzleImgHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.PointUtils;
import com.teltedor.gkscan.view.cropImageView.CropImageView;

import java.io.ByteArrayOutputStream;

public class PuzzleImgEditAvtivity extends BaseActivity implements CropImageView.SelectRectChangeListener, View.OnClickListener {

    private TopTitleBackView mTtbvTitle;
    private CropImageView mCivImageView;

    private OperateItemView mOtvDel, mOtvRotate, mOtvSelectType, mOtvNextShoot;

    private TextView mTvSelectType;
    private ImageView mIvSelectType;

    private ImgDaoEntity mMainImgDaoEntity;
    private SelectDialog mGiveupDialog;

    public static void launch(BaseActivity padre) {
        padre.startActivity(new Intent(padre, PuzzleImgEditAvtivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzleimgedit);
        setTopTitleViewHeight(new View[]{findViewById(R.id.view_puzzleimgact_topview)},
                ContextCompat.getColor(this, R.color.bottomMenuColor));
        initView();
        initData();
    }

    private void initData() {
        // finish() does not stop this method, so an empty list leaves mMainImgDaoEntity null and
        // the check below returns before anything dereferences it.
        if (MultPuzzleImgHelper.getInstance().theImgList() == null
                || MultPuzzleImgHelper.getInstance().size() <= 0) {
            finish();
        }else{
            mMainImgDaoEntity = MultPuzzleImgHelper.getInstance().getImgDaoEntity();
        }
        if(mMainImgDaoEntity==null){
            finish();
            return;
        }
        mMainImgDaoEntity.selectMode=1;
        // resetPoint is true, so the points passed here are not used and the view starts with null
        // crop points.
        loadGlide(System.currentTimeMillis(), mCivImageView, mMainImgDaoEntity,
                true, mMainImgDaoEntity.getPoints());
    }

    private void initView() {
        mTtbvTitle = (TopTitleBackView) findViewById(R.id.ttbv_puzzleimgact_top);
        mTtbvTitle.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mCivImageView = (CropImageView) findViewById(R.id.civ_puzzleimgact_crop);
        mCivImageView.setSelectRectChangeListener(this);

        mOtvDel = findViewByIdHasClickListener(R.id.layout_puzzleimgact_bottom_item_del);
        mOtvRotate = findViewByIdHasClickListener(R.id.layout_puzzleimgact_bottom_item_rotate);
        mOtvSelectType = findViewByIdHasClickListener(R.id.layout_puzzleimgact_bottom_item_selecttype);
        mOtvNextShoot = findViewByIdHasClickListener(R.id.layout_puzzleimgact_bottom_item_ok);
        mIvSelectType = mOtvSelectType.getIvLogo();
        mTvSelectType = mOtvSelectType.getTvTitle();
    }

    /**
     * 查找view并设置当前页面为点击监听
     */
    public <T extends View> T findViewByIdHasClickListener(int id) {
        T mView = (T) findViewById(id);
        mView.setOnClickListener(this);
        return mView;
    }

    @Override
    public void selectRectChange(boolean isSelectRectAll) {
        // When the whole image is selected, the button offers manual selection; otherwise it
        // offers selecting all.
        if (isSelectRectAll) {
            mIvSelectType.setImageResource(R.mipmap.cropact_bottom_select);
            mTvSelectType.setText(R.string.str_crop_selectType_select);
        } else {
            mIvSelectType.setImageResource(R.mipmap.cropact_bottom_selectall);
            mTvSelectType.setText(R.string.str_crop_selectType_all);
        }
        // Each change copies the view's points into the entity, so it holds thumbnail-space points
        // until ok rescales them.
        mMainImgDaoEntity.setPoints(mCivImageView.getCropPoints());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_puzzleimgact_bottom_item_del:
                // Deletes this image from the helper list and closes without the give-up dialog.
                MultPuzzleImgHelper.getInstance().theImgList().remove(mMainImgDaoEntity);
                finish();
                break;
            case R.id.layout_puzzleimgact_bottom_item_rotate:
                rotateCurrent(mMainImgDaoEntity, mCivImageView, 90);
                break;
            case R.id.layout_puzzleimgact_bottom_item_selecttype:
                // Passes null, the same value loadGlide uses for a fresh selection.
                mCivImageView.setCropPoints(null);
                break;
            case R.id.layout_puzzleimgact_bottom_item_ok:
                //完成, 校正图形
                TempPoint[] tvts = mCivImageView.getCropPoints();
                BitmapFactory.Options thumb = new BitmapFactory.Options();
                thumb.inJustDecodeBounds=true;
                BitmapFactory.decodeFile(mMainImgDaoEntity.getThumbSrcPath(),thumb);
                BitmapFactory.Options src = new BitmapFactory.Options();
                src.inJustDecodeBounds=true;
                BitmapFactory.decodeFile(mMainImgDaoEntity.getSrcPath(),src);
                // Both files are decoded for bounds only, so no pixels are loaded. Example: source
                // long side 4000 and thumbnail long side 1000 give puzzleRatio 4.0, which scales each
                // view point below.
                mMainImgDaoEntity.puzzleRatio = (float) Math.max(src.outWidth, src.outHeight)/(float) Math.max(thumb.outWidth, thumb.outHeight);
                // Each of the four view points is passed to TempPoint with the ratio and the
                // entity's left and top padding, so the stored points are in source-image
                // coordinates.
                mMainImgDaoEntity.setPoints(new TempPoint[]{
                  new TempPoint(tvts[0], mMainImgDaoEntity.puzzleRatio,
                            mMainImgDaoEntity.paddingPointLeft,
                            mMainImgDaoEntity.paddingPointTop),
                        new TempPoint(tvts[1], mMainImgDaoEntity.puzzleRatio,
                                mMainImgDaoEntity.paddingPointLeft,
                                mMainImgDaoEntity.paddingPointTop),
                        new TempPoint(tvts[2], mMainImgDaoEntity.puzzleRatio,
                                mMainImgDaoEntity.paddingPointLeft,
                                mMainImgDaoEntity.paddingPointTop),
                        new TempPoint(tvts[3], mMainImgDaoEntity.puzzleRatio,
                                mMainImgDaoEntity.paddingPointLeft,
                                mMainImgDaoEntity.paddingPointTop)
                });
                // The filter is set before the tasks are queued so the Fliter task sees it. The
                // tasks are added in the order CropFile then Fliter.
                mMainImgDaoEntity.setFliter(1);
                GKServiceOperateManager.getInstance().putTaskList(true,
                        new GKServiceOperateManager.TaskListBuilder().add(TaskName.CropFile, mMainImgDaoEntity)
                                .add(TaskName.Fliter, mMainImgDaoEntity).bulider());
                // The native crop runs off the UI thread. Launching PuzzleAvtivity and finishing
                // this screen happen only after the cropped thumbnail file has been written or
                // copied.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //裁剪缩略图并应用滤镜, 生成裁剪后的缩略图
                        ScannerHelper scannerHelper = GKAppLication.getScannerHelper();
                        TempPoint[] imgViewCropPoints = mCivImageView.getCropPoints();
                        // Flattens the points as x0,y0 through x3,y3. For example,
                        // (10,20),(300,20),(300,400),(10,400) becomes
                        // [10,20,300,20,300,400,10,400].
                        int [] thePoints = new int[8];
                        if(imgViewCropPoints!=null&&imgViewCropPoints.length>=4){
                            for (int i = 0; i < imgViewCropPoints.length; i++) {
                                thePoints[i*2]=imgViewCropPoints[i].x;
                                thePoints[i*2+1]=imgViewCropPoints[i].y;
                            }
                            //调用裁剪图片,
                            int imgThreadId= scannerHelper.createGKImgThread();
                            Bitmap sourceBitmap=mCivImageView.getBitmap();
                            //将当前显示的图片压缩为JPEG数据
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // The displayed bitmap is re-encoded as JPEG at quality 100 so the
                            // native loader receives encoded bytes; the crop points already use
                            // this bitmap's coordinates.
                            sourceBitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
                            byte [] bytes =out.toByteArray();
                            int imageid = scannerHelper.loadImage4Data(bytes);
                            // An id of 0 is treated as a failed load, and the uncropped thumbnail
                            // is copied in place of the crop.
                            if(imageid!=0){
                                scannerHelper.clipTheImg(imgThreadId,imageid,thePoints,0);
                                // Applies filter 1, matching setFliter(1) above, and saves the
                                // result to the crop thumbnail path at quality 77.
                                scannerHelper.fliterLoadImg(imgThreadId,imageid, 1);
                                scannerHelper.saveImg2Path(imageid,mMainImgDaoEntity.getThumbCropPath(),77);
                            }else{
                                //加载失败, 直接复制原缩略图
                                FileUtils.copyFile(mMainImgDaoEntity.getThumbSrcPath(), mMainImgDaoEntity.getThumbCropPath());
                            }
                            // Recycling runs even when imageid is 0, before the worker is
                            // destroyed.
                            scannerHelper.recyclerImage(imageid);
                            scannerHelper.destroyGKImageThread(imgThreadId);
                        }else{
                            // With fewer than four points there is nothing to clip, so the source
                            // thumbnail is copied as is.
                            FileUtils.copyFile(mMainImgDaoEntity.getThumbSrcPath(), mMainImgDaoEntity.getThumbCropPath());
                        }
                        PuzzleAvtivity.launch(PuzzleImgEditAvtivity.this);
                        finish();
                    }
                }).start();
                break;
        }
    }

    /**
     * 旋转当前图片及其裁剪坐标
     *
     * @param irnte          需要旋转的图片
     * @param currentImgView 显示图片的控件
     * @param angle          旋转角度
     */
    public void rotateCurrent(ImgDaoEntity irnte, CropImageView currentImgView, int angle) {
        //获取原来选中的图片的角度
        int currentRotation = irnte.getRotation();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(irnte.getThumbSrcPath(), options);
        // The bounds are read before the file is rotated, so the points are rotated within the old
        // width and height.
        int width = options.outWidth;
        int height = options.outHeight;
        TempPoint[] cropPoints = currentImgView.getCropPoints();
        //把角度规范到 0-360 之间, 传入的角度可能大于360或为负数
        angle = (angle % 360 + 360) % 360;
        //再计算点击之后旋转的图片的坐标,
        TempPoint[] ps = PointUtils.rotatePoints(cropPoints, angle, width, height);
        //旋转缩略图文件
        Bitmap sBitmap = BitmapFactory.decodeFile(irnte.getThumbSrcPath());
        Bitmap dBitmap = BitmapRotateUtils.adjustBitmapRotation(sBitmap, angle);
        // Overwrites the thumbnail in place at quality 77, so later loads and the background crop
        // see the rotated image.
        FileUtils.saveImgBitmapToPath(dBitmap, irnte.getThumbSrcPath(), 77);
        BitmapUtils.destroyBitmap(sBitmap);
        BitmapUtils.destroyBitmap(dBitmap);
        // The old view bitmap is captured before it is replaced, so it can be freed once the view
        // holds the new one.
        sBitmap = currentImgView.getBitmap();
        currentImgView.setImageBitmap(BitmapFactory.decodeFile(irnte.getThumbSrcPath()));
        BitmapUtils.destroyBitmap(sBitmap);
        //然后保存到ImageView
        currentImgView.setCropPoints(ps);
        //更新本地Pojo值
        irnte.setRotation(currentRotation + angle);
    }

    /**
     * 加载缩略图到裁剪控件. resetPoint为true时清除坐标,
     * 否则将原始坐标按缩略图与原图的比例换算后设置
     *
     * @param currentTime    当前时间
     * @param currentImgView
     * @param irnte
     * @param resetPoint
     * @param points     原始的坐标
     */
    private void loadGlide(final long currentTime, CropImageView currentImgView, final ImgDaoEntity irnte, boolean resetPoint,
                           TempPoint[] points) {
        // The previous bitmap is freed only after the view has switched to the new one.
        Bitmap bitmap= currentImgView.getBitmap();
        currentImgView.setImageBitmap(BitmapFactory.decodeFile(irnte.getThumbSrcPath()));
        BitmapUtils.destroyBitmap(bitmap);
        TempPoint[] tempPoints ;
        if (resetPoint) {
            currentImgView.setCropPoints(null);
        } else{
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(irnte.getThumbSrcPath(),option);
            BitmapFactory.Options option2 = new BitmapFactory.Options();
            option2.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(irnte.getSrcPath(),option2);
            // This is the thumbnail long side divided by the source long side, the inverse of
            // puzzleRatio; a 1000-pixel thumbnail and a 4000-pixel source give 0.25.
            float thumColWidth = (float) Math.max(option.outHeight,option.outWidth)/ (float) Math.max(option2.outHeight,option2.outWidth);
            if (points != null) {
                // Only the first four stored points are read, so a non-null array needs at least
                // four entries.
                tempPoints = new TempPoint[]{new TempPoint(points[0],thumColWidth),
                        new TempPoint(points[1], thumColWidth),
                        new TempPoint(points[2], thumColWidth),
                        new TempPoint(points[3],thumColWidth)
                };
            }else{
                tempPoints = null;
            }
            // The scale is stored on the entity whether or not there are points to convert.
            irnte.multScale = thumColWidth;
            currentImgView.setCropPoints(tempPoints);
        }
    }

    @Override
    public void onBackPressed() {
        if (mGiveupDialog == null) {
            mGiveupDialog = DialogUtils.showSelectDialog(this, true, getString(R.string.giveup_this_image), new SelectDialog.BtnClickBack() {
                @Override
                public void rightOk(SelectDialog currentDialog) {
                    //放弃
                    MultPuzzleImgHelper.getInstance().removeLast();
                    currentDialog.dismiss();
                    PuzzleImgEditAvtivity.super.onBackPressed();
                }

                @Override
                public void leftCancle(SelectDialog currentDialog) {
                    currentDialog.dismiss();
                }
            });
        }
        mGiveupDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and cleared here so it is not left showing after the activity is
        // destroyed.
        if(mGiveupDialog!=null){
            mGiveupDialog.dismiss();
            mGiveupDialog=null;
        }
        super.onDestroy();
    }
}
