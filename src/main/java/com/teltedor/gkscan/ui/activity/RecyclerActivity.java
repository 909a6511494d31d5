/*
 * Lists images held in the recycle bin and lets the user delete them permanently or restore them
 * to a chosen project. The list is read once from RecyclerHelper into a RecyclerAdapter. The
 * adapter's selection decides whether the bottom menu is touchable, and it is reported through
 * RxRecyclerListSelectHolder events on RxBus. Delete removes the selected entities through
 * DaoDataOperateHelper and then from the adapter. Restore opens MoveOrCopySelectImgProjActivity,
 * and a later RxImgMoveCopyHolder event of type 0 drops the selected items from the adapter.
 * refreshView brings the title's delete-all label and the menu back in line with the adapter on
 * resume and after each change; both subscriptions are disposed in onDestroy.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.rxHolder.RxImgMoveCopyHolder;
import com.teltedor.gkscan.model.rxHolder.RxRecyclerListSelectHolder;
import com.teltedor.gkscan.ui.adapter.RecyclerAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.MenuAlphaLinearLayout;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾篓
 */
public class RecyclerActivity extends BaseActivity implements View.OnClickListener {

    private TopTitleBackView mttbvTopTitle;

    private MenuAlphaLinearLayout mMalMenu ;

    private RecyclerView mRvList ;

    private RecyclerAdapter mRecyclerAdapter ;

    /**
     * The list handed to the adapter in initView; delete-all iterates this list, not the adapter,
     * before clearing the adapter.
     */
    private List<ImgDaoEntity> mList ;
    private OperateItemView mOtvDel;
    private OperateItemView mOtvRestore;

    private Disposable mDisposable_movecopy ; //选择一个PROJ 后的拷贝数据
    private Disposable mDisposable_select ; //选择个数的改变


    /**
     * Plain start with no extras and no result; the activity loads its own list from
     * RecyclerHelper.
     */
    public static void launchRecyclerActivity(Activity activity){
        Intent intent = new Intent(activity , RecyclerActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume also covers coming back from the restore picker, bringing the
        // title and menu back in line with the adapter.
        refreshView();
    }

    private void initView(){
        //头部
        mttbvTopTitle = findViewById(R.id.ttbv_recycler_tp);
        setTopTitleViewHeight(new View[]{mttbvTopTitle.getTopFitView()});
        mttbvTopTitle.setTitle(getString(R.string.title_recycler));
        mttbvTopTitle.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mttbvTopTitle.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right view keeps its click listener even when refreshView has blanked its
                // text, so this guard stops the prompt from opening on an empty bin.
                if(mRecyclerAdapter.getItemCount() <= 0){
                    return ;
                }

                MaterialDialogUtils.showBasicDialog(RecyclerActivity.this , getString(R.string.app_tip) , getString(R.string.del_fromrecycler_tips))
                        .positiveText(R.string.recycler_delall)
                        .negativeText(R.string.cancle)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                         // Deletes each loaded entity from storage one by one before clearing the
                         // adapter, so storage and the visible list end up empty together.
                         for (ImgDaoEntity imgDaoEntity : mList) {
                             DaoDataOperateHelper.getInstance().realDelImgDaoEntity(imgDaoEntity);
                         }
                         mRecyclerAdapter.clear();
                         refreshView();
                    }
                }).show();
            }
        });

        //列表
        mRvList = findViewById(R.id.rv_recycler_list) ;
        mRvList.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerAdapter = new RecyclerAdapter();
        mRvList.setAdapter(mRecyclerAdapter);
        // Loaded only here; onResume refreshes the title and menu state but does not reload this
        // list.
        mList = RecyclerHelper.getRecyclerList() ;
        mRecyclerAdapter.setList(mList);


        firstInit();
    }

    private void firstInit(){
        mMalMenu = findViewById(R.id.layout_mainact_select_bottomMenu);
        // The menu starts disabled because nothing is selected yet.
        mMalMenu.setTouchable(false);
        //操作button
        mOtvDel = findViewById(R.id.oiv_recycler_del);
        mOtvDel.setOnClickListener(this);
        mOtvRestore = findViewById(R.id.oiv_recycler_restore);
        mOtvRestore.setOnClickListener(this);



        // Restore outcome: type 0 removes the selected items from the adapter only, with no
        // DaoDataOperateHelper delete here; other types are ignored. observeOn keeps the view
        // changes on the main thread.
        mDisposable_movecopy = RxBus.singleton().toObservable(RxImgMoveCopyHolder.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxImgMoveCopyHolder>() {
            @Override
            public void accept(RxImgMoveCopyHolder rxImgMoveCopyHolder) throws Exception {
                if(rxImgMoveCopyHolder.type == 0) {
                    mRecyclerAdapter.delSelectFromRecycler();
                    refreshView();
                }
            }
        });
                // Selection events: type 0 disables the bottom menu and type 1 enables it; any
                // other type leaves it as it is.
                mDisposable_select = RxBus.singleton().toObservable(RxRecyclerListSelectHolder.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxRecyclerListSelectHolder>() {
            @Override
            public void accept(RxRecyclerListSelectHolder rxSelectHolder) throws Exception {
                if(rxSelectHolder.type == 0) {
                    mMalMenu.setTouchable(false);
                }else if(rxSelectHolder.type == 1){
                    mMalMenu.setTouchable(true);
                }
            }
        });
    }

    private void refreshView(){
        // Any exception is swallowed, so a failure leaves the title and menu in their previous
        // state.
        try {
            if(mRecyclerAdapter.getItemCount() > 0){
                // The delete-all label shows only while the bin has items; an empty string removes
                // the text.
                mttbvTopTitle.setRight(getString(R.string.recycler_delall));
            }else {
                mttbvTopTitle.setRight("");
            }

            // Takes the menu state straight from the adapter's current selection, so it still
            // matches after selected items have been removed.
            if(mRecyclerAdapter.getSelectList().size() > 0){
                mMalMenu.setTouchable(true);
            }else {
                mMalMenu.setTouchable(false);
            }


        }catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        // Disposing stops RxBus from calling into this activity after it is destroyed; setting the
        // fields to null makes a repeated check skip them.
        if(mDisposable_movecopy != null) {
            mDisposable_movecopy.dispose();
            mDisposable_movecopy = null;
        }
        if(mDisposable_select != null){
            mDisposable_select.dispose();
            mDisposable_select = null ;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.oiv_recycler_del:{ //删除
                MaterialDialogUtils.showBasicDialog(RecyclerActivity.this , getString(R.string.app_tip) , getString(R.string.del_fromrecycler_tips))
                        .positiveText(R.string.str_crop_ok)
                        .negativeText(R.string.cancle)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Deletes each selected entity from storage, then
                                    // delSelectFromRecycler drops them from the adapter, and
                                    // refreshView checks the title and menu again.
                                    for (ImgDaoEntity imgDaoEntity : mRecyclerAdapter.getSelectList()) {
                                        DaoDataOperateHelper.getInstance().realDelImgDaoEntity(imgDaoEntity);
                                    }
                                    mRecyclerAdapter.delSelectFromRecycler();
                                    refreshView();
                            }
                        }).show();
                break;
            }
            case R.id.oiv_recycler_restore:{//恢复
                //选择一个project , 拷贝过去
                MoveOrCopySelectImgProjActivity.startMoveOrCopySelectImgProjActivity(this , 1001 , new ArrayList<ImgDaoEntity>(mRecyclerAdapter.getSelectList())  , null , DaoDataOperateHelper.getInstance().getMainFloder());
                break;
            }
        }

    }
}
