/*
 * Lists the tags held by TagsManager, each grouped with the image projects that carry it, and lets
 * the user add tags or toggle a delete mode. inidData maps every stored tag to an empty list,
 * fills those lists from all image projects in the DAO, and hands the map to the adapter. Adding a
 * tag writes it to TagsManager, the DAO helper and the adapter. The edit label and list visibility
 * follow the adapter's delete callback and the tag count. On destroy the activity releases its
 * views and listener and posts "Refresh_Tag" on RxBus.
 */
package com.teltedor.gkscan.ui.activity.leftDrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.ui.adapter.TagManagerAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.dialog.EditSingleDialog;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.teltedor.gkscan.view.taggroup.db.TagsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagManangerActivity extends BaseActivity implements
        View.OnClickListener {

    private View mVBack;
    private TextView mTvEdit;
    private View mVAddTag;
    private RecyclerView mRvTags;
    private TagManagerAdapter mAdapter;
    private EditSingleDialog mAddTagDialog;
    /**
     * Maps each tag name to the projects that carry it and is built once in inidData. Tags added
     * later go only to the adapter, not to this map.
     */
    private Map<String, ArrayList<ImgProjDaoEntity>> mTagMap;


    public static void startTagManangerActivity(Activity context) {
        Intent intent = new Intent(context, TagManangerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagmanager);
        setTopTitleViewHeight(findViewById(R.id.view_tagmanager_toptitle));
        initView();
        // initView must run first because inidData uses mRvTags, mAdapter and mTvEdit.
        inidData();
    }

    private void inidData() {
        mTagMap = new HashMap<>();

        String[] tags = TagsManager.getInstance(this).getTags();
        // With no stored tags, the list is hidden and the adapter gets no map. The add-tag handler
        // shows the list again when the first tag is added.
        if (tags == null || tags.length <= 0) {
            //隐藏掉 rv
            mRvTags.setVisibility(View.GONE);
            //其他的处理都在AddTag处
            return;
        }

        mRvTags.setVisibility(View.VISIBLE);

        //将每个tag的组名构造
        for (String tag : tags) {
            ArrayList<ImgProjDaoEntity> projDaoEntities = new ArrayList<>();
            mTagMap.put(tag, projDaoEntities);
        }

        //获取到所有的表的信息
        List<ImgProjDaoEntity> imgProjDaoEntities = DaoDataOperateHelper.getInstance().querryAllImgProj();
        // Null entities and null tag lists are skipped. Tags absent from the stored set are
        // ignored. For example, a project tagged ["a","x"] with stored tags ["a","b"] joins only
        // "a", and "b" stays an empty group.
        for (ImgProjDaoEntity entity : imgProjDaoEntities) {
            if (entity == null || entity.getTagList() == null)
                continue;

            for (String tag : entity.getTagList()) {
                if (mTagMap.containsKey(tag))
                    mTagMap.get(tag).add(entity);
            }
        }

        mAdapter.setTagMap(mTagMap);

        // Edit is shown only when there is at least one tag group, since initView starts it
        // hidden.
        if (mTagMap.size() > 0)
            mTvEdit.setVisibility(View.VISIBLE);
    }

    private void initView() {
        //返回
        mVBack = findViewById(R.id.tv_tagmanager_back);
        mVBack.setOnClickListener(this);
        //编辑
        mTvEdit = (TextView) findViewById(R.id.tv_tagmanager_edit);
        mTvEdit.setOnClickListener(this);
        mTvEdit.setVisibility(View.GONE);
        //添加tag
        mVAddTag = findViewById(R.id.iwml_tagmanager_addtag);
        mVAddTag.setOnClickListener(this);
        //tag列表
        mRvTags = (RecyclerView) findViewById(R.id.rv_tagmanager_tags);
        initRv();
    }

    private void initRv() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRvTags.setLayoutManager(layoutManager);
        mAdapter = new TagManagerAdapter(this);
        // The listener is created once and kept in a field so onDestroy can detach it from the
        // adapter and drop it.
        if (mDelBackListener == null)
            mDelBackListener = new TagManagerAdapter.DelBackListener() {
                @Override
                public void delBack(ArrayList<String> lastTags) {
                    // The adapter reports the tags left after a deletion. With none left, delete
                    // mode ends, the label resets to edit, and both the list and the edit button
                    // are hidden.
                    if (lastTags.size() <= 0) {
                        mRvTags.setVisibility(View.GONE);
                        mTvEdit.setText(getString(R.string.edit));
                        mAdapter.hideDel();
                        mTvEdit.setVisibility(View.GONE);
                    } else {
                        mTvEdit.setVisibility(View.VISIBLE);
                        mRvTags.setVisibility(View.VISIBLE);
                    }
                }
            };
        mAdapter.setDelBackListener(mDelBackListener);
        mRvTags.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tagmanager_back:
                finish();
                break;
            case R.id.tv_tagmanager_edit:
                // The label follows the adapter's mode after the toggle: "finish" while deleting,
                // "edit" otherwise.
                mAdapter.toggleDelMode();
                if (mAdapter.isDelMode()) {
                    mTvEdit.setText(getString(R.string.finish));
                } else {
                    mTvEdit.setText(getString(R.string.edit));
                }
                break;
            case R.id.iwml_tagmanager_addtag:
                // The dialog is built on the first tap and reopened with show() on later taps.
                if (mAddTagDialog == null) {
                    mAddTagDialog = DialogUtils.showEditDialog(TagManangerActivity.this, getString(R.string.str_tagManangerActivity_addNewTag),
                            getString(R.string.str_tagManangerActivity_newTag), false, new EditSingleDialog.BtnClickBack() {
                                @Override
                                public void ok(EditSingleDialog editSingleDialog, String resault) {

                                    //为空
                                    if (TextUtils.isEmpty(resault)) {
                                        ToastUtils.showNormal(getString(R.string.tag_cannot_empty));
                                        return;
                                    }

                                    // Duplicates are checked against the adapter's current tags. A
                                    // new tag is stored in TagsManager and the DAO before it is
                                    // added to the adapter.
                                    if (!mAdapter.hasExist(resault)) {//没有重复
                                        TagsManager.getInstance(TagManangerActivity.this).addTag(resault);
                                        //添加到表中
                                        DaoDataOperateHelper.getInstance().addTag(resault);
                                        mAdapter.addTag(resault);

                                        //表示是第一个
                                        if (mRvTags.getVisibility() != View.VISIBLE)
                                            mRvTags.setVisibility(View.VISIBLE);

                                        editSingleDialog.dismiss();

                                        // Edit visibility is derived again from the adapter's item
                                        // count after the add.
                                        if (mAdapter.getItemCount() <= 0) {
                                            mTvEdit.setVisibility(View.GONE);
                                        } else {
                                            mTvEdit.setVisibility(View.VISIBLE);
                                        }
                                    } else {//重复
                                        ToastUtils.showNormal(getString(R.string.str_tagManangerActivity_repeatTag));
                                    }

                                }

                                @Override
                                public void cancle(EditSingleDialog editSingleDialog) {
                                    editSingleDialog.dismiss();
                                }
                            });
                } else
                    mAddTagDialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode and resets the label, and only a press outside delete mode
        // closes the screen.
        if (mAdapter.isDelMode()) {
            mAdapter.hideDel();
            mTvEdit.setText(getString(R.string.edit));
        } else
            super.onBackPressed();
    }

    private TagManagerAdapter.DelBackListener mDelBackListener;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog, views, adapter listener and adapter are released before "Refresh_Tag" is
        // posted, so RxBus subscribers hear of the change as this screen closes.
        if (mAddTagDialog != null) {
            mAddTagDialog.dismiss();
            mAddTagDialog = null;
        }
        ViewNullUtils.nullView(mVBack);
        ViewNullUtils.nullView(mTvEdit);
        ViewNullUtils.nullView(mVAddTag);

        if (mAdapter != null) {
            mAdapter.setDelBackListener(null);
            mAdapter = null;
        }

        mDelBackListener = null;
        RxBus.singleton().post("Refresh_Tag");
        super.onDestroy();
    }

}
