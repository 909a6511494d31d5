/*
 * Shows a cropped scan page and lets the user choose a filter from a horizontal list of small
 * previews, rotate the page, run OCR on it and confirm the edit. The host activity supplies the
 * ImgDaoEntity through ImgDataOperater. initData and fillData load the crop and build one preview
 * per filter on a small thread pool, while FliterTask filters a copy of mSrcBitmap into
 * mShowBitmap for display. Rotation turns both bitmaps and adds up degrees in mRotationValue.
 * finishFliter writes filter and rotation into the entity, queues the service tasks, saves the
 * file and database row on a background thread, then hands control back to the host. Bitmap work
 * on other threads and the teardown in onDestroy take the ImgFliterFragment.class lock, so they do
 * not touch the same bitmaps at the same time.
 */
package com.teltedor.gkscan.ui.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.FliterHelper;
import com.teltedor.gkscan.helper.JigsawHelper;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.TypeHolder;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.netNew.youtu.ErrController;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.activity.ImgOperateActivity;
import com.teltedor.gkscan.ui.activity.OcrCardResultActivity;
import com.teltedor.gkscan.ui.activity.OcrResultActivity;
import com.teltedor.gkscan.ui.adapter.FliterAdapter;
import com.teltedor.gkscan.ui.fragment.baseFragment.BaseFragment;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.MenuAlphaLinearLayout;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.ui.view.OCRCardPopuWindow;
import com.teltedor.gkscan.ui.view.OCRPopuWindow;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.ui.view.TopTitleView;
import com.teltedor.gkscan.ui.view.VipLimitDialog;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.LoginDialogUtils;
import com.teltedor.gkscan.utils.TaskVipShowControlUtil;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentLinearLayoutManager;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 图片操作 滤镜
 */
