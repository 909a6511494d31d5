/*
 * Lets the user choose a destination image project inside a folder, then copies or moves a list of
 * images into it. The image list is handed over through a static store on the application object,
 * while the source project and destination folder travel as serializable Intent extras. A header
 * lists the folder's child folders; tapping one opens another instance of this screen for that
 * folder. Tapping a project, or the new-project button, opens a confirm dialog whose OK runs doit
 * on a background thread. When it finishes, an event is posted on RxBus and the activity manager
 * is asked to close this activity class.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.manager.GKActivityManager;
import com.teltedor.gkscan.model.rxHolder.RxImgMoveCopyHolder;
import com.teltedor.gkscan.ui.adapter.MainItemAdapter;
import com.teltedor.gkscan.ui.adapter.MainItemFloderAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentLinearLayoutManager;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.teltedor.gkscan.view.xrecyclerview.XRecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 选择项目
 */
public class MoveOrCopySelectImgProjActivity extends BaseActivity implements View.OnClickListener, MainItemFloderAdapter.FloderClickListener, MainItemAdapter.ItemClickListener, SelectDialog.BtnClickBack {
    /**
     * Intent extra keys: the source project, the destination folder and the COPY/MOVE operation
     * type.
     */
    public static final String TAG_FLODER_SRC = "TAG_FLODER_SRC";
    public static final String TAG_FLODER_DEST = "TAG_FLODER_DEST";
    public static final String TAG_TYPE = "TAG_TYPE";
    private TextView mTvTitle;
    private View mBtnBack;
    private View mBtnCreateNew;
    private XRecyclerView mRecyclerList;
    private View mHeader;
    private MainItemFloderAdapter mFloderAdapter;
    private MainItemAdapter mImgAdapter;
    private View mFloderListBottomLine;
    private boolean isTabletDevice;

    private ImgProjDaoEntity mSrcImgProjEntity;
    private FloderDaoEntity mDestFloderEntity;
    private List<ImgDaoEntity> mImgList;
    private int mImgItemWidth;
    private int mImgPadding;

    /**
     * Set to true by the new-project button and to false by a project tap; rightOk reads it to
     * decide whether to create the target project before running doit.
     */
    private boolean createAndOperate = false;
    /**
     * Target project for the images, taken from a tapped list item or created in rightOk; doit
     * only runs when it is non-null.
     */
    private ImgProjDaoEntity mSelectImgProjDaoEntity;
    private SelectDialog mSelectDialog;
    /**
     * Values carried by TAG_TYPE and stored in mType; onCreate falls back to COPY when the extra
     * is absent.
     */
    public static final int COPY = 1000;
    public static final int MOVE = 1001;
    private int mType;
    private MaterialDialog mMaterialProgressDialog;


    /**
     * The images are not placed in the Intent; they are stored with
     * GKAppLication.addTransmitImgList, and onCreate reads them back with getTransmitImgList.
     * floderItemClick calls this again to drill into a subfolder with the same type, images and
     * source.
     */
    public static void startMoveOrCopySelectImgProjActivity(Activity activity, int type, List<ImgDaoEntity> imgs, ImgProjDaoEntity fromImgProjEntity, FloderDaoEntity floderEntity) {
        Intent intent = new Intent(activity, MoveOrCopySelectImgProjActivity.class);
        intent.putExtra(TAG_FLODER_SRC, fromImgProjEntity);
        intent.putExtra(TAG_FLODER_DEST, floderEntity);
        GKAppLication.addTransmitImgList(imgs);
        intent.putExtra(TAG_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectimgproj);
        setTopTitleViewHeight(findViewById(R.id.view_selectimgprojact_toptitle_top));

        isTabletDevice = DeviceUtils.isTabletDevice(this);
        mSrcImgProjEntity = (ImgProjDaoEntity) getIntent().getSerializableExtra(TAG_FLODER_SRC);
        mDestFloderEntity = (FloderDaoEntity) getIntent().getSerializableExtra(TAG_FLODER_DEST);
        mImgList = GKAppLication.getTransmitImgList();
        mType = getIntent().getIntExtra(TAG_TYPE, COPY);

        // initView must run before the project list is filled, because it creates mImgAdapter.
        // initHeader also reads mDestFloderEntity, so the extras must be read above it.
        initView();

        if (mDestFloderEntity != null && mDestFloderEntity.getImgProjList() != null) {
            List<ImgProjDaoEntity> childList = new ArrayList<>();
            // With a source project, each child id is looked up on its own so that hasExists can
            // drop missing projects and the project the images come from. Without a source, every
            // child project is loaded in one query.
            if (mSrcImgProjEntity != null) {
                for (Long childId : mDestFloderEntity.getImgProjList()) {
                    ImgProjDaoEntity childFloder = DaoDataOperateHelper.getInstance().querryImgProjByID(childId);
                    if (childFloder != null && !hasExists(childFloder)) {
                        childList.add(childFloder);
                    }
                }
            } else {
                childList.addAll(DaoDataOperateHelper.getInstance().querryChildImgProj(mDestFloderEntity));
            }
            mImgAdapter.setList(childList, null);

            // The divider under the folder header is hidden when there are no projects. initHeader
            // hides it when there are no child folders, so it shows only when both lists are
            // non-empty.
            if (childList.size() <= 0) {
                mFloderListBottomLine.setVisibility(View.GONE);
            }
        }
    }

