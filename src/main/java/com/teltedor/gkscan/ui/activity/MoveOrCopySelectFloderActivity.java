/*
 * Lets the user pick a destination folder for a set of image projects, then copy or move them
 * there. Each screen shows one candidate folder: its child folders in a header list and its image
 * projects below. Tapping a child folder, or creating one, opens another instance of this screen
 * for that folder, with the same source folder and project list. The selected projects pass
 * between instances through GKAppLication's transmit list, while the source and destination
 * folders pass as serializable extras. Confirming Copy or Move in a SelectDialog runs doIt, which
 * rewrites the stored folders and projects off the main thread and then closes the pickers.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.manager.GKActivityManager;
import com.teltedor.gkscan.ui.adapter.MainItemAdapter;
import com.teltedor.gkscan.ui.adapter.MainItemFloderAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.ui.view.dialog.EditSingleDialog;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentLinearLayoutManager;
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
 * Acts as its own listener for view clicks, for child-folder taps from the header adapter, and for
 * the confirm and cancel buttons of the copy/move dialog.
 */
public class MoveOrCopySelectFloderActivity extends BaseActivity implements View.OnClickListener, MainItemFloderAdapter.FloderClickListener, SelectDialog.BtnClickBack {
    /**
     * Set in onCreate before initView runs, and read only by initRecyclerView to size the image
     * cells.
     */
    private boolean isTabletDevice = false;
    //要移动到到的目标文件夹
    public static final String TAG_FLODER_DEST = "TAG_FLODER_DEST";
    //源文件夹--就是原目录
    public static final String TAG_FLODER_SRC = "TAG_FLODER_SRC";


    private XRecyclerView mRecyclerList;
    private View mHeader;
    private MainItemFloderAdapter mFloderAdapter;
    private MainItemAdapter mImgAdapter;
    private TextView mTvTitle;
    private View mBtnNewFloder;
    private View mBtnBack;
    private EditSingleDialog mNewFloderDialog;
    private View mFloderListBottomLine;
    /**
     * Folder the projects sit in now; it is passed unchanged to every nested picker and reloaded
     * from the database in doIt before any write.
     */
    private FloderDaoEntity mSrcFloderEntity;
    /**
     * Projects to move or copy, read from GKAppLication in onCreate and handed on to each nested
     * picker.
     */
    private List<ImgProjDaoEntity> mProjList;
    /**
     * Folder this screen shows and would copy or move into; when it is null, both lists stay empty
     * and hasExists disables Move.
     */
    private FloderDaoEntity mDestFloderEntity;
    private MaterialDialog mMaterialProgressDialog;
    private View mLayoutEmpty;
    private SelectDialog mSelectDialog;
    /**
     * Image cell spacing and width in pixels, both derived from the screen width in
     * initRecyclerView.
     */
    private int mImgPadding;
    private int mImgItemWidth;

