/*
 * Shows a preview of card-layout pages built from the images held by MultImgHelper, and lets the
 * user toggle a text watermark, go back to multi-image editing, or finish. initData trims the
 * shared image list to the count the layout type needs and registers the activity as the helper's
 * completion listener. completePointCount then builds the ItemFillAdapter on the UI thread, and
 * onResume refills it. On finish, a background thread creates a project, clips every image on a
 * two-thread pool, renders each JigsawLayout to a bitmap and stores each bitmap as an image of the
 * project. It then opens the project screen. onDestroy releases the bitmaps, dialog and pool and
 * unregisters the listener.
 */
package com.teltedor.gkscan.ui.activity.jigsaw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuData;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.MultImgHelper;
import com.teltedor.gkscan.helper.TypeHolder;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.manager.GKActivityManager;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.ui.activity.CameraActivity;
import com.teltedor.gkscan.ui.activity.MultImgEditActivity;
import com.teltedor.gkscan.ui.activity.ProjectActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.ui.adapter.JigsawViewAdapter;
import com.teltedor.gkscan.ui.adapter.jigsawAdapter.ItemFillAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.ObservableScrollView;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.ui.view.dialog.EditSingleDialog;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.JigsawUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.utils.VipShowControl;
import com.teltedor.gkscan.view.IMGMoveSticker.JigsawLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 卡片拼版
 */