    //初始化
    private void initView() {

        //返回键
        mBtnBack = findViewById(R.id.layout_selectimgprojact_back);
        mBtnBack.setOnClickListener(this);
        //新建项目
        mBtnCreateNew = findViewById(R.id.layout_selectimgprojact_newFloder);
        mBtnCreateNew.setOnClickListener(this);

        //列表
        initRecyclerView();
    }

    //初始化RecycleView
    private void initRecyclerView() {
        mRecyclerList = (XRecyclerView) findViewById(R.id.rv_selectimgprojact_list);
        mRecyclerList.setPullRefreshEnabled(false);
        mRecyclerList.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerList.setLayoutManager(layoutManager);

        mHeader = LayoutInflater.from(this).inflate(R.layout.header_mainact, null);
        initHeader(mHeader);
        mRecyclerList.addHeaderView(mHeader);

        // Tablet: five items with six paddings across the screen. For example, a 1200 px screen
        // and a 20 px padding give (1200 - 120) / 5 = 216 px. Phone: a 1080 px screen gives a
        // padding of 108 / 4 = 27 px and an item width of 324 px.
        if (isTabletDevice) {
            mImgPadding = Utils.dip2px(10f);
            mImgItemWidth = (GKAppLication.mScreenWidth - 6 * mImgPadding) / 5;
        } else {
            mImgPadding = (int) (GKAppLication.mScreenWidth * 0.1f) / 4;
            mImgItemWidth = (int) (GKAppLication.mScreenWidth * 0.3f);
        }

        mImgAdapter = new MainItemAdapter(this, mImgItemWidth, mImgPadding, layoutManager, null);
        mImgAdapter.setOperable(3);
        mImgAdapter.setItemClickListener(this);
        mRecyclerList.setAdapter(mImgAdapter);
    }

    //文件夹列表
    private void initHeader(View headerView) {
        RecyclerView mFloderList = (RecyclerView) headerView.findViewById(R.id.ryv_listheader_floders);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFloderList.setLayoutManager(layoutManager);
        mFloderListBottomLine = headerView.findViewById(R.id.ryv_listheader_floders_bottomline);
        mFloderAdapter = new MainItemFloderAdapter(this, 3, 0, 0, false);
        mFloderAdapter.setOperable(false);
        mFloderAdapter.setItemClickListener(this);
        if (mDestFloderEntity != null) {
            ArrayList<FloderDaoEntity> childList = new ArrayList<>();
            // Each child folder id is resolved through the DAO helper, and the result is added to
            // the header list in id order.
            for (Long childId : mDestFloderEntity.getChildFloderList()) {
                FloderDaoEntity childFloder = DaoDataOperateHelper.getInstance().querryFloderByID(childId);
                childList.add(childFloder);
            }
            mFloderAdapter.setList(childList);

            if (childList.size() <= 0) {
                mFloderListBottomLine.setVisibility(View.GONE);
            }
        }
        mFloderList.setAdapter(mFloderAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_selectimgprojact_back: //返回
                finish();
                break;
            case R.id.layout_selectimgprojact_newFloder: //新建项目

                // Marks that OK should create a fresh project in mDestFloderEntity before copying
                // or moving into it.
                createAndOperate = true;
                if (mType == MoveOrCopySelectImgProjActivity.COPY) {
                    showDialog(getString(R.string.createImgProj) + "，" + getString(R.string.copy) + getString(R.string.toHere));
                } else {
                    showDialog(getString(R.string.createImgProj) + "，" + getString(R.string.move) + getString(R.string.toHere));
                }
                break;
        }
    }