public class ImgFliterFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ImgFliterFragment";
    public static final String ImgFliterFragmentTag = "ImgFliterFragment";

    /**
     * Set only by gotoServerOcr when the server returns at least one word entry, and cleared in
     * onDestroy.
     */
    private GeneralResult mOCREntity;
    /**
     * Unfiltered base that every filter is applied to; resetSrcBitmap loads it from the result
     * file at up to 1300px, fillData loads it from the thumb crop, and rotateCurrent replaces it
     * with a rotated copy.
     */
    private Bitmap mSrcBitmap;
    /**
     * Filtered bitmap currently shown in mIvResult; FliterTask.onPostExecute and rotateCurrent
     * write it, and finishFliter saves it over the thumb-crop file.
     */
    private Bitmap mShowBitmap;
    private ImageView mIvResult;
    private RecyclerView mFliterRecycler;
    private FliterAdapter mFliterAdapter;
    private ArrayList<FliterAdapter.FliterEntity> mFliterList;
    /**
     * Filter mode passed to FliterHelper; resetData puts it back to -1 and the FliterTask
     * constructor overwrites it as soon as a task is created, before the task runs.
     */
    private int mFliterMode = -1;
    /**
     * Degrees rotated in this session: +90 per right tap and -90 per left tap, so right, right,
     * left gives 90. finishFliter adds it to the entity's stored rotation; hiding the fragment and
     * resetData set it back to 0.
     */
    private int mRotationValue = 0;
    private MenuAlphaLinearLayout mLayoutBottomMenu;
    private OperateItemView mBtnOcr;
    private GKImageView mIvGuideImg;
    /**
     * Two threads when the device reports more than 2 processors, otherwise one; created once in
     * initView and shut down in onDestroy.
     */
    private ExecutorService mFixedThreadPool =null;
    /**
     * Thumbnail of at most 100x100 that each FliterCallable copies and filters into a preview.
     */
    private Bitmap mRawThumb;
    /**
     * Carries rotation results back to the UI; onDestroy sets it to null so a rotation that ends
     * later skips its UI update.
     */
    private Handler mHandler = new Handler();
    /**
     * Host activity callback, assigned in onAttach(Context) only when the host implements
     * ImgDataOperater; initData and the back button depend on it.
     */
    private ImgDataOperater mImgDataOperater;
    private String mImgTitle;
    private ImgDaoEntity mImgDaoEntity;
    private OCRPopuWindow mOCRPopuWindow;
    private View mMainLayout;
    private TopTitleView mTopTitleView;
    /**
     * Set by finishFliter; once true, rotateCurrent and the OCR menu do nothing until the fragment
     * is shown again.
     */
    private boolean isFinishClick;//是否能点击
    /**
     * Holds the preview thumbnails so they can be destroyed when the fragment is hidden or
     * destroyed.
     */
    private Set<Bitmap> mBitmapSet;
    private int mOcrStates=0;//0未识别；1识别；2无内容
    private MidItemPopuWindow mPopupWindow;
    private VipLimitDialog mVipOcrTimeLimitDialog;
    /**
     * True once updateDataImg has run for a finished crop; the OCR button ignores taps while it is
     * false.
     */
    private boolean isFinish;
    private OCRCardPopuWindow mOCRCardPopuWindow;
    private MidItemPopuWindow mMoreYoutuPopupWindow;

    @Override
    public int layoutId() {
        return R.layout.frag_img_fliter;
    }


    @Override
    public void initView() {
        super.initView();
        mMainLayout = findViewByID(R.id.layout_imgfliterfrag_main);
        mBitmapSet = new HashSet<>();
        mIvResult = findViewByID(R.id.iv_imgfliterfrag_result);
        mFliterRecycler = findViewByID(R.id.recyclerView_imgfliterfrag_fliter);
        // Must come after mFliterRecycler is found above; it also creates mFliterList and
        // mFliterAdapter, which fillData fills later.
        initFliters();
        mLayoutBottomMenu = findViewByID(R.id.layout_imgfliterfrag_bottom_menu);
        getViewWithAddClickListener(R.id.layout_imgfliterfrag_bottom_menu_rotate_right);
        getViewWithAddClickListener(R.id.layout_imgfliterfrag_bottom_menu_rotate_left);
        mBtnOcr = (OperateItemView) getViewWithAddClickListener(R.id.layout_imgfliterfrag_bottom_menu_orc);
        getViewWithAddClickListener(R.id.layout_imgfliterfrag_bottom_menu_ok);
        mIvGuideImg = findViewByID(R.id.iv_imgfliterfrag_guide);
        // Only created when absent, so calling initView again keeps the same pool.
        if (mFixedThreadPool ==null)
            mFixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() > 2 ? 2 : 1);
        // Runs on the first layout pass. The guide image is shown only while the "First_Fliter"
        // preference is true, and that preference is then set to false, so the guide appears once
        // per install.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if ((Boolean) SharedPreferencesHelper.getInstance().get("First_Fliter", true)) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvGuideImg.getLayoutParams();
                    if (null == layoutParams) {
                        // Fallback size of 108x51 dp when the guide view has no layout params yet.
                        layoutParams = new RelativeLayout.LayoutParams(Utils.dip2px(108), Utils.dip2px(51));
                    }
                    // Tablets place the guide 243 dp from the right edge, phones 81 dp.
                    if (DeviceUtils.isTabletDevice(getActivity())) {
                        layoutParams.rightMargin = Utils.dip2px(243);
                    } else {
                        layoutParams.rightMargin = Utils.dip2px(81);
                    }
                    mIvGuideImg.setLayoutParams(layoutParams);
                    mIvGuideImg.setVisibility(View.VISIBLE);
                    //呼吸灯
                    ViewAnimationUtils.breathingLight(mIvGuideImg, 1.0f, 0.8f);
                    SharedPreferencesHelper.getInstance().put("First_Fliter", false);
                }
                // The listener removes itself only on API 16 and up; on older versions it keeps
                // running, but the preference check stops the guide from showing again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        mTopTitleView=findViewByID(R.id.layout_imgfliterfrag_toptitle);
        mTopTitleView.setTopBtnClick(new TopTitleView.TopBtnClick() {
            @Override
            public void leftClick(View view) {//返回

                        // Back button: the host finishes with this fragment's tag, and nothing is
                        // saved.
                        mImgDataOperater.finishAct(ImgFliterFragmentTag);

            }

            @Override
            public void rightClick(View view, TopTitleView.RightBtnHolder holder) {

            }

            @Override
            public void titleClick(View view) {

            }
        }).setRenameBack(new TopTitleView.RenameBack() {
            @Override
            public void rename(String content) {
                // The typed title is only kept here; finishFliter copies it into the entity. An
                // empty title brings the hint text back.
                mImgTitle = content;
                if (TextUtils.isEmpty(content)) {
                    mTopTitleView.setHintTitle(getString(R.string.plzInputTitle));
                } else {
                    mTopTitleView.setEditTitle(content);
                }
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // Needs mImgDataOperater from onAttach; without a host that implements it, this line
        // throws.
        mImgDaoEntity=mImgDataOperater.getImgDaoEntity();
        LogUtils.e("mImgDaoEntityOCR","mImgDaoEntity 0 :"+mImgDaoEntity.getOcrStates()+"   "+mImgDaoEntity.hashCode());

        // When the crop is finished, the source is rebuilt and the current filter is applied now;
        // otherwise the OCR button shows loading until updateDataImg is called.
        if (mImgDaoEntity.isCropFinish){
            updateDataImg();
        }else{
            mBtnOcr.showLoading();
        }
        // A stored name goes into the editable title; with no name, the empty-name hint is shown
        // instead.
        if (!TextUtils.isEmpty(mImgDaoEntity.getName())) {
            mTopTitleView.setEditTitle(mImgDaoEntity.getName());
        } else {
            mTopTitleView.setHintTitle(getString(R.string.img_emptyName));
        }
        fillData();

    }

    //初始化图片
    public void fillData() {

        try {

            // Returns with no change when the thumb-crop file is missing, so previews from before
            // stay in mFliterList.
            File imgFile = new File(mImgDaoEntity.getThumbCropPath());
            if (!imgFile.exists())
                return;

            mSrcBitmap = BitmapFactory.decodeFile(mImgDaoEntity.getThumbCropPath());
            // The unfiltered crop is shown at once, before any preview is built.
            mIvResult.setImageBitmap(mSrcBitmap);
            hideLoading();
            // Compressor shrinks the crop to at most 100x100 as a quality-60 JPEG in the temp
            // directory; this is the input for the previews.
            Bitmap srcBitmap = new Compressor(getActivity()).setMaxWidth(100).setMaxHeight(100).setQuality(60)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(CompressorUtils.CompressorTempDir).compressToBitmap(imgFile);
            mBitmapSet.add(srcBitmap);
            if (srcBitmap == null || srcBitmap.isRecycled())
                return;

            mRawThumb = srcBitmap;

            try {
                // Each preview is submitted to the pool and waited on with get() before the next
                // is submitted, so previews are made one at a time and keep FliterHelper's order.
                mFliterList.clear();
                List<FliterHelper.FliterEntity> helperList = FliterHelper.getInstance().getFliterList();
                for (int i = 0; i < helperList.size(); i++) {
                    FliterHelper.FliterEntity fliterEntityHelper = helperList.get(i);
                    Future<Bitmap> submit = mFixedThreadPool.submit(new FliterCallable(mRawThumb, fliterEntityHelper.fliterMode));
                    mFliterList.add(new FliterAdapter.FliterEntity(
                            fliterEntityHelper.fliterName,
                            submit.get(),
                            fliterEntityHelper.fliterMode
                    ));
                }
            } catch (InterruptedException e) {
                // An interrupted or failed preview ends the loop; the adapter still receives the
                // previews built so far.
                Log.d(TAG, "InterruptedException msg=" + e.getMessage());
            } catch (ExecutionException e) {
                Log.d(TAG, "ExecutionException msg=" + e.getMessage());
            }
            mFliterAdapter.setFliterList(mFliterList);
            // Highlights the filter stored on the entity, so a page being edited opens with its
            // saved choice.
            if (mImgDaoEntity!=null)
            mFliterAdapter.setSelectFliter(mImgDaoEntity.getFliter());
           hideLoading();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImgDataOperater) {
            mImgDataOperater = (ImgDataOperater) context;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            synchronized (ImgFliterFragment.class) {
                for (Bitmap bitmap : mBitmapSet) {
                    BitmapUtils.destroyBitmap(bitmap);
                }
            }
            mBitmapSet.clear();
            mRotationValue = 0;
        } else {//显示
            fillData();
            isFinishClick=false;

        }
    }

    //初始化滤镜按钮列表显示
    private void initFliters() {
        // Sets up a horizontal list with 10px padding on each side of every item.
        mFliterList = new ArrayList<>();
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFliterRecycler.setLayoutManager(layoutManager);
        mFliterRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = 10;
                outRect.right = 10;
            }
        });
        mFliterAdapter = new FliterAdapter(getActivity(), mFliterRecycler);
        // Tapping the filter that is already active does nothing. Any other filter starts a
        // FliterTask with the loading dialog, and that task records the new mode right away.
        mFliterAdapter.setFliterSelectListener(new FliterAdapter.FliterSelectListener() {
            @Override
            public void selectFliter(int fliterMode) {
                if (fliterMode == mFliterMode)
                    return;
                new FliterTask(fliterMode, true).execute();

            }
        });
        mFliterRecycler.setAdapter(mFliterAdapter);

    }

    //初始化点击事件
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_imgfliterfrag_bottom_menu_rotate_right:
                // mRotationValue changes before the rotation runs, so a confirm made during the
                // rotation still saves the new angle.
                mRotationValue += 90;
                rotateCurrent(90);
                break;
            case R.id.layout_imgfliterfrag_bottom_menu_rotate_left:
                mRotationValue -= 90;
                rotateCurrent(-90);
                break;
            case R.id.layout_imgfliterfrag_bottom_menu_orc://识别图中的文字
                // OCR is ignored until the crop is ready (isFinish) and, inside the shared lock,
                // once the confirm has been tapped.
                if (!isFinish)
                    return;
                TaskVipShowControlUtil.isShowvip();
                synchronized (ImgFliterFragment.class) {
                    if (isFinishClick)
                        return;
                    else {
                        String[] strings;
                        // "ocrPage" is always offered; "showOCRResult" is added only when the
                        // entity's OCR state is 1.
                        if (mImgDaoEntity.getOcrStates()==1){//已经有识别结果
                            strings = new String[]{
                                    getString(R.string.ocrPage), getString(R.string.showOCRResult)
                            };
                        }else{
                            strings = new String[]{
                                    getString(R.string.ocrPage),
                            };
                        }


                        mPopupWindow = MidItemPopuWindow.showAtLocation(getActivity(), getString(R.string.ocr), strings, mMainLayout, new MidItemPopuWindow.OperateBack() {
                            @Override
                            public void itemClick(MidItemPopuWindow midItemPopuWindow, String content) {
                                // Show result: state 2 gives a no-content toast; entities with
                                // card items open the card result screen, all others open the text
                                // result screen.
                                if (getString(R.string.showOCRResult).equals(content)){

                                    if (mImgDaoEntity.getOcrStates()==2){
                                        ToastUtils.showNormal(getString(R.string.ocrNoContent));
                                    } else {
                                        if (mImgDaoEntity.getCardItemList()!=null&&mImgDaoEntity.getCardItemList().size()>0){
                                            OcrCardResultActivity.startOcrCardResultActivity(getActivity(), mImgDaoEntity);
                                        }else{
                                            OcrResultActivity.startOcrResultActivity(getActivity(),mImgDaoEntity);

                                        }

                                    }
                                }
                                else if (getString(R.string.ocrPage).equals(content)) {

                                    // Each recognition choice goes through the quota and login
                                    // check; true asks for the multi-type menu, false for the
                                    // plain page OCR.
                                    checkOcrLimit(false);
                                }else if (getString(R.string.businessIdentification).equals(content)) {
                                    checkOcrLimit(true);
                                }

                                midItemPopuWindow.dismiss();
                            }

                            @Override
                            public void dismiss(MidItemPopuWindow midItemPopuWindow) {

                                    }
                        });


                    }
                }
                break;
            case R.id.layout_imgfliterfrag_bottom_menu_ok:
                finishFliter();
                break;
        }

    }

    /**
     * Turns the menu off and shows loading, then rotates on the pool under the shared lock, so the
     * turn cannot interleave with FliterTask copying mSrcBitmap. Both bitmaps are turned so the
     * next filter stays aligned, and the result is posted back to re-enable the menu and update
     * the view. After a confirm, or once mHandler is null, the UI update is skipped.
     */
    public void rotateCurrent(final int rotate) {
        if (mLayoutBottomMenu != null)
            mLayoutBottomMenu.setTouchable(false);
        showLoading(1000, getString(R.string.loading));
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ImgFliterFragment.class) {
                    if (isFinishClick){
                        return;
                    }
                    mShowBitmap = BitmapRotateUtils.adjustBitmapRotation(mShowBitmap, rotate);
                    mSrcBitmap = BitmapRotateUtils.adjustBitmapRotation(mSrcBitmap, rotate);
                    Handler handler = mHandler;
                    if (handler == null)
                        return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mLayoutBottomMenu != null)
                                mLayoutBottomMenu.setTouchable(true);
                            mIvResult.setImageBitmap(mShowBitmap);
                            hideLoading();
                        }
                    });
                }
            }
        });


    }
    /**
     * Runs under the shared lock. It blocks more rotation and OCR, turns the menu off, marks the
     * entity not finished and applies a pending title before the entity is saved.
     */
    private void finishFliter() {
        synchronized (ImgFliterFragment.class) {

            isFinishClick=true;
            //可能重新旋转、滤镜等
            mLayoutBottomMenu.setTouchable(false);
            mImgDaoEntity.setIsFinished(false);
            showLoading(1000, getString(R.string.loading));
            if (mImgTitle != null)
                mImgDaoEntity.setName(mImgTitle);
            // When editing, an existing sign image file is deleted and its path cleared. A new
            // page instead gets its entity from the service manager, created under the current
            // parent.
            if (mImgDataOperater.isEdit()) {//已有实体保存 处于编辑状态 不能重新设置
                if (FileUtils.exists(mImgDaoEntity.getSignImgPath())) {
                    //做了图片编辑 再次编辑将原图删除并且清空地址
                    FileUtils.deleteFile(mImgDaoEntity.getSignImgPath());
                    mImgDaoEntity.setSignImgPath("");
                }
            } else {//不是编辑状态 直接创建实体
                //创建项目子关系和储存地址信息 生成图片实体
                mImgDaoEntity=GKServiceOperateManager.getInstance().createSaveEntity(GKServiceOperateManager.getInstance().getParentInfo(),mImgDaoEntity);
            }
            mImgDaoEntity.setFliter(mFliterMode);
            // Session rotation is added to the stored value; stored 90 with one left tap (-90)
            // saves 0.
            mImgDaoEntity.setRotation(mRotationValue + mImgDaoEntity.getRotation());
            // Queues the filter, rotation and save tasks in that order for the entity as it stands
            // now.
            GKServiceOperateManager.getInstance().putTaskList(false, new GKServiceOperateManager.TaskListBuilder()
                    .add(TaskName.Fliter, mImgDaoEntity)//修改滤镜业务
                    .add(TaskName.Rotate, mImgDaoEntity)//修改旋转业务
                    .add(TaskName.Save, mImgDaoEntity)
                    .bulider()
            );
            // Writes the displayed bitmap over the thumb-crop file at quality 77. mShowBitmap is
            // released on the main thread after the result view drops it, so it is never drawn recycled.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(mImgDaoEntity.getThumbCropPath())) {
                        FileUtils.saveImgBitmapToPath(mShowBitmap, mImgDaoEntity.getThumbCropPath(), 77);
                    }
                    // Sets the update time after the file write and before the database update, so
                    // the stored row holds it.
                    mImgDaoEntity.setUpdateDate(new Long(System.currentTimeMillis()));//更新时间
                    final Bitmap savedBitmap = mShowBitmap;
                    mIvResult.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mIvResult != null)
                                mIvResult.setImageBitmap(null);
                            BitmapUtils.destroyBitmap(savedBitmap);
                        }
                    });
                    DaoDataOperateHelper.getInstance().updateImg(mImgDaoEntity);//更新图片内容

                    // Returns to the project with the entity's parent id, or -1 when it has none.
                    if (mImgDataOperater != null)
                        mImgDataOperater.finishToProj(mImgDaoEntity.getParentProjId() == null ? -1L : mImgDaoEntity.getParentProjId());
                    hideLoading();
                }
            }).start();

        }

    }



    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof ImgOperateActivity) {
            ((ImgOperateActivity) getActivity()).setOnActTouchListener(new ImgOperateActivity.OnActTouchListener() {
                @Override
                public void touch(MotionEvent ev) {
                    mTopTitleView.checkTouch(ev);
                }
            });
        }


        super.onAttach(activity);
    }

