/*
 * Shows a stored page image in a zoomable container sized to the image's aspect ratio, with a
 * sticker layer over it and a horizontal strip of saved signatures below. onCreate reads the page
 * entity from the intent and closes at once if it is absent; otherwise it builds the views, and
 * the container is resized after the first layout from image bounds decoded without pixels. The
 * signature list is reloaded from shared preferences under the key "SignList" on every resume, so
 * entries added by SignatureBoardActivity appear on return. The add button opens a popup whose
 * handwriting choice starts that board, and pinch zooming is allowed only while no sticker is
 * selected.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.entity.LocalSignEntity;
import com.teltedor.gkscan.ui.adapter.SignImgAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentLinearLayoutManager;
import com.teltedor.gkscan.view.ZoomLayout;
import com.teltedor.gkscan.view.sticker.BitmapStickerIcon;
import com.teltedor.gkscan.view.sticker.DeleteIconEvent;
import com.teltedor.gkscan.view.sticker.StickerView;
import com.teltedor.gkscan.view.sticker.ZoomIconEvent;

import java.util.Arrays;
import java.util.List;

public class SignatureActivityZoom extends BaseActivity implements View.OnClickListener, SignImgAdapter.SignImgClickListener {

    private View mBtnBack;
    private ZoomLayout mZoomLayout;
    private StickerView mStickerView;
    private ImageView mIvSrcImg;
    private View mViewMain;
    private TextView mTvTitle;
    private TextView mTvSave;
    private TextView mTvAdd;
    private RecyclerView mRvSign;

    /**
     * Right gap in pixels after each signature thumbnail, from 10 dp; the item decoration reads
     * this field at layout time.
     */
    private int mMarginRight;
    private SignImgAdapter mSignImgAdapter;
    /**
     * Built on the first tap of the add button and reused on later taps; dismissed and destroyed
     * in onDestroy.
     */
    private MidItemPopuWindow mAddSignWindow;
    /**
     * Path returned by getUsefulImg; used both for the bounds-only decode and for the Glide load,
     * so both describe the same file.
     */
    private String mImgPath;
    private ImgDaoEntity mImgDaoEntity;
    private List<LocalSignEntity> mSignList;
    private String mSelectPath;
    private SelectDialog mSelectDialog;

    public static final int RESULT_CODE_SIGN = 1000;
    public static final String INTENT_IMGDAOENTITY = "intent_imgDaoEntity";

    /**
     * The entity travels as a Serializable extra under INTENT_IMGDAOENTITY, the same key onCreate
     * reads back.
     */
    public static void launch(AppCompatActivity activity, ImgDaoEntity imgDaoEntity) {
        Intent intent = new Intent(activity, SignatureActivityZoom.class);
        intent.putExtra(INTENT_IMGDAOENTITY, imgDaoEntity);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_zoom);
        setTopTitleViewHeight(new View[]{findViewById(R.id.view_toptitle_top)});
        // A missing extra ends the activity before any view is set up, so initView never runs with
        // a null entity or path.
        mImgDaoEntity = (ImgDaoEntity) getIntent().getSerializableExtra(INTENT_IMGDAOENTITY);
        if (mImgDaoEntity == null) {
            finish();
            return;
        }
        mImgPath = mImgDaoEntity.getUsefulImg();
        // Must be set before initView, because the decoration added in initRecyclerView uses it
        // for every thumbnail.
        mMarginRight = Utils.dip2px(10);

        initView();
    }

    private void initView() {
        mZoomLayout = findViewById(R.id.zl_signatureact_container);
        initZoomLayout(mZoomLayout);
        mStickerView = findViewById(R.id.sv_signatureact_sticker);
        initStickerView(mStickerView);

        mIvSrcImg = findViewById(R.id.iv_signatureact_img);
        initImg(mIvSrcImg);

        mViewMain = findViewById(R.id.layout_signatureact_main);
        mBtnBack = findViewById(R.id.iv_toptitle_text_back);
        mBtnBack.setOnClickListener(this);

        mTvTitle = findViewById(R.id.tv_toptitle_text_title);
        mTvTitle.setText(getString(R.string.signature));
        mTvTitle.setOnClickListener(this);

        mTvSave = findViewById(R.id.tv_toptitle_text_right);
        mTvSave.setText(getString(R.string.save));
        mTvSave.setOnClickListener(this);

        mTvAdd = findViewById(R.id.layout_signatureact_add);
        mTvAdd.setOnClickListener(this);

        mRvSign = findViewById(R.id.rv_signatureact_List);
        initRecyclerView(mRvSign);

    }

    private void initRecyclerView(RecyclerView recyclerView) {
        // Horizontal, not reversed; every item gets only a right offset, so thumbnails are spaced
        // by mMarginRight with one trailing gap after the last.
        mRvSign.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvSign.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = mMarginRight;
            }
        });
        // Thumbnails are 70 dp square, converted to pixels; this activity receives the adapter's
        // click and long-click callbacks.
        mSignImgAdapter = new SignImgAdapter(Utils.dip2px(70), Utils.dip2px(70), this);
        mRvSign.setAdapter(mSignImgAdapter);
    }

    private void initZoomLayout(ZoomLayout zoomLayout) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
        // outHeight without allocating the full bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mImgPath, options);
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;

        // Posting defers the sizing until after layout, when the container's own width and height
        // are known rather than zero.
        zoomLayout.post(new Runnable() {
            @Override
            public void run() {
                int containerWidth = zoomLayout.getWidth();
                int containerHeight = zoomLayout.getHeight();
                int tarW, tarH;
                float imgRatio = imgWidth * 1.0f / imgHeight;
                float containerRatio = containerWidth * 1.0f / containerHeight;
                // Fits the image inside the container and keeps its ratio: an image 3000x4000
                // (ratio 0.75) in a 1080x1500 container (ratio 0.72) is relatively wider, so width
                // becomes 1080 and height 1080/0.75 = 1440; a lower image ratio fills the height
                // instead.
                if (imgRatio > containerRatio) {
                    tarW = containerWidth;
                    tarH = (int) (tarW / imgRatio);
                } else {
                    tarH = containerHeight;
                    tarW = (int) (tarH * imgRatio);
                }

                RelativeLayout.LayoutParams tarLayoutParams;
                ViewGroup.LayoutParams params = zoomLayout.getLayoutParams();
                // Existing params are cast to RelativeLayout params, which holds only while the
                // container's parent is a RelativeLayout; CENTER_IN_PARENT keeps the fitted box
                // centred.
                if (params == null) {
                    tarLayoutParams = new RelativeLayout.LayoutParams(tarW, tarH);
                } else {
                    params.width = tarW;
                    params.height = tarH;
                    tarLayoutParams = (RelativeLayout.LayoutParams) params;
                }
                tarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                zoomLayout.setLayoutParams(tarLayoutParams);
            }
        });

        // Zoom and pan gestures pass through only while no sticker is selected, so moving or
        // resizing a signature does not also move the page.
        zoomLayout.setCanOperateThinker(new ZoomLayout.CanOperateThinker() {
            @Override
            public boolean canOperate() {
                return mStickerView.getCurrentSticker() == null;
            }
        });

        // The three zoom callbacks only log focus point and scale.
        zoomLayout.setListner(new ZoomLayout.ZoomViewListener() {
            @Override
            public void onZoomStarted(float focusX, float focusY, float curScale) {
                LogUtils.e("kkmin", "onZoomStarted  zoom:" + focusX + "   zoomx:" + focusY + "   zoomy:" + curScale);
            }

            @Override
            public void onZooming(float focusX, float focusY, float curScale) {
                LogUtils.e("kkmin", "onZooming   zoom:" + focusX + "   zoomx:" + focusY + "   zoomy:" + curScale);
            }

            @Override
            public void onZoomEnded(float focusX, float focusY, float curScale) {
                LogUtils.e("kkmin", "onZoomStarted  zoom:" + focusX + "   zoomx:" + focusY + "   zoomy:" + curScale);
            }
        });
    }

    private void initImg(ImageView imgSrc) {

        // The update date is part of the cache key and the memory cache is skipped, so a page
        // edited at the same path is reloaded instead of showing a stale copy.
        RequestOptions options = new RequestOptions()
                .signature(new ObjectKey(mImgDaoEntity.getUpdateDate()))
                .fitCenter()
                .skipMemoryCache(true);
        Glide.with(this).load(mImgPath).apply(options).into(imgSrc);

    }

    private void initStickerView(StickerView stickerView) {
        // Each selected sticker gets a delete icon and a resize icon, placed by the position codes
        // passed to BitmapStickerIcon and bound to their event handlers.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        Bitmap deleteBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sign_delete);
        BitmapDrawable deleteDraw = new BitmapDrawable(getResources(), deleteBitmap);
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(deleteDraw, 1);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        Bitmap scaleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sign_size);
        BitmapDrawable scaleDraw = new BitmapDrawable(getResources(), scaleBitmap);
        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(scaleDraw, 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume, not only at creation, so a signature saved by
        // SignatureBoardActivity appears when the user comes back here.
        mSignList = SharedPreferencesHelper.getInstance().getLocalSignEntityList("SignList");
        mSignImgAdapter.setSignList(mSignList);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the popup while its anchor window still exists, then lets it release its own
        // resources.
        if (mAddSignWindow != null) {
            mAddSignWindow.dismiss();
            mAddSignWindow.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.tv_toptitle_text_right) {
            //保存
            save();

        } else if (resId == R.id.iv_toptitle_text_back) {
            //关闭
            finish();

        } else if (resId == R.id.layout_signatureact_add) {

            // The factory builds and shows the popup with three labelled choices over mViewMain;
            // later taps reshow the same instance centred on that view.
            if (mAddSignWindow == null) {
                mAddSignWindow = MidItemPopuWindow.showAtLocation(this, getString(R.string.share), new String[]{getString(R.string.scanWritePicAblum), getString(R.string.scanWritePicCamera), getString(R.string.handWrite)}, mViewMain, new MidItemPopuWindow.OperateBack() {

                    @Override
                    public void itemClick(MidItemPopuWindow popuWindow, String item) {
                        popuWindow.dismiss();
                        // Choices are identified by comparing the clicked label with the same
                        // string resources used to build the menu, so labels and checks must stay
                        // in step.
                        if (getString(R.string.handWrite).equals(item)) {
                            SignatureBoardActivity.launch(SignatureActivityZoom.this);
                        } else if (getString(R.string.scanWritePicCamera).equals(item)) {

                        } else if (getString(R.string.scanWritePicAblum).equals(item)) {

                        }
                    }

                    @Override
                    public void dismiss(MidItemPopuWindow popuWindow) {

                    }
                });
            } else {
                mAddSignWindow.showAtLocation(mViewMain, Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    public void clickSign(LocalSignEntity signEntity) {

    }

    @Override
    public boolean longClick(LocalSignEntity signEntity) {
        return true;
    }

    private void save() {

    }
}