    @Override
    public void floderItemClick(int position, FloderDaoEntity floderEntity) {
        // Opens a nested instance of this screen for the tapped folder and keeps the same
        // operation, images and source project.
        startMoveOrCopySelectImgProjActivity(this, mType, mImgList, mSrcImgProjEntity, floderEntity);
    }

    @Override
    public void itemClick(View v, ImgProjDaoEntity imgProjDaoEntity) {
        // Clears the create flag so that a new project is not made when an existing one was chosen
        // after an earlier new-project tap.
        createAndOperate = false;
        mSelectImgProjDaoEntity = imgProjDaoEntity;
        if (mType == MoveOrCopySelectImgProjActivity.COPY) {
            showDialog(getString(R.string.copy) + getString(R.string.toHere));
        } else {
            showDialog(getString(R.string.move) + getString(R.string.toHere));
        }
    }

    /**
     * A single dialog is built lazily and reused. Its title is set on every call because the
     * constructor title only applies to the first use.
     */
    private void showDialog(String title) {
        if (mSelectDialog == null) {
            mSelectDialog = new SelectDialog(MoveOrCopySelectImgProjActivity.this, true, title, this);
        }
        mSelectDialog.setTitle(title);
        mSelectDialog.show();
    }

    @Override
    public void rightOk(SelectDialog dialog) {
        // The new project is named with Constants._NEW_PROJECT plus the formatted current time.
        // Its id is appended to the destination folder's project list, and the folder is saved so
        // that the folder references it.
        if (createAndOperate) {
            long currentTime = System.currentTimeMillis();
            mSelectImgProjDaoEntity = DaoDataOperateHelper.getInstance().createImgProj(mDestFloderEntity.getId(), Constants._NEW_PROJECT + TimeUtils.stampToStr(currentTime), false, currentTime, currentTime, null, null);
            mDestFloderEntity.getImgProjList().add(mSelectImgProjDaoEntity.getId());
            DaoDataOperateHelper.getInstance().updateFloder(mDestFloderEntity);
        }

        if (mSelectImgProjDaoEntity != null) {
            doit();
        }

        // The dialog is dismissed right after doit starts; the copy or move itself continues
        // asynchronously.
        dialog.dismiss();
    }

    @Override
    public void leftCancle(SelectDialog dialog) {
        dialog.dismiss();
    }

