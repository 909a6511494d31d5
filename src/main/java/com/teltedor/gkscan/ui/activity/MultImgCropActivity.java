/*
 * Lets the user adjust the crop corners and rotation of one image entity and sends the edited
 * entity back to the caller. The launcher passes an ImgDaoEntity as a Serializable extra. onCreate
 * reads it, then decodes the source file into the CropImageView with any stored corner points. The
 * stored rotation is applied once, after the first layout. Rotation is kept only as a running view
 * angle in mRotationValue and is written back with the crop points when the user confirms.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.MenuAlphaLinearLayout;
import com.teltedor.gkscan.ui.view.TopTitleView;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.view.cropImageView.CropImageView;

/**
 * The crop view and the bottom menu share state through the fields below. The menu stays
 * untouchable while the crop view reports that a drag is in progress.
 */
public class MultImgCropActivity extends BaseActivity implements View.OnClickListener {
    private MenuAlphaLinearLayout mLayoutBottomMenu;
    private ImgDaoEntity mImgDaoEntity;
    private Bitmap mSrcBitmap;
    private Bitmap mResultBitmap;
    private GKImageView mIvSelectRange;
    private TextView mTvSelectRange;
    private CropImageView mCIVcrop;

    /**
     * Running total in degrees that is never normalised, so it can go negative or past 360. For
     * example, three left taps from 0 give -270, and five right taps give 450.
     */
    private int mRotationValue = 0;
    /**
     * 0 means the saved corner points are shown and 1 means full-image selection; the select-type
     * button switches between them.
     */
    private int isSelectType = 0;
    /**
     * Keeps the corner points taken out of the view when switching to full selection, so switching
     * back can restore them.
     */
    private TempPoint[] mTranPoints = new TempPoint[4];

    public static final String SrcImgDaoEntity = "SrcImgDaoEntity";
    public static final String ResultImgDaoEntity = "ResultImgDaoEntity";
    /**
     * This custom code, not RESULT_OK, is what the caller receives in onActivityResult.
     */
    public static final int ImgDaoEntityResultCode = 1000;

    /**
     * The empty enter and exit animations here are matched by the override of finish(), so both
     * directions of the transition stay silent.
     */
    public static void startMultImgCropActivityForResult(Activity act, int requestCode, ImgDaoEntity imgDaoEntity) {
        Intent intent = new Intent();
        intent.setClass(act, MultImgCropActivity.class);
        intent.putExtra(SrcImgDaoEntity, imgDaoEntity);
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(R.anim.activity_enter_empty_anim, R.anim.activity_out_empty_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimg_crop);
        setTopTitleViewHeight(
                new View[]{findViewById(R.id.view_multimgcrop_topview)},
                ContextCompat.getColor(this, R.color.bottomMenuColor)
        );
        // Must run before initView, because initBitmap reads mImgDaoEntity and returns early while
        // it is null.
        takeData(getIntent());
        initView();
    }

    @Override
    public void finish() {
        // Activity's default back handling also goes through finish(), so every exit uses the
        // empty transition.
        super.finish();
        overridePendingTransition(R.anim.activity_enter_empty_anim, R.anim.activity_out_empty_anim);
    }

    private void initView() {
        TopTitleView ttv_multimg_top = findViewById(R.id.ttv_multimg_top);
        ttv_multimg_top.setTopBtnClick(new TopTitleView.TopBtnClick() {
            @Override
            public void leftClick(View view) {
                finish();
            }

            @Override
            public void titleClick(View view) {

            }

            @Override
            public void rightClick(View view, TopTitleView.RightBtnHolder rightBtnHolder) {

            }
        });
        mLayoutBottomMenu = findViewById(R.id.layout_multimgcrop_bottom_menu);
        findViewById(R.id.layout_multimgcrop_bottom_menu_rotate_right).setOnClickListener(this);
        findViewById(R.id.layout_multimgcrop_bottom_menu_rotate_left).setOnClickListener(this);
        findViewById(R.id.layout_multimgcrop_bottom_menu_selectType).setOnClickListener(this);
        findViewById(R.id.layout_multimgcrop_bottom_menu_ok).setOnClickListener(this);
        mIvSelectRange = findViewById(R.id.iv_multimgcrop_bottom_menu_selectType);
        mTvSelectRange = findViewById(R.id.tv_multimgcrop_bottom_menu_selectType);
        mCIVcrop = findViewById(R.id.civ_multimgcrop_crop);
        // Blocks the menu buttons while corners are being dragged, so no button can read the crop
        // points mid-drag.
        mCIVcrop.setDrawStateListener(new CropImageView.DrawStateListener() {
            @Override
            public void drawStart() {
                mLayoutBottomMenu.setTouchable(false);
            }

            @Override
            public void drawEnd() {
                mLayoutBottomMenu.setTouchable(true);
            }
        });

        initBitmap();

    }


