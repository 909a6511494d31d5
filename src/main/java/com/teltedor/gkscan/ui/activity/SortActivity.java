/*
 * Shows the children of a folder or an image project in draggable lists and writes the new order
 * back to the database when the screen closes. A launch method puts a TYPE value and the entity
 * into the Intent; onCreate builds the views, then makeData runs inside startRxThread and fills
 * mHeaderList with child folders and mBodyList with projects or images. Its finish callback hands
 * both lists to their SortAdapters. Overriding finish runs saveData first, which copies the
 * adapters' id order into the entity and updates it.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.SortHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.ui.adapter.SortAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：排序
 */

public class SortActivity extends BaseActivity {

    /**
     * TYPE's value is FLODER or IMGPRO, and that same string doubles as the key of the entity
     * extra.
     */
    public static final String IMGPRO = "imgPro";
    public static final String FLODER = "floder";
    public static final String TYPE = "type";

    //项目，文件夹的child
    private List<SortHelper.SortEntity> mBodyList;
    //文件夹的子文件夹
    private List<SortHelper.SortEntity> mHeaderList;

    private TopTitleBackView mTtbvTitle;
    private RecyclerView mHeaderContainerRecycler;
    private RecyclerView mRvList;

    private SortAdapter mHeaderAdapter;
    private SortAdapter mSortAdapter;

    private String mType;
    private FloderDaoEntity mFloderDaoEntity;
    private ImgProjDaoEntity mImgProjDaoEntity;


    /**
     * The entity is read back with getSerializableExtra in makeData.
     */
    public static void launchFloder(BaseActivity activity, FloderDaoEntity floderDaoEntity) {
        Intent intent = new Intent(activity, SortActivity.class);
        intent.putExtra(TYPE, FLODER);
        intent.putExtra(FLODER, floderDaoEntity);
        activity.startActivity(intent);
    }

    public static void launchImgPro(BaseActivity activity, ImgProjDaoEntity imgProjDaoEntity) {
        Intent intent = new Intent(activity, SortActivity.class);
        intent.putExtra(TYPE, IMGPRO);
        intent.putExtra(IMGPRO, imgProjDaoEntity);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        mHeaderList = new ArrayList<>();
        mBodyList = new ArrayList<>();
        initView();

        // Runs after initView because the finish callback uses the adapters created there.
        startMakeData();
    }

    /**
     * 开始获取数据
     */
    private void startMakeData() {
        // makeData runs in the run callback; the adapters receive the lists only in finish, once
        // loading is done.
        startRxThread(true, true, "正在处理数据...", new RxBack() {
            @Override
            public void run() {
                makeData();
            }

            @Override
            public void finish() {
                mSortAdapter.setList(mBodyList);
                mHeaderAdapter.setList(mHeaderList);
            }
        });
    }

    private void makeData() {
        // An absent or unknown TYPE matches neither branch, leaving both lists empty and saveData
        // doing nothing later.
        mType = getIntent().getStringExtra(TYPE);
        if (FLODER.equals(mType)) {
            mFloderDaoEntity = (FloderDaoEntity) getIntent().getSerializableExtra(FLODER);
            if (mFloderDaoEntity == null) {
                ToastUtils.showNormal("数据为空");
            } else {
                // For a folder, child folders feed the header list and child projects the body
                // list; a project has only images, so its header list stays empty. Null results
                // are skipped.
                List<SortHelper.SortEntity> floderList = SortHelper.convertFloder(DaoDataOperateHelper.getInstance().querryChildFloder(mFloderDaoEntity));
                if (floderList != null) {
                    mHeaderList.addAll(floderList);
                }

                List<SortHelper.SortEntity> proList = SortHelper.convertImgPro(DaoDataOperateHelper.getInstance().querryChildImgProj(mFloderDaoEntity));
                if (proList != null) {
                    mBodyList.addAll(proList);
                }
            }
        } else if (IMGPRO.equals(mType)) {
            mImgProjDaoEntity = (ImgProjDaoEntity) getIntent().getSerializableExtra(IMGPRO);
            if (mImgProjDaoEntity == null) {
                ToastUtils.showNormal("数据为空");
            } else {
                List<SortHelper.SortEntity> imgEntityList = SortHelper.convertImg(DaoDataOperateHelper.getInstance().querryChildImg(mImgProjDaoEntity));
                if (imgEntityList != null) {
                    mBodyList.addAll(imgEntityList);
                }
            }
        }
    }