    /**
     * Nulls out the held views and lets each adapter release its own resources before the base
     * class tears down.
     */
    @Override
    protected void onDestroy() {
        ViewNullUtils.nullView(mTvTitle);
        ViewNullUtils.nullView(mRecyclerList);
        ViewNullUtils.nullView(mHeader);

        if (mFloderAdapter != null) {
            mFloderAdapter.onDestroy();
            mFloderAdapter = null;
        }
        if (mImgAdapter != null) {
            mImgAdapter.onDestroy();
            mImgAdapter = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true when a project should be hidden as a destination. A null project is hidden. A
     * project with a null image list is shown. If the transmitted list is null or empty, every
     * project is hidden. Otherwise a project is hidden only when its id equals the parent project
     * id of the first image, so all images are assumed to share one parent. Any exception makes
     * the project visible.
     */
    public boolean hasExists(ImgProjDaoEntity imgProjDaoEntity) {
        if (imgProjDaoEntity == null) {
            return true;
        }
        try {
            if (imgProjDaoEntity.getImgList() == null) {
                return false;
            } else {
                if (mImgList == null || mImgList.size() <= 0) {
                    return true;
                } else {
                    long projId = mImgList.get(0).getParentProjId();
                    if (imgProjDaoEntity.getId() == projId) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void doit() {
        // The progress title is picked from mType: the copying text for COPY, the moving text
        // otherwise.
        String dialogTitle = "";
        if (mType == MoveOrCopySelectImgProjActivity.COPY) {
            dialogTitle = "正在复制...";
        } else {
            dialogTitle = "正在移动...";
        }

        if (mMaterialProgressDialog == null) {
            // Not cancelable and not auto-dismissed, so it stays up until the consumer or the error
            // handler dismisses it.
            mMaterialProgressDialog = MaterialDialogUtils.showIndeterminateProgressDialog(this, dialogTitle, true).autoDismiss(false)
                    .cancelable(false)
                    .build();
        }
        // The title is reset every time because the cached dialog keeps whatever title it was
        // built with.
        mMaterialProgressDialog.setTitle(dialogTitle);
        mMaterialProgressDialog.show();

        // Work order: add every image to the target, save the target once, then for MOVE detach
        // the images from the source and delete the source if it becomes empty.
        Observable observable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                for (ImgDaoEntity loopImgEntity : mImgList) {
                    // With a source project, copyImgDaoEntity produces a new image entity under
                    // the target's id. Without one, the entity in mImgList itself has its id
                    // cleared and its parent reset, so createImg inserts it as a new row and
                    // assigns a new id.
                    if (mSrcImgProjEntity != null) {
                        //原项目信息不为空，则拷贝图片实体
                        ImgDaoEntity imgDaoEntity = DaoDataOperateHelper.getInstance().copyImgDaoEntity(mSelectImgProjDaoEntity.getId(), loopImgEntity);
                        mSelectImgProjDaoEntity.getImgList().add(imgDaoEntity.getId());
                    } else {
                        //原项目为空，则改变父项目id后重新创建图片
                        loopImgEntity.setId(null);
                        loopImgEntity.setParentProjId(mSelectImgProjDaoEntity.getId());
                        ImgDaoEntity imgDaoEntity = DaoDataOperateHelper.getInstance().createImg(loopImgEntity);
                        mSelectImgProjDaoEntity.getImgList().add(imgDaoEntity.getId());
                    }
                }
                // The target's update time is refreshed and the target saved only after all image
                // ids have been appended.
                mSelectImgProjDaoEntity.setUpdateDate(System.currentTimeMillis());
                DaoDataOperateHelper.getInstance().updateImgProj(mSelectImgProjDaoEntity);
                //如果是移动
                if (mType == MoveOrCopySelectImgProjActivity.MOVE) {
                    //移除原项目对应的图片id
                    if (mSrcImgProjEntity != null) {
                        for (ImgDaoEntity loopImgEntity : mImgList) {
                            // Each moved image's id is removed from the source project's id list,
                            // and the source is saved once after the loop.
                            mSrcImgProjEntity.getImgList().remove(loopImgEntity.getId());
                        }
                        DaoDataOperateHelper.getInstance().updateImgProj(mSrcImgProjEntity);

                        //如果原项目不包含任何图片，则删除原项目
                        if (mSrcImgProjEntity.getImgList().size() <= 0) {
                            FloderDaoEntity floderEntity = DaoDataOperateHelper.getInstance().querryFloderByID(mSrcImgProjEntity.getParentFloderId());
                            floderEntity.getImgProjList().remove(mSrcImgProjEntity.getId());
                            DaoDataOperateHelper.getInstance().updateFloder(floderEntity);
                            DaoDataOperateHelper.getInstance().delImgProj(mSrcImgProjEntity);
                        }
                    }
                }

                // Exactly one value is emitted and onComplete is never called, so the consumer
                // runs once per doit.
                emitter.onNext(1);
            }
        });
        Consumer<Integer> consumer = new Consumer<Integer>() {
            @Override
            public void accept(Integer o) throws Exception {
                mMaterialProgressDialog.dismiss();
                // Posts RxImgMoveCopyHolder(0) so that subscribers can refresh, then asks the
                // activity manager to close this activity class, which includes nested instances
                // opened by folder drilling.
                RxBus.singleton().post(new RxImgMoveCopyHolder(0));
                GKActivityManager.getInstance().closeActivity(MoveOrCopySelectImgProjActivity.class);
            }
        };
        // Database work runs on a new thread, and results are delivered on the main thread so that
        // the dialog can be dismissed there. On error only the progress dialog is closed, and the
        // screen stays open.
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mMaterialProgressDialog.dismiss();
            }
        });
    }
}
