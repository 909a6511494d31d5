/*
 * Shows the contents of one folder by reusing the main list screen. The folder entity passed in
 * the intent supplies the folder id and the editable title. The screen reports that it is not the
 * main folder, closes the drawer, and shows a back icon in the top bar. Both the top-left control
 * and the back press leave with the same transition animations that were used on entry.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.ui.activity.baseList.BaseMainListActivity;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;

public class FloderActivity extends BaseMainListActivity {

    /**
     * Plays the act_skip_in/act_skip_out animation pair on entry; both exit paths reuse this same
     * pair.
     */
    public static void startFloderActivity(Activity activity, FloderDaoEntity floderDaoEntity) {
        Intent i = new Intent(activity, FloderActivity.class);
        i.putExtra(FLODER_ENTITY, floderDaoEntity);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.act_skip_in_anim, R.anim.act_skip_out_anim);
    }

    public static final String FLODER_ENTITY = "floder_entity";

    private FloderDaoEntity mFloderDaoEntity;

    @Override
    public boolean isMainFloder() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeDrawerLayout();
        mFloderDaoEntity = (FloderDaoEntity) getIntent().getSerializableExtra(FLODER_ENTITY);
        // finish() does not stop onCreate, so the title setup below has its own null check.
        if (mFloderDaoEntity == null) {
            finish();
        }

        getTopTitleView().setIsEditTitle(true);
        getTopTitleView().setLeftImg(R.mipmap.page_back);
        if (mFloderDaoEntity != null) {
            getTopTitleView().setEditTitle(mFloderDaoEntity.getTitle());
        }
    }

    @Override
    public Long getFloderID() {
        // Needs mFloderDaoEntity from onCreate; the field is null before that and after onDestroy.
        return mFloderDaoEntity.getId();
    }

    @Override
    public void topLeftClick() {
        finish();
        overridePendingTransition(R.anim.act_skip_in_anim, R.anim.act_skip_out_anim);
    }

    @Override
    public boolean childOnBackPressed() {
        finish();
        overridePendingTransition(R.anim.act_skip_in_anim, R.anim.act_skip_out_anim);
        return true;
    }

    /**
     * Left empty, so closing the popup needs no extra work on this screen.
     */
    @Override
    public void dismiss(MidItemPopuWindow instanse) {
        //do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the entity reference when the screen is destroyed.
        mFloderDaoEntity = null;
    }
}
