package com.teltedor.gkscan.ui.activity.puzzle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.JigsawHelper;
import com.teltedor.gkscan.helper.MultPuzzleImgHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.ui.activity.CameraActivity;
import com.teltedor.gkscan.ui.activity.jigsaw.JigsawResultCanMoveActivity;
import com.teltedor.gkscan.ui.adapter.PuzzlePreAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.CanStopViewPager;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.Utils;

import java.util.ArrayList;

public class PuzzleAvtivity extends BaseActivity implements View.OnClickListener{

    private TopTitleBackView mTtbvTitle;
    private CanStopViewPager mCsvpPager;
    private TextView mTvPagerNum;
    private OperateItemView mOtvDel,mOtvRetake,mOtvNextShoot;

    private ArrayList<ImgDaoEntity> mImagePathItems;
    private PuzzlePreAdapter mAdapter;
    private SelectDialog mGiveupDialog;

    public static void launch(BaseActivity padre){
        padre.startActivity(new Intent(padre,PuzzleAvtivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzleedit);
        setTopTitleViewHeight(new View[]{findViewById(R.id.view_puzzleact_topview)},
                ContextCompat.getColor(this, R.color.bottomMenuColor));
        initView();
        initData();
        // A negative index means no retake is pending. Otherwise the pager moves from the newest
        // image (set in initViewPager) to the retaken one, and finishRetake runs so a later launch
        // starts on the newest image again.
        int currentIndex = MultPuzzleImgHelper.getInstance().getRetakeIndex();
        if(currentIndex>=0){
            mCsvpPager.setCurrentItem(currentIndex);
            MultPuzzleImgHelper.getInstance().finishRetake();
        }
    }


    private void initData() {
        mImagePathItems = MultPuzzleImgHelper.getInstance().theImgList();
        MultPuzzleImgHelper.getInstance().saveToSP();
        initViewPager(mCsvpPager);
    }

    private void initView() {
        mTtbvTitle= (TopTitleBackView) findViewById(R.id.ttbv_puzzleact_top);
        mTtbvTitle.setRight(getString(R.string.finish));
        mTtbvTitle.setRightViewListener(this);
        mTtbvTitle.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCsvpPager= (CanStopViewPager) findViewById(R.id.vp_puzzleact_crop);
        mTvPagerNum= (TextView) findViewById(R.id.tv_puzzleact_imgnum);

        mOtvDel= findViewByIdHasClickListener(R.id.layout_puzzleact_bottom_item_del);
        mOtvRetake= findViewByIdHasClickListener(R.id.layout_puzzleact_bottom_item_retake);
        mOtvNextShoot= findViewByIdHasClickListener(R.id.layout_puzzleact_bottom_item_nextShoot);
    }

    private void initViewPager(final ViewPager mCsvpPager) {
        mAdapter = new PuzzlePreAdapter(this);
        mAdapter.setList(mImagePathItems);
        mCsvpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based and the label is one-based, so position 0 of 4 shows
                // "1/4".
                mTvPagerNum.setText((position+1) +  "/" + mImagePathItems.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mCsvpPager.setAdapter(mAdapter);
        mCsvpPager.setPageMargin(Utils.dip2px(20));
        // The pager opens on the newest image and the label is set directly. With 3 images the
        // item is index 2 and the label reads "3/3".
        mCsvpPager.setCurrentItem(mImagePathItems.size()-1);
        mTvPagerNum.setText(mImagePathItems.size() + "/" + mImagePathItems.size());
    }

    public <T extends View> T findViewByIdHasClickListener(int id) {
        // Unchecked cast: the caller's target type must match the view in the layout, or the
        // assignment fails with ClassCastException.
        T mView = (T) findViewById(id);
        mView.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        ImgDaoEntity imgDaoEntity=mAdapter.getCurrentImgDaoEntity();
        switch (v.getId()){
            case R.id.layout_puzzleact_bottom_item_del: //删除
                // The entity leaves mImagePathItems before the empty check. When this was the last
                // image, the adapter is not touched and the screen is replaced by the camera.
                mImagePathItems.remove(imgDaoEntity);
                if(mImagePathItems.size()<=0){
                    toCameraActivity();
                    return;
                }
                mAdapter.delCurrentItem();
                // The label is rebuilt from the pager position after deletion, one-based: item 1
                // of 3 remaining shows "2/3".
                mTvPagerNum.setText((mCsvpPager.getCurrentItem()+1) +  "/" + mImagePathItems.size());
                break;
            case R.id.layout_puzzleact_bottom_item_retake: //重拍
                // Stores the current pager index so that onCreate can return the pager to this
                // image after the retake.
                MultPuzzleImgHelper.getInstance().retake(mCsvpPager.getCurrentItem());
                toCameraActivity();
                break;
            case R.id.layout_puzzleact_bottom_item_nextShoot: //再拍
                toCameraActivity();
                break;
            case R.id.tv_toptitleback_right://结束拼图
                finishPuzzle();
                break;
        }
    }

    /**
     * 结束拼图, 跳转到拼图结果页
     */
    private void finishPuzzle() {
       ParentInfo parentInfo= MultPuzzleImgHelper.getInstance().getParentInfo();
        JigsawResultCanMoveActivity.launch(this,
                MultPuzzleImgHelper.getInstance().createImgPro(parentInfo),
                JigsawHelper.getType(100),
                MultPuzzleImgHelper.getInstance().theImgList());
    }

    @Override
    public void onBackPressed() {
        // The dialog is built once and reused on every later back press.
        if(mGiveupDialog ==null){
            mGiveupDialog = DialogUtils.showSelectDialog(this, true, getString(R.string.giveup_images), new SelectDialog.BtnClickBack() {
                @Override
                public void rightOk(SelectDialog currentDialog) {
                    //放弃
                    MultPuzzleImgHelper.getInstance().releaseList();
                    currentDialog.dismiss();
                    PuzzleAvtivity.super.onBackPressed();
                }

                @Override
                public void leftCancle(SelectDialog currentDialog) {
                    currentDialog.dismiss();
                }
            });
        }
        mGiveupDialog.show();
    }

    /**
     * 跳转到cameraAcitvity 去拍摄
     */
    public void toCameraActivity() {
        // The puzzle camera is still below this screen; finishing returns to it.
        finish();
    }

}