    private void initView() {
        mTtbvTitle = (TopTitleBackView) findViewById(R.id.ttbv_sort_toptitle);
        mTtbvTitle.setTitle(getString(R.string.tip_sort));
        mTtbvTitle.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTopTitleViewHeight(new View[]{mTtbvTitle.getTopFitView()});
        //docFile 文档项目列表
        mRvList = (RecyclerView) findViewById(R.id.rv_sort_list);
        mRvList.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mSortAdapter = new SortAdapter();
        mRvList.setAdapter(mSortAdapter);
        // Each list has its own adapter and touch helper, so items are reordered only within their
        // own list.
        mSortAdapter.bindItemTouchHelper(mRvList);

        //headers 文档文件夹列表
        mHeaderContainerRecycler = (RecyclerView) findViewById(R.id.rv_sort_headers);
        mHeaderContainerRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mHeaderAdapter = new SortAdapter();
        mHeaderContainerRecycler.setAdapter(mHeaderAdapter);
        mHeaderAdapter.bindItemTouchHelper(mHeaderContainerRecycler);
    }

    @Override
    public void finish() {
        // Saving before super.finish means any close that goes through finish, including the back
        // arrow, keeps the new order.
        saveData();
        super.finish();
    }

    /**
     * 排序完成后，保存数据
     */
    private void saveData() {
        if (FLODER.equals(mType)) {
            if (mFloderDaoEntity == null) {
                return;
            }
            // Stored order becomes the adapter order: folders with ids 7, 3, 5 shown in that order
            // replace the child folder list with [7, 3, 5]. A null adapter list leaves that part
            // as it was.
            List<SortHelper.SortEntity> headList = mHeaderAdapter.getList();
            if (headList != null) {
                List<Long> headIds = new ArrayList<>();
                for (int i = 0; i < headList.size(); i++) {
                    headIds.add(headList.get(i).id);
                }
                mFloderDaoEntity.getChildFloderList().clear();
                mFloderDaoEntity.getChildFloderList().addAll(headIds);
            }

            List<SortHelper.SortEntity> bodyList = mSortAdapter.getList();
            if (bodyList != null) {
                List<Long> bodyList1 = new ArrayList<>();
                for (int i = 0; i < bodyList.size(); i++) {
                    bodyList1.add(bodyList.get(i).id);
                }
                mFloderDaoEntity.getImgProjList().clear();
                mFloderDaoEntity.getImgProjList().addAll(bodyList1);
            }
            // Called even when both adapter lists were null, in which case the entity is written
            // back unchanged.
            DaoDataOperateHelper.getInstance().updateFloder(mFloderDaoEntity);
        } else if (IMGPRO.equals(mType)) {
            if (mImgProjDaoEntity == null) {
                return;
            }
            List<SortHelper.SortEntity> bodyList = mSortAdapter.getList();
            // Unlike the folder case, a null list skips the database update entirely.
            if (bodyList == null) {
                return;
            }
            List<Long> imgIds = new ArrayList<>();
            for (int i = 0; i < bodyList.size(); i++) {
                imgIds.add(bodyList.get(i).id);
            }
            mImgProjDaoEntity.getImgList().clear();
            mImgProjDaoEntity.getImgList().addAll(imgIds);
            DaoDataOperateHelper.getInstance().updateImgProj(mImgProjDaoEntity);
        }

    }


}