    /**
     * 移动或者复制图片项目到另外一个文件夹！
     * @param activity
     * @param selectedImgProj
     * @param srcFloder --源文件夹
     * @param destFloder --目标文件夹
     */
    public static void startMoveOrCopySelectFloderActivity(BaseActivity activity,
                                                           List<ImgProjDaoEntity> selectedImgProj,
                                                           FloderDaoEntity srcFloder,
                                                           FloderDaoEntity destFloder) {
        Intent intent = new Intent(activity, MoveOrCopySelectFloderActivity.class);
        intent.putExtra(TAG_FLODER_SRC, srcFloder);
        intent.putExtra(TAG_FLODER_DEST, destFloder);
        // The project list does not go in the intent; it is stashed in GKAppLication and read back
        // by the new screen's onCreate.
        GKAppLication.addTransmitImgProList(selectedImgProj);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup closes the screen instead of crashing it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_selectfloder);
            setTopTitleViewHeight(findViewById(R.id.view_selectfloderact_toptitle_top));
            isTabletDevice = DeviceUtils.isTabletDevice(this);
            mSrcFloderEntity = (FloderDaoEntity) getIntent().getSerializableExtra(TAG_FLODER_SRC);
            mDestFloderEntity = (FloderDaoEntity) getIntent().getSerializableExtra(TAG_FLODER_DEST);
            mProjList = GKAppLication.getTransmitImgProList();
            initView();
            // finish() does not end this method, so the title is still set; initView has already
            // run with the null source by this point.
            if (mSrcFloderEntity == null) {
                finish();
            }
            mTvTitle.setText(getString(R.string.selectTargetFloder));
        } catch (Exception e) {
            finish();
        }
    }

    private TextView mTvCopy;
    private TextView mTvMove;
    private boolean isCopy;
    private boolean canMoveHere;


    private void initView() {
        mBtnBack = findViewById(R.id.layout_selectfloderact_back);
        mBtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_selectfloderact_title);
        mBtnNewFloder = findViewById(R.id.layout_selectfloderact_newFloder);
        mBtnNewFloder.setOnClickListener(this);
        mLayoutEmpty = findViewById(R.id.layout_selectfloderact_empty);
        mTvCopy = (TextView) findViewById(R.id.tv_selectfloderact_copy);
        mTvCopy.setOnClickListener(this);
        mTvMove = (TextView) findViewById(R.id.tv_selectfloderact_move);
        mTvMove.setOnClickListener(this);
        // initRecyclerView builds both adapters, so the empty check below must come after it.
        initRecyclerView();
        // The empty view shows only when the destination has neither child folders nor projects.
        if (mFloderAdapter.getItemCount() + mImgAdapter.getItemCount() <= 0) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mLayoutEmpty.setVisibility(View.GONE);
        }
        //目标文件夹就是图片所在文件夹时不允许移动
        canMoveHere = !hasExists(mDestFloderEntity);
        canMoveHere = !hasExists(mDestFloderEntity);
        // Copy is always enabled. Move is greyed and made unclickable when hasExists refuses the
        // destination; setClickable(false) has to come after setOnClickListener, which makes a
        // view clickable again.
        mTvCopy.setTextColor(ContextCompat.getColor(this, R.color.bottomFliterSelectColor));
        mTvCopy.setClickable(true);
        if (canMoveHere) {
            mTvMove.setClickable(true);
        } else {
            mTvMove.setTextColor(ContextCompat.getColor(this, R.color.bottomFliterSelectColor_A8));
            mTvMove.setClickable(false);
        }
    }

    private void initRecyclerView() {
        mRecyclerList = (XRecyclerView)findViewById(R.id.rv_selectfloderact_list);
        mRecyclerList.setPullRefreshEnabled(false);
        mRecyclerList.setLoadingMoreEnabled(false);
        final LinearLayoutManager mlinearLayoutMgr = new WrapContentLinearLayoutManager(this);
        mlinearLayoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerList.setLayoutManager(mlinearLayoutMgr);
        mHeader = LayoutInflater.from(this).inflate(R.layout.header_mainact, null);
        initHeader(mHeader);
        mRecyclerList.addHeaderView(mHeader);
        // Tablets fit five cells per row, phones use cells 30% of the screen wide. Example: a 1000
        // px tablet gives padding (int)(100)/5 = 20 and width (1000 - 100)/5 = 180; a 1080 px
        // phone gives padding 108/4 = 27 and width 324.
        if (isTabletDevice) {
            mImgPadding = (int) (GKAppLication.mScreenWidth * 0.1f) / 5;
            mImgItemWidth = (GKAppLication.mScreenWidth - mImgPadding * 5) / 5;
        } else {
            mImgPadding = (int) (GKAppLication.mScreenWidth * 0.1f) / 4;
            mImgItemWidth = (int) (GKAppLication.mScreenWidth * 0.3f);
        }
        mImgAdapter = new MainItemAdapter(this, mImgItemWidth, mImgPadding, mlinearLayoutMgr, null);
        mImgAdapter.setOperable(2);
        // Each stored project id is looked up separately, so the list keeps the order of the
        // folder's ids.
        if (mDestFloderEntity != null && mDestFloderEntity.getImgProjList() != null) {
            List<ImgProjDaoEntity> projList = new ArrayList<>();
            for (Long imgProId : mDestFloderEntity.getImgProjList()) {
                projList.add(DaoDataOperateHelper.getInstance().querryImgProjByID(imgProId));
            }
            mImgAdapter.setList(projList, null);
            // mFloderListBottomLine is assigned by initHeader in the call above, so the header
            // must be built before this point.
            if(projList.size() <= 0) {
                mFloderListBottomLine.setVisibility(View.GONE);
            }
        }
        mRecyclerList.setAdapter(mImgAdapter);
    }

    private void initHeader(View header) {
        RecyclerView mRyFloders = (RecyclerView) header.findViewById(R.id.ryv_listheader_floders);
        LinearLayoutManager linearLayoutMgr = new WrapContentLinearLayoutManager(this);
        linearLayoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
        mRyFloders.setLayoutManager(linearLayoutMgr);
        mFloderListBottomLine = header.findViewById(R.id.ryv_listheader_floders_bottomline);
        mFloderAdapter = new MainItemFloderAdapter(this, 3, 0, 0, false);
        mFloderAdapter.setOperable(false);
        // Taps on a child folder arrive in floderItemClick, which opens a nested picker for that
        // folder.
        mFloderAdapter.setItemClickListener(this);
        // Child folders of the destination are resolved by id one at a time; without a
        // destination, no list is given to the adapter.
        if (mDestFloderEntity != null) {
            ArrayList<FloderDaoEntity> floderList = new ArrayList<>();
            for (Long floderId : mDestFloderEntity.getChildFloderList()) {
                floderList.add(DaoDataOperateHelper.getInstance().querryFloderByID(floderId));
            }
            mFloderAdapter.setList(floderList);
            if(floderList.size() <= 0) {
                mFloderListBottomLine.setVisibility(View.GONE);
            }
        }
        mRyFloders.setAdapter(mFloderAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_selectfloderact_back:
                finish();
                break;
            case R.id.layout_selectfloderact_newFloder:
                // The edit dialog is built once and only shown again afterwards, so its callbacks
                // always act on this screen's destination.
                if (mNewFloderDialog == null) {
                    //显示新建文件夹的dialog
                    mNewFloderDialog = DialogUtils.showEditDialog(this, getString(R.string.str_new_floder),
                            getString(R.string.str_basemainlist_newFloderName), false, new EditSingleDialog.BtnClickBack() {
                                @Override
                                public void ok(EditSingleDialog editSingleDialog, String text) {
                                    if (TextUtils.isEmpty(text)) {
                                        ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameNotEmpty));
                                        return;
                                    }
                                    // The name check and the new folder both belong to the folder
                                    // shown here, the destination, as it is stored now.
                                    FloderDaoEntity shownFloder = DaoDataOperateHelper.getInstance().querryFloderByID(mDestFloderEntity.getId());
                                    // The name is trimmed before both the duplicate check and the
                                    // save, so " a " and "a" count as the same name.
                                    if (DaoDataOperateHelper.getInstance().hasSameNameFloder(shownFloder, text.trim())) {
                                        ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameHaved));
                                        return;
                                    }
                                    String floderName = text.trim();
                                    // The creation and modification times are the same moment.
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // createFloder also lists the new id in the destination and
                                    // saves it.
                                    FloderDaoEntity floderDaoEntity = DaoDataOperateHelper.getInstance().createFloder(floderName,
                                            mDestFloderEntity.getId(), currentTimeMillis, currentTimeMillis);

                                    mFloderAdapter.addNewFloder(floderDaoEntity);
                                    if (mFloderAdapter.getItemCount() + mImgAdapter.getItemCount() <= 0) {
                                        mLayoutEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        mLayoutEmpty.setVisibility(View.GONE);
                                    }
                                    //去文件夹内部
                                    toChildFloder(floderDaoEntity);
                                    editSingleDialog.dismiss();
                                }

                                @Override
                                public void cancle(EditSingleDialog editSingleDialog) {
                                    editSingleDialog.dismiss();
                                }
                            });
                } else {
                    mNewFloderDialog.show();
                }
                break;
            case R.id.tv_selectfloderact_copy: {
                // isCopy is stored before the confirmation dialog opens, so rightOk can pass the
                // chosen action on to doIt.
                isCopy = true;
                String title = getString(R.string.copy) + getString(R.string.toHere);
                showDialog(title);
            }
            break;
            case R.id.tv_selectfloderact_move: {
                isCopy = false;
                // Checked here as well as through the button's clickable state.
                if (canMoveHere) {
                    String title = getString(R.string.move) + getString(R.string.toHere);
                    showDialog(title);
                }
            }
            break;
        }
    }

    private void showDialog(String title) {
        if (mSelectDialog == null) {
            mSelectDialog = new SelectDialog(this, true, title, this);
        }
        // One SelectDialog is reused, so the title is set on every call; the constructor's title
        // applies only the first time.
        mSelectDialog.setTitle(title);
        mSelectDialog.show();
    }

    @Override
    public void rightOk(SelectDialog selectDialog) {
        // The confirmation is dismissed before doIt shows the progress dialog.
        selectDialog.dismiss();
        doIt(isCopy);
    }

    @Override
    public void leftCancle(SelectDialog selectDialog) {
        selectDialog.dismiss();
    }

    @Override
    public void floderItemClick(int position, FloderDaoEntity floderDaoEntity) {
        toChildFloder(floderDaoEntity);
    }

    private void toChildFloder(FloderDaoEntity floderDaoEntity) {
        // Only the destination changes to the tapped or newly created folder; the source folder
        // and project list are carried over as they are.
        startMoveOrCopySelectFloderActivity(this, mProjList, mSrcFloderEntity, floderDaoEntity);
    }

    @Override
    protected void onDestroy() {
        // Releases view references, the new-folder dialog and both adapters before the base
        // teardown runs.
        ViewNullUtils.nullView(mTvTitle);
        ViewNullUtils.nullView(mBtnNewFloder);
        ViewNullUtils.nullView(mRecyclerList);
        ViewNullUtils.nullView(mHeader);
        if (mNewFloderDialog != null) {
            mNewFloderDialog.dismiss();
            mNewFloderDialog = null;
        }
        if (mFloderAdapter != null) {
            mFloderAdapter.onDestroy();
            mFloderAdapter = null;
        }
        if (mImgAdapter != null) {
            mImgAdapter.onDestroy();
            mImgAdapter = null;
        }
        mSrcFloderEntity = null;
        ViewNullUtils.nullView(mLayoutEmpty);
        ViewNullUtils.nullView(mTvCopy);
        ViewNullUtils.nullView(mTvMove);
        super.onDestroy();
    }

    /**
     * Returns true when Move must be refused: a null folder, a null or empty selection, or a
     * folder whose id equals the parent id of the first selected project. Only the first project's
     * parent is compared. A folder with a null project list returns false before the selection is
     * checked. Example: parent 7 with destination 7 gives true, so Move is disabled; destination 9
     * gives false.
     */
    public boolean hasExists(FloderDaoEntity floderDaoEntity) {
        if (floderDaoEntity == null) return true;
        if (floderDaoEntity.getImgProjList() == null) {
            return false;
        }
        if (mProjList != null && mProjList.size() > 0) {
            long parentFloderId = mProjList.get(0).getParentFloderId();
            if (floderDaoEntity.getId().longValue() == parentFloderId) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public void doIt(final boolean isCopy) {
        // The titles read "Moving..." and "Copying...".
        String title = "正在移动...";
        if (isCopy) {
            title = "正在复制...";
        }
        // The dialog cannot be cancelled, so it stays up until the background work emits or fails.
        if (mMaterialProgressDialog == null) {
            mMaterialProgressDialog = MaterialDialogUtils.showIndeterminateProgressDialog(this, title, true)
                    .autoDismiss(false).cancelable(false).build();
        }
        // The dialog is built once with the first title, so the title is set again on every run.
        mMaterialProgressDialog.setTitle(title);
        mMaterialProgressDialog.show();
        Observable<Integer> create = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // The extras are copies from when each picker opened; a folder made in the
                // picker has changed the stored ones since.
                mSrcFloderEntity = DaoDataOperateHelper.getInstance().querryFloderByID(mSrcFloderEntity.getId());
                mDestFloderEntity = DaoDataOperateHelper.getInstance().querryFloderByID(mDestFloderEntity.getId());
                // Copy leaves the source's project list alone. The helper copies each project into
                // the destination, and the source is saved again only when it is not equal to the
                // destination.
                if (isCopy) {
                    for (ImgProjDaoEntity imgProjDaoEntity : mProjList) {
                        DaoDataOperateHelper.getInstance().copyImgProjDaoEntity(mDestFloderEntity.getId(), imgProjDaoEntity);
                    }
                    if (!mDestFloderEntity.equals(mSrcFloderEntity)) {
                        DaoDataOperateHelper.getInstance().updateFloder(mSrcFloderEntity);
                    }
                } else {
                    // Move first attaches each project to the destination in memory and saves the
                    // project with its new parent id.
                    for (ImgProjDaoEntity imgProjDaoEntity : mProjList) {
                        mDestFloderEntity.getImgProjList().add(imgProjDaoEntity.getId());//目标文件夹更新实体
                        imgProjDaoEntity.setParentFloderId(mDestFloderEntity.getId());//图片更新实体--
                        DaoDataOperateHelper.getInstance().updateImgProj(imgProjDaoEntity);
                    }
                    for (ImgProjDaoEntity imgProjDaoEntity : mProjList) {
                        // getId() returns a Long, so this calls List.remove(Object) and drops the
                        // first matching id; it does not remove by position.
                        mSrcFloderEntity.getImgProjList().remove(imgProjDaoEntity.getId());//原文件夹更新实体
                    }
                    // Both folder lists are written only after every project has been updated,
                    // with the destination saved first.
                    DaoDataOperateHelper.getInstance().updateFloder(mDestFloderEntity);
                    DaoDataOperateHelper.getInstance().updateFloder(mSrcFloderEntity);
                }
                // A single value signals completion; the number itself is never read.
                e.onNext(1);
            }
        });
        Consumer<Integer> integerConsumer = new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                mMaterialProgressDialog.dismiss();
                // Closes through GKActivityManager by class rather than with finish(); every
                // nested picker opened by toChildFloder shares this class.
                GKActivityManager.getInstance().closeActivity(MoveOrCopySelectFloderActivity.class);
            }
        };
        // The database work runs on a new thread, and both handlers run on the main thread, where
        // the dialog can be touched. An exception thrown in subscribe reaches the error handler,
        // which only hides the progress dialog and leaves the picker open.
        create.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integerConsumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mMaterialProgressDialog.dismiss();
                    }
                });
    }
}