//设置监听事件
    private View getViewWithAddClickListener(int id) {
        View view = findViewByID(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // The handler is cleared first, so queued rotation posts are dropped and later ones skip
        // the UI update.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }


        ViewNullUtils.nullView(mMainLayout);

        BitmapUtils.destroyBitmap(mShowBitmap);
        BitmapUtils.destroyBitmap(mSrcBitmap);
        if (mBitmapSet != null && mBitmapSet.size() > 0) {
            for (Bitmap bitmap : mBitmapSet) {
                BitmapUtils.destroyBitmap(bitmap);
            }
            mBitmapSet.clear();

        }


        if (mTopTitleView != null) {
            mTopTitleView.setTopBtnClick(null);
            ViewNullUtils.nullView(mTopTitleView);
        }


        if (mMoreYoutuPopupWindow!=null){
            mMoreYoutuPopupWindow.dismiss();
            mMoreYoutuPopupWindow.onDestroy();
            mMoreYoutuPopupWindow=null;
        }
        if (mOCRCardPopuWindow!=null){
            mOCRCardPopuWindow.dismiss();
            mOCRCardPopuWindow=null;
        }
        if (mOCRPopuWindow != null) {
            mOCRPopuWindow.dismiss();
            mOCRPopuWindow.onDestroy();
            mOCRPopuWindow = null;
        }


        ViewNullUtils.nullView(mLayoutBottomMenu);
        if (mBtnOcr!=null){
            ViewNullUtils.nullView(mBtnOcr);
        }
        ViewNullUtils.nullView(mIvGuideImg);

        if (mIvResult != null) {
            mIvResult.setImageBitmap(null);
            ViewNullUtils.nullView(mIvResult);
        }

        // shutdownNow interrupts preview or rotation jobs that are still running and drops queued
        // ones.
        if (mFixedThreadPool != null) {
            mFixedThreadPool.shutdownNow();
            mFixedThreadPool = null;
        }
        // Takes the shared lock, so it waits for a running filter or rotation job before releasing
        // the view's bitmap and the thumbnail.
        synchronized (ImgFliterFragment.class) {
            BitmapUtils.destroyBitmapFromView(mIvResult);
            BitmapUtils.destroyBitmap(mRawThumb);
        }

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow.onDestroy();
            mPopupWindow = null;
        }
        if (mFliterRecycler != null) {
            mFliterRecycler.addItemDecoration(null);
            mFliterRecycler.addOnScrollListener(null);
            mFliterRecycler = null;
        }
        if (mFliterAdapter != null) {
            mFliterAdapter.onDestroy();
            mFliterAdapter.setFliterSelectListener(null);
            mFliterAdapter = null;
        }
        mImgDataOperater=null;
        mImgTitle=null;
        mOCREntity=null;

        if (mVipOcrTimeLimitDialog!=null){
            mVipOcrTimeLimitDialog.onDestroy();
            mVipOcrTimeLimitDialog=null;
        }
        super.onDestroy();
    }
    //设置按钮的初始状态
    public void resetData() {
        mFliterMode = -1;
        mRotationValue = 0;
        mOcrStates=0;
        //扫描成功才使OCR可用
        mBtnOcr.setAlpha(0.3f);
        mBtnOcr.showLoading();
        isFinish=false;

    }
    //更新显示的内容
    public void updateDataImg() {
        isFinish=true;
        if (mBtnOcr!=null){
            mBtnOcr.setAlpha(1.0f);
            mBtnOcr.loadFinish();
        }
        resetSrcBitmap();
        new FliterTask(mFliterMode, false).execute();

    }

    //重新设置图片
    private void resetSrcBitmap() {
        // Under the shared lock, the old source is released first so two full-size copies are
        // never held at once.
        synchronized (ImgFliterFragment.class) {
            BitmapUtils.destroyBitmap(mSrcBitmap);
            if (mImgDaoEntity==null)
                return;
            // A result file is loaded as a JPEG of at most 1300x1300 at quality 70; if compression
            // fails it is decoded at full size. With no result file, the thumb crop is decoded.
            if (FileUtils.exists(mImgDaoEntity.getResultPath())) {
                try {
                    if (getActivity()!=null){
                        mSrcBitmap=  new Compressor(getActivity())
                                .setMaxWidth(1300).setMaxHeight(1300).setQuality(70)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(CompressorUtils.CompressorTempDir).compressToBitmap(new File(mImgDaoEntity.getResultPath()));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    mSrcBitmap = BitmapFactory.decodeFile(mImgDaoEntity.getResultPath());
                }

                } else {

                    mSrcBitmap = BitmapFactory.decodeFile(mImgDaoEntity.getThumbCropPath());
                }



            // The session rotation is applied again so the reloaded source matches the screen;
            // with mRotationValue 180 the new source is turned 180 degrees.
            if (mRotationValue != 0) {
                mSrcBitmap = BitmapRotateUtils.adjustBitmapRotation(mSrcBitmap, mRotationValue);
            }
        }

    }

    /**
     * Returns a mutable copy. With a null config the source's config is used, and if that is also
     * null, getDefaultConfig decides. On OutOfMemoryError it logs, asks for GC and returns null.
     */
    public Bitmap copyBitmap(Bitmap src, Bitmap.Config config) {
        Bitmap result = null;
        if (src != null) {
            try {
                if (config == null) config = src.getConfig();
                result = src.copy((config == null) ? getDefaultConfig() : config, true);
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "copyBitmap", e);
                System.gc();
            }
        }
        return result;
    }

    /**
     * Chooses ARGB_8888 only when both free system memory and the app's maximum heap are at least
     * 48 MiB. Otherwise it chooses RGB_565, which uses half the bytes per pixel; a device with 200
     * MB free but a 32 MB heap gets RGB_565.
     */
    public Bitmap.Config getDefaultConfig() {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        long heapSize = Runtime.getRuntime().maxMemory();
        boolean isOverHeap16M = (mi.availMem >= 50331648);// 48M
        boolean isAndroid4 = (heapSize >= 50331648);
        if (isOverHeap16M && isAndroid4) {
            return Bitmap.Config.ARGB_8888;
        }

        return Bitmap.Config.RGB_565;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    //滤镜的异步任务
    class FliterTask extends AsyncTask<Void, Void, Bitmap> {
        boolean showLoading;

        public FliterTask(int fliterMode, boolean isShowLoading) {
            mFliterMode = fliterMode;
            showLoading = isShowLoading;
        }

        @Override
        protected void onPreExecute() {
            if (showLoading) {
                showLoading(1000, getString(R.string.loading));
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Under the shared lock, the filter runs on a mutable copy, so mSrcBitmap stays
            // unfiltered for the next choice. A missing or recycled source gives null, which
            // leaves the view empty.
            synchronized (ImgFliterFragment.class) {
                System.gc();
                if (mSrcBitmap == null || mSrcBitmap.isRecycled())
                    return null;

                Bitmap tmpBitmap = mSrcBitmap.copy(mSrcBitmap.getConfig(), true);
                return FliterHelper.getInstance().doBitmapFliter(tmpBitmap, mFliterMode);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Hides loading and both shows and stores the result under the shared lock, so
            // rotateCurrent sees the new mShowBitmap.
            synchronized (ImgFliterFragment.class) {
                hideLoading();
                if (mIvResult != null) {
                    mIvResult.setImageBitmap(bitmap);

                }
                mShowBitmap = bitmap;

            }

        }
    }



    /**
     * Builds one filter preview. It copies the thumbnail so every filter starts from unfiltered
     * pixels, and records the result in mBitmapSet for later release. A failed copy gives a null
     * preview.
     */
    private class FliterCallable implements Callable<Bitmap> {
        private Bitmap src;
        private int mode;

        public FliterCallable(Bitmap src, int mode) {
            this.src = src;
            this.mode = mode;
        }

        @Override
        public Bitmap call() throws Exception {
            Bitmap copyBitmap = copyBitmap(src, null);
            Bitmap dstBitmap = null;
            if (copyBitmap != null) {
                dstBitmap = FliterHelper.getInstance().doBitmapFliter(copyBitmap, mode);
            }
            mBitmapSet.add(dstBitmap);
            return dstBitmap;
        }
    }

    /**
     * With no user info, the user goes to login. Otherwise canOcr decides: 0 shows the VIP limit
     * dialog (made once, then reused), -1 goes to login, and any other value starts the requested
     * OCR path.
     */
    private void checkOcrLimit(final boolean isMoreYoutu) {
        if (UserInfoController.getInstance().getAvailableUserInfo() != null && !UserInfoController.getInstance().getAvailableUserInfo().isEmpty()) {
           int ocrTimes= UserInfoController.getInstance().canOcr();
            if (ocrTimes==0){
                if (mVipOcrTimeLimitDialog==null)
                mVipOcrTimeLimitDialog = new VipLimitDialog(getActivity(), getString(R.string.vip_limit_ocr_title1), getString(R.string.vip_limit_ocr_title2));
                mVipOcrTimeLimitDialog.show();


            }else if (ocrTimes==-1){
                LoginDialogUtils.toLogin(getActivity());
            }else{
                if (isMoreYoutu){
                    showMoreYoutu();
                }else {
                    gotoServerOcr();
                }

            }

        } else {//未登录
            LoginDialogUtils.toLogin(getActivity());
        }
    }

    /**
     * The first call builds the menu from JigsawHelper's type titles and keeps it; later calls
     * show the same popup again, centred. A tap matches the title back to its index and starts OCR
     * with that type; if titles repeat, each match starts a call.
     */
    private void showMoreYoutu() {
        if (mMoreYoutuPopupWindow==null){
            String[] ocrItems;
            final List<TypeHolder> list = JigsawHelper.getTypeHolderList(true);
            ocrItems=new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ocrItems[i]=list.get(i).getTitle();
            }
            mMoreYoutuPopupWindow=MidItemPopuWindow.showAtLocation(getActivity(), getString(R.string.ocr), ocrItems, mMainLayout, new MidItemPopuWindow.OperateBack() {
                @Override
                public void itemClick(MidItemPopuWindow midItemPopuWindow, String content) {
                    midItemPopuWindow.dismiss();
                    for (int i = 0; i < ocrItems.length; i++) {
                        if (ocrItems[i].equals(content))
                            gotoYoutuOcr(list.get(i).getType());
                    }
                }

                @Override
                public void dismiss(MidItemPopuWindow midItemPopuWindow) {

                }
            } );

        }else{
            mMoreYoutuPopupWindow.showAtLocation(mMainLayout, Gravity.CENTER,0,0);
        }
    }

    /**
     * A card popup that is already open is dismissed, and a new one is made each time for the
     * entity's result file.
     */
    private void gotoYoutuOcr(int type) {
        if (this.mOCRCardPopuWindow != null) {
            mOCRCardPopuWindow.dismiss();

        }
        this.mOCRCardPopuWindow = OCRCardPopuWindow.showAtLocation(getActivity(), type, mImgDaoEntity.getResultPath(), mMainLayout, new OCRCardPopuWindow.OCRCardBack() {
            @Override
            public void result(final GeneralResult cardOcrResult) {

                // Results arrive off the UI thread and are posted to it. A null result gives the
                // default error toast; zero words give the no-content toast and set entity OCR
                // state 2.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOCRCardPopuWindow != null)
                            mOCRCardPopuWindow.dismiss();
                        if (cardOcrResult == null) {
                            ToastUtils.showNormal(ErrController.getInstance().getDefaultErr().getErrMessage());
                            return;
                        }else{
                            if (cardOcrResult.getWordsResultNumber() <= 0) {
                                ToastUtils.showNormal(getString(R.string.ocrNoContent));
                                mImgDaoEntity.setOcrStates(2);
                                 }

                        }


                    }
                });




            }

            @Override
            public void failed(String msg) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showNormal(ErrController.getInstance().getDefaultErr().getErrMessage());
                        if (mOCRCardPopuWindow != null)
                            mOCRCardPopuWindow.dismiss();
                    }
                });


            }


        });

    }


    /**
     * The popup is created once. Later calls show it again, point it at the current result path
     * and start recognition again.
     */
    private void gotoServerOcr() {
        if (mOCRPopuWindow == null) {
            mOCRPopuWindow = OCRPopuWindow.showAtLocation(getActivity(), mImgDaoEntity.getResultPath(), mMainLayout, new OCRPopuWindow.OCRBack() {
                @Override
                public void result(GeneralResult entity) {
                    if (mOCRPopuWindow != null) {
                        mOCRPopuWindow.dismiss();
                    }

                    // A null word list gives the default error toast and an empty list sets state
                    // 2. Otherwise each non-null entry's words are joined with a trailing newline
                    // ("A", "B" becomes "A\nB\n"), stored on the entity with state 1, and the
                    // result screen opens.
                    List<WordSimple> wordSimpleList = entity.getWordList();
                    if (wordSimpleList == null) {
                        ToastUtils.showNormal(ErrController.getInstance().getDefaultErr().getErrMessage());
                        return;
                    }
                    if (!(wordSimpleList.size() > 0)) {
                        ToastUtils.showNormal(getString(R.string.ocrNoContent));
                        mOcrStates=2;
                        mImgDaoEntity.setOcrStates(mOcrStates);
                    } else {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < wordSimpleList.size(); i++) {
                            if (wordSimpleList.get(i) == null) {
                                continue;
                            }
                            sb.append(wordSimpleList.get(i).getWords()).append("\n");

                        }
                        mOCREntity = entity;
                        mOcrStates=1;
                        mImgDaoEntity.setOcrEntityStr(sb.toString());
                        mImgDaoEntity.setOcrStates(mOcrStates);

                        OcrResultActivity.startOcrResultActivity(getActivity(),mImgDaoEntity);


                    }


                }

                @Override
                public void failed(String error) {
                    // Only a non-empty error message is shown as a toast.
                    if (!TextUtils.isEmpty(error))
                        ToastUtils.showNormal(error);
                }
            });

        } else {
            mOCRPopuWindow.showAtLocation(mMainLayout);
            mOCRPopuWindow.setImgpath(mImgDaoEntity.getResultPath());
            mOCRPopuWindow.ocr();


        }
    }
}