    /**
     * Stored points are used only when there are exactly four; null or empty passes null to the
     * view. Any other count skips setImageToCrop entirely.
     */
    private void initBitmap() {
        if (mImgDaoEntity == null) return;
        mRotationValue = mImgDaoEntity.getRotation();
        mSrcBitmap = BitmapFactory.decodeFile(mImgDaoEntity.getSrcPath());
        TempPoint[] points = mImgDaoEntity.getPoints();
        if (points == null || points.length == 0) {
            mCIVcrop.setImageToCrop(mSrcBitmap, null);
        } else if (points.length == 4) {
            mCIVcrop.setImageToCrop(mSrcBitmap, points);
        }

        // The view has no width or height until layout, so the saved rotation and ratio scale are
        // applied in a global layout callback, with a duration of 0 so they take effect at once.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mImgDaoEntity.getRotation() != 0) {
                    ViewAnimationUtils.rotation(mCIVcrop,
                            0,
                            0,
                            mImgDaoEntity.getRotation()
                    );
                    //判断图片旋转90,270度 宽高交换
                    if (mImgDaoEntity.getRotation() / 90 % 2 != 0) {
                        // For 90 or 270 degrees, rotation / 90 is odd. The view is then scaled
                        // from 1 to width over height, for example 1080 / 1440 = 0.75, to account
                        // for width and height being swapped.
                        ViewAnimationUtils.scale(mCIVcrop,
                                0,
                                1f,
                                (mCIVcrop.getWidth() * 1.0f) / (mCIVcrop.getHeight())
                        );
                    }
                }
                // Without removing the listener, every later layout pass would re-apply the
                // rotation on top of the user's own turns.
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    /**
     * 获取传递进来的ImgDaoEntity对象
     *
     * @param intent 启动本页面的intent
     */
    private void takeData(Intent intent) {
        if (intent == null) return;
        mImgDaoEntity = (ImgDaoEntity) intent.getSerializableExtra(SrcImgDaoEntity);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_multimgcrop_bottom_menu_rotate_right://右旋转
                // The factor is taken from the view size and the image's actual size before
                // anything moves. Both animations start from the current mRotationValue, which is
                // only updated after them.
                float rotate_right_scaleDeg = ViewAnimationUtils.scaleDeg(
                        mCIVcrop.getWidth(),
                        mCIVcrop.getHeight(),
                        mCIVcrop.getActWidth(),
                        mCIVcrop.getActHeight()
                );
                //旋转
                ViewAnimationUtils.rotation(mCIVcrop,
                        300,
                        mRotationValue,
                        mRotationValue + 90
                );

                //缩放
                if ((mRotationValue + 90) / 90 % 2 == 0) {//能整除2(正常)
                    // An even quarter-turn count (upright or upside down) shrinks back from the
                    // factor to 1; an odd count scales from 1 to the factor. For example, 0 to 90
                    // gives 90 / 90 = 1, which is odd, so it scales from 1 to the factor.
                    ViewAnimationUtils.scale(
                            mCIVcrop,
                            300,
                            rotate_right_scaleDeg,
                            1f
                    );
                } else {
                    ViewAnimationUtils.scale(
                            mCIVcrop,
                            300,
                            1f,
                            rotate_right_scaleDeg
                    );
                }
                // Updated last because both animation calls above need the old angle as their
                // start value.
                mRotationValue += 90;
                break;
            case R.id.layout_multimgcrop_bottom_menu_rotate_left://左旋转
                float rotate_left_scaleDeg = ViewAnimationUtils.scaleDeg(
                        mCIVcrop.getWidth(),
                        mCIVcrop.getHeight(),
                        mCIVcrop.getActWidth(),
                        mCIVcrop.getActHeight()
                );
                //旋转
                ViewAnimationUtils.rotation(mCIVcrop,
                        300,
                        mRotationValue,
                        mRotationValue - 90
                );

                //缩放
                if ((mRotationValue - 90) / 90 % 2 == 0) {//能整除2(正常)
                    // Java division truncates toward zero and % keeps the sign: -90 / 90 % 2 is
                    // -1, which is not 0, so it scales to the factor, just as +90 does.
                    ViewAnimationUtils.scale(
                            mCIVcrop,
                            300,
                            rotate_left_scaleDeg,
                            1f
                    );
                } else {
                    ViewAnimationUtils.scale(
                            mCIVcrop,
                            300,
                            1f,
                            rotate_left_scaleDeg
                    );
                }
                mRotationValue -= 90;
                break;
            case R.id.layout_multimgcrop_bottom_menu_selectType://选择模式(全选/选择)
                if (isSelectType == 0) {
                    // Saves the current corners before clearing them, so the other branch can put
                    // them back.
                    mTranPoints = mCIVcrop.getCropPoints();
                    mCIVcrop.setCropPoints(null);
                    isSelectType = 1;
                    //ui显示
                    mIvSelectRange.setImageResource(R.mipmap.cropact_bottom_select);
                    mTvSelectRange.setText(R.string.str_crop_selectType_select);
                } else if (isSelectType == 1) {
                    mCIVcrop.setCropPoints(mTranPoints);
                    isSelectType = 0;
                    //ui显示
                    mIvSelectRange.setImageResource(R.mipmap.cropact_bottom_selectall);
                    mTvSelectRange.setText(R.string.str_crop_selectType_all);
                }
                break;
            case R.id.layout_multimgcrop_bottom_menu_ok://完成
                if (mResultBitmap != null) {
                    if (mRotationValue % 360 != 0) {
                        showDialogWithState(1000, getString(R.string.loading), null);
                        mResultBitmap = BitmapRotateUtils.adjustBitmapRotation(mResultBitmap, mRotationValue);
                    }
                }
                // The result is metadata only: the corners and the running angle (for example 450)
                // go into the entity and the pixels are not rewritten. Whatever mode is showing
                // decides the points, so in full-selection mode the view's current points are what
                // is stored.
                TempPoint[] tempPoints = mCIVcrop.getCropPoints();
                mImgDaoEntity.setPoints(tempPoints);
                mImgDaoEntity.setRotation(mRotationValue);
                LogUtils.e("kkmin", "mRotationValue : " + mRotationValue);
                finishWithResult();
                hideDialogWithState();
                break;
        }
    }

    /**
     * 把修改后的ImgDaoEntity通过intent传递出去
     */
    private void finishWithResult() {
        // Returns the same entity object that was received, now holding the updated points and
        // rotation.
        Intent intent = new Intent();
        intent.putExtra(ResultImgDaoEntity, mImgDaoEntity);
        setResult(ImgDaoEntityResultCode, intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