public class JigsawCardActivity extends BaseActivity implements View.OnClickListener,
        JigsawViewAdapter.WaterMarkListener, SelectDialog.BtnClickBack, MultImgHelper.CompletePointListener {

    /**
     * Extra keys written by launchCard and read back in initData; HIDE_LOADING is the state value
     * passed to showDialogWithState whenever the loading dialog is shown.
     */
    public static final String INTENT_DATA_TYPE = "type";
    public static final String INTENT_DATA_PARENTINFO = "parentInfo";
    public static final int HIDE_LOADING = 1000;
    public static final int ADAPTER_SETLIST = 1001;

    //页面信息
    private TopTitleBackView mViewTop;
    //滚动布局
    private ObservableScrollView mScrollView;
    //拼接布局容器
    private LinearLayout mItemContainer;
    //拼接结果信息
    public static int PAGE_WIDTH;   //px
    /**
     * Both are static and overwritten by every onCreate from dimension resources; the watermark
     * bitmap is generated at exactly this size so it covers one page.
     */
    public static int PAGE_HEIGHT;   //px
    //底部操作按钮
    private OperateItemView mOtvWaterMark;
    private OperateItemView mOtvEdit;
    private OperateItemView mOtvFinish;
    //adapter
    private ItemFillAdapter mItemFillAdapter;
    //bitmap列表
    private List<Bitmap> mBitmapList;
    //数据传递
    private ArrayList<ImgDaoEntity> mImgList;
    /**
     * Layout type: types 1 and 3 need two images, type 1 also switches the second argument of
     * getResultBitmap, and the type is stored as the flag of each created image.
     */
    private TypeHolder mTypeHolder;
    //添加水印bitmap
    private Bitmap mBitmapWaterMark;
    //添加水印dialog
    private EditSingleDialog mDialog;
    //父类
    private ParentInfo mParentInfo;
    //线程池
    private ExecutorService mExecutorService;

    /**
     * Created by createCardImgProj on the finish thread; createImg and toProjectActivity both read
     * its id and image list, so it must be set before either runs.
     */
    private ImgProjDaoEntity mImgProjDaoEntity;
    /**
     * Shown only for non-VIP users while cardIsOpenRecharge is on, the same condition that makes
     * the finish button open the VIP screen instead.
     */
    private GKImageView mOkVipTip;

    /**
     * Only the type and parent info travel in the intent; the images themselves are read from the
     * MultImgHelper singleton in initData.
     */
    public static void launchCard(BaseActivity activity, ParentInfo parentInfo, TypeHolder typeHolder){
        Intent intent = new Intent(activity, JigsawCardActivity.class);
        intent.putExtra(INTENT_DATA_TYPE, typeHolder);
        intent.putExtra(INTENT_DATA_PARENTINFO, parentInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_jigsawresult);
        setTopTitleViewHeight(new View[]{findViewById(R.id.view_jigsawresultAct_top)}, ContextCompat.getColor(this, R.color.titleColor));

        // getDimension returns pixels as a float, and the cast truncates it.
        PAGE_WIDTH = (int) getResources().getDimension(R.dimen.jigsaw_page_size_width);
        PAGE_HEIGHT = (int) getResources().getDimension(R.dimen.jigsaw_page_size_height);

        initView();
        initData();
        //初始化线程池
        mExecutorService= Executors.newFixedThreadPool(2);
    }

    /**
     * 初始化页面
     */
    private void initView(){
        mViewTop = (TopTitleBackView) findViewById(R.id.ttbv_jigsawresultAct_toptitle);
        mViewTop.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //预览
        mViewTop.setTitle(getString(R.string.preview));
        //滚动布局
        mScrollView = (ObservableScrollView) findViewById(R.id.sv_jigsawresultAct_scrollview);
        //得到父布局
        mItemContainer = (LinearLayout) findViewById(R.id.ll_jigsawresultAct_container);
        //添加水印
        mOtvWaterMark = (OperateItemView) findViewById(R.id.oiv_jigsawresultAct_watermark);
        mOtvWaterMark.setOnClickListener(this);
        //编辑页面
        mOtvEdit = (OperateItemView) findViewById(R.id.oiv_jigsawresultAct_edit);
        mOtvEdit.setOnClickListener(this);
        //完成
        mOtvFinish = (OperateItemView) findViewById(R.id.oiv_jigsawresultAct_ok);
        mOtvFinish.setOnClickListener(this);
        mOkVipTip = findViewById(R.id.jigsawresultAct_ok_vip);
        // onResume checks the same condition again, so a change in VIP status made on
        // GetOrRenewVipActivity shows up when the user returns.
        if( !UserInfoController.getInstance().isVip() && VipShowControl.cardIsOpenRecharge()){
            mOkVipTip.setVisibility(View.VISIBLE);
        }else {
            mOkVipTip.setVisibility(View.GONE);
        }

    }


    /**
     * 跳入到 项目页面
     */
    private  void toProjectActivity(){
        // Reads the project's child images back from the database after createImg has inserted
        // them, and hands them to the project screen.
        ArrayList<ImgDaoEntity> imgDaoEntities = DaoDataOperateHelper.getInstance().querryChildImg(mImgProjDaoEntity);
        BottomOperateMenuData bottomOperateMenuData = new BottomOperateMenuData(2, mImgProjDaoEntity, imgDaoEntities);
        ProjectActivity.startProjectActivity(JigsawCardActivity.this, mImgProjDaoEntity, false, bottomOperateMenuData);
    }
    /**
     * 初始化数据
     */
    private void initData(){
        Intent intent = getIntent();
        if(intent==null){
            return;
        }
        //获取所有传递数据
        mImgList = MultImgHelper.getInstance().theImgList();
        mTypeHolder = (TypeHolder) intent.getSerializableExtra(INTENT_DATA_TYPE);
        mParentInfo = (ParentInfo) intent.getSerializableExtra(INTENT_DATA_PARENTINFO);

        // Example: type 3 with four images gives needSize 2. The loop then removes index 3 and
        // then index 2, going from the end so the lower indices don't shift, and saveToSP persists
        // the trimmed list.
        int needSize = 1;
        //类型1和3需要两张图片
        if((1 == mTypeHolder.getType()) || (3 == mTypeHolder.getType())){
            needSize = 2;
        }
        // Too few images ends the activity before the listener is registered, so no adapter is
        // ever built.
        if((mImgList == null)||(mImgList.size() < needSize)){
            ToastUtils.showNormal(getString(R.string.invalid_img_try_again));
            finish();
            return;
        }else if(mImgList.size() > needSize){
            for(int i=mImgList.size()-1; i>=needSize; i--) {
                MultImgHelper.getInstance().removeImgEntity(i);
            }
            MultImgHelper.getInstance().saveToSP();
        }
        // From here on, completePointCount drives showing the loading dialog and creating the
        // adapter.
        MultImgHelper.getInstance().completePointListener(this);
    }


    @Override
    public void onBackPressed() {
        // Back only asks for confirmation; rightOk does the actual leaving and leftCancle just
        // closes the dialog.
        DialogUtils.showSelectDialog(this, true,
                getString(R.string.back_and_lose), this);
    }

    @Override
    public void rightOk(SelectDialog dialog) {
        // Calling super skips this class's override, so the activity really closes; clearing the
        // helper drops the pending images.
        super.onBackPressed();
        MultImgHelper.getInstance().clear();
        dialog.dismiss();
    }

    @Override
    public void leftCancle(SelectDialog dialog) {
        dialog.dismiss();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until completePointCount has created the adapter; after MultImgEditActivity
        // returns, it refills the pages from the edited list.
        refreshAdapter();
        if( !UserInfoController.getInstance().isVip() && VipShowControl.cardIsOpenRecharge()){
            mOkVipTip.setVisibility(View.VISIBLE);
        }else {
            mOkVipTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts clip tasks still queued or running. Clearing the helper listener
        // stops later progress callbacks from reaching this destroyed activity.
        releaseBitmapList(mBitmapList);
        mBitmapList = null;
        mImgList = null;
        if(mItemFillAdapter != null){
            mItemFillAdapter.release();
            mItemFillAdapter = null;
        }
        ViewNullUtils.nullView(mOtvWaterMark);
        mOtvWaterMark = null;
        ViewNullUtils.nullView(mOtvEdit);
        mOtvEdit = null;
        if(mDialog != null){
            mDialog.dismiss();
            mDialog.onDestory();
            mDialog = null;
        }
        if(mExecutorService != null){
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
        MultImgHelper.getInstance().completePointListener(null);
        super.onDestroy();
    }

    @Override
    public void waterMark(boolean isExistWaterMark) {
        if(isExistWaterMark){
            mOtvWaterMark.getTvTitle().setText(R.string.removeWatermark);
        }else {
            mOtvWaterMark.getTvTitle().setText(R.string.addWaterMark);
        }
    }

    /**
     * 主线程操作
     * @param v
     */
    @Override
    public void onClick(final View v) {
        // The VIP gate returns before any loading dialog or background work starts.
        if(R.id.oiv_jigsawresultAct_ok == v.getId()){   //点击==完成==按钮后
            if( !UserInfoController.getInstance().isVip() && VipShowControl.cardIsOpenRecharge()){
                GetOrRenewVipActivity.launch(this, 2);
                return;
            }
            //显示加载框
            showDialogWithState(HIDE_LOADING, getString(R.string.loading), null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Results from an earlier attempt are recycled, and the list is created on
                    // first use.
                    if (mBitmapList != null) {
                        if(mBitmapList.size() > 0){
                            releaseBitmapList(mBitmapList);
                        }
                    }else{
                        mBitmapList = new ArrayList<>();
                    }
                    mBitmapList.clear();

                    //创建项目
                    mImgProjDaoEntity = MultImgHelper.getInstance().createCardImgProj(mParentInfo);
                    //子类
                    for (ImgDaoEntity imgDaoEntity:mImgList
                            ) {
                        // Each image's clip runs on the two-thread pool, so at most two run at
                        // once.
                        mExecutorService.execute(new ImgRunnable(imgDaoEntity));
                    }
                    //等待裁切结束
                    ThreadPoolExecutor poolExecutor = (ThreadPoolExecutor) mExecutorService;
                    // Spins until the pool's completed-task count reaches the image count; for
                    // example, with two images it exits once two clips have finished.
                    while(poolExecutor.getCompletedTaskCount() < mImgList.size()){
                    }
                    //写入数据库
                    MultImgHelper.getInstance().saveCardImgDao(mTypeHolder.getType(),
                            mImgProjDaoEntity);

                    //生成拼版结果图
                    List<JigsawLayout> jigsawLayouts = mItemFillAdapter.getAllJigsawLayouts();
                    for(int i=0; i<jigsawLayouts.size();i++) {
                        JigsawLayout layout = jigsawLayouts.get(i);
                        // Null layouts are skipped and null or recycled results are dropped, so
                        // mBitmapList holds only usable bitmaps.
                        if (null == layout) {
                            continue;
                        }
                        Bitmap resultBitmap = layout.getResultBitmap(mBitmapWaterMark,(1 == mTypeHolder.getType()) ? true : false) ;
                        if ((resultBitmap != null) && (!resultBitmap.isRecycled())) {
                            mBitmapList.add(resultBitmap);
                        }
                    }

                    //批量创建子类
                    for (int i = 0; i < mBitmapList.size(); i++) {
                        createImg(mBitmapList.get(i), mTypeHolder.getType());
                    }
                    // Screen changes must run on the main thread: the dialog is hidden, the
                    // project opens, the camera screen closes, the helper is cleared and this
                    // activity finishes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideDialogWithState();
                            //进入项目界面
                            toProjectActivity();
                            //关闭相机
                            GKActivityManager.getInstance().closeActivity(CameraActivity.class);
                            //清除列表
                            MultImgHelper.getInstance().clear();
                            //结束
                            finish();

                        }
                    });
                }
            }).start();


        }else if(R.id.oiv_jigsawresultAct_watermark == v.getId()){      //点击==添加水印==按钮后
            // A live watermark in the adapter means this press removes it; otherwise the input
            // dialog opens.
            if(mItemFillAdapter.getWaterMarkBitmap()!=null && !mItemFillAdapter.getWaterMarkBitmap().isRecycled()){
                mItemFillAdapter.setWaterMarkBitmap(null);
                mOtvWaterMark.getTvTitle().setText(getString(R.string.addWaterMark));
            }else {
                // The dialog is built once and reused on later presses.
                if(mDialog == null){
                    //添加水印
                    mDialog = DialogUtils.showEditDialog(this, getString(R.string.addWaterMark), getString(R.string.inputWaterMark),
                            false, new EditSingleDialog.BtnClickBack() {
                                @Override
                                public void ok(EditSingleDialog dialog, String content) {
                                    // Empty input shows a toast and leaves the dialog open.
                                    // Otherwise the single line of text becomes a page-sized
                                    // watermark bitmap that the adapter applies.
                                    if(!TextUtils.isEmpty(content)){
                                        mBitmapWaterMark  = JigsawUtils.watermark_bitmap(PAGE_WIDTH, PAGE_HEIGHT, new String[]{content});
                                        mItemFillAdapter.setWaterMarkBitmap(mBitmapWaterMark);
                                        dialog.dismiss();
                                        mOtvWaterMark.getTvTitle().setText(getString(R.string.removeWatermark));
                                    }else {
                                        ToastUtils.showNormal(getString(R.string.watermark_empty_err));
                                    }
                                }

                                @Override
                                public void cancle(EditSingleDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
                mDialog.show();
            }
        }else if(R.id.oiv_jigsawresultAct_edit == v.getId()){   //点击==编辑==按钮后
            //重新编辑
            MultImgEditActivity.launchFromCard(this);
        }
    }

    /**
     * Wraps a single image's clip so it can be queued on the pool; the finish thread counts these
     * tasks to know when clipping is over.
     */
    private class ImgRunnable implements Runnable {
        ImgDaoEntity imgDaoEntity;

        public ImgRunnable(ImgDaoEntity imgDao){
            imgDaoEntity = imgDao;
        }

        @Override
        public void run() {
            //裁切
            MultImgHelper.getInstance().clipCardImg(imgDaoEntity);
        }
    }

    /**
     * 填充操作
     */
    private void createAdapter(){
        // Runs on the UI thread via completePointCount, and fills mItemContainer with one page per
        // layout for the current type.
        mItemFillAdapter = new ItemFillAdapter(this);
        mItemFillAdapter.setItemList(mImgList, mTypeHolder.getType(), mItemContainer);
    }

    /**
     * 刷新列表
     */
    private void refreshAdapter(){
        if(mItemFillAdapter != null){
            mItemFillAdapter.setItemList(mImgList, mTypeHolder.getType(), mItemContainer);
        }
    }

    /**
     * 统一创建img
     * @param bitmap
     * @param flag
     */
    private ImgDaoEntity createImg(Bitmap bitmap, int flag){
        // The millisecond timestamp is the base of both file names and both Long fields of the
        // entity, with suffixes keeping the source and crop names apart.
        String name = System.currentTimeMillis()+"";
        String srcName = name + "_src";
        String resultName = name + "_crop";

        //源文件目录
        srcName = FileUtils.getCommonImgFileName(srcName);
        //裁切文件目录
        resultName = FileUtils.getCommonImgFileName(resultName);
        // Links the new image to the project through the project's id.
        ImgDaoEntity imgDaoEntity = new ImgDaoEntity(null, false, mImgProjDaoEntity.getId(), new Long(name),
                new Long(name), "", "", 0, "", "" + resultName, "" + srcName, "", "", "", "", "", flag, null);

        //保存到文件
        CompressorUtils.compressToFileFromBitmap(this, bitmap, imgDaoEntity.getSrcPath());
        FileUtils.copyFile(imgDaoEntity.getSrcPath(), imgDaoEntity.getResultPath());
        imgDaoEntity.setIsFinished(true);
        //写入到数据库
        imgDaoEntity = DaoDataOperateHelper.getInstance().createImg(imgDaoEntity);
        mImgProjDaoEntity.getImgList().add(0, imgDaoEntity.getId());
        DaoDataOperateHelper.getInstance().updateImgProj(mImgProjDaoEntity);
        return imgDaoEntity;
    }

    /**
     * 确定完成多图的数量
     * @param isFinish
     * @param completePointNum
     */
    @Override
    public void completePointCount(boolean isFinish, int completePointNum) {
        // Finished progress builds the adapter on the UI thread and hides the loading dialog;
        // unfinished progress shows the loading dialog.
        if (isFinish) {
            // 切换到主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createAdapter();
                }
            });
            //隐藏加载框
            hideDialogWithState();
        } else {
            showDialogWithState(HIDE_LOADING, getString(R.string.loading), null);
        }
    }

    /**
     * 释放bitmap列表
     * @param list
     */
    private void releaseBitmapList(List<Bitmap> list){
        // A null list is ignored; otherwise every bitmap is destroyed and the list is emptied but
        // kept for reuse, as the finish thread does.
        if(list != null){
            for(int i=0; i<list.size(); i++){
                BitmapUtils.destroyBitmap(list.get(i));
            }
            list.clear();
        }
    }

}
