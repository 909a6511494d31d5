/*
 * Shows the images held in the MultImgHelper singleton list in a swipeable pager and lets the user
 * rename, crop or delete them. A caller opens it through startImgPreviewActivity with a start
 * index, which onCreate reads before initView wires the title bar, the pager listener and the
 * bottom menus. The pager adapter is built only on the first global layout, once the pager has a
 * measured size, so mAdapter stays null until then. Every edit goes straight into the shared list
 * at the pager's current item index, and the adapter is refreshed afterwards and on each resume.
 */
package com.teltedor.gkscan.ui.activity.obsolete;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.MultImgHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.ui.activity.MultImgCropActivity;
import com.teltedor.gkscan.ui.adapter.ImagePreviewPageAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.TopTitleView;
import com.teltedor.gkscan.utils.ViewNullUtils;

/**
 * 多图剪切页面 大图浏览界面
 */

public class MultImgPreviewEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys written by startImgPreviewActivity. onCreate reads the index back through the
     * literal "select_index" rather than this constant, so the two strings must stay equal.
     */
    public static final String INTENT_IMG_MODE = "imgMode";
    public static final String INTENT_SELECT_INDEX = "select_index";
    /**
     * 删除模式
     */
    public static final int MODE_DEL = 1000;

    /**
     * 编辑模式
     */
    public static final int MODE_EDIT = 1001;

    /**
     * 选择全部
     */
    public static final int SELECT_TYPE_ALL = 1002;

    /**
     * 选择单张
     */
    public static final int SELECT_TYPE_POINT = 1003;

    /**
     * 裁剪界面请求码
     */
    public static final int CROP_PAGE_REQUEST_CODE = 1004;

    /** 查看图片开始启动界面*/
    public static void startImgPreviewActivity(AppCompatActivity appCompatActivity, int imgMode, int selectIndex) {
        // Both values travel in one Bundle attached as extras. The screen is started with
        // startActivity, so no result is returned to the caller.
        Intent intent = new Intent(appCompatActivity, MultImgPreviewEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_IMG_MODE, imgMode);
        bundle.putInt(INTENT_SELECT_INDEX, selectIndex);
        intent.putExtras(bundle);
        appCompatActivity.startActivity(intent);
    }

    private View mContentView;
    private TopTitleView mTtvTopTitle;
    private ViewPager mVpImgs;
    private ImagePreviewPageAdapter mAdapter;
    private TextView mImgNum;
    private LinearLayout mLayoutMenuDel;//删除底部的菜单
    private View mBtnDel; //删除
    private View mBtnCrop;   //剪切
    private View mLayoutAdjust;//调整底部的菜单
    private View mBtnSelectType;//选择类型
    private View mBtnRotateRight;
    private View mBtnLEftRight;
    private GKImageView mIvSelectType;
    private TextView mTvSelectType;
    /**
     * Index into the MultImgHelper list taken from the intent. It picks the first title and, once
     * the adapter exists, the first page shown.
     */
    private int mCurrentPosition = 0;
    /**
     * Starts at SELECT_TYPE_POINT and is flipped between the two select types by each tap on the
     * select-type button.
     */
    private int mSelectType = SELECT_TYPE_POINT;
    private View mBottomDelCancleMask;
    private View mBtnDelCancleMask;//底部删除遮罩按钮
    private View mBtnCancle; //底部删除取消
    private View mBtnDelThis; //遮罩的删除当前
    private View mBtnDelAll;  //遮罩的删除全部
    private View mTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimg_preview);
        setTopTitleViewHeight(new View[]{findViewById(R.id.view_projectact_topview)},
                ContextCompat.getColor(this, R.color.bottomMenuColor));
        // Returning here skips initView, so none of the view fields are assigned.
        if (getIntent() == null) return;
        // Falls back to 0, the first image, when the extra is absent.
        mCurrentPosition = getIntent().getIntExtra("select_index", 0);
        initView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the title view first. Its return value is ignored, so it never
        // consumes the event and normal dispatch always follows.
        mTtvTopTitle.checkTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the adapter is usually not built yet, so nothing is refreshed. Later
        // resumes redraw the pages so changes made elsewhere to the shared list show up.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mContentView = findViewById(R.id.layout_imgpreact_main);
        mTtvTopTitle = findViewById(R.id.ttv_multimgcrop_top);
        mTtvTopTitle.setTopBtnClick(new TopTitleView.TopBtnClick() {
            @Override
            public void titleClick(View view) {

            }

            @Override
            public void leftClick(View view) {
                finish();
            }

            @Override
            public void rightClick(View view, TopTitleView.RightBtnHolder holder) {

            }
        });
        // The initial title comes from the image at the selected index. onPageSelected
        // updates it when the page changes.
        ImgDaoEntity imgDaoEntity = MultImgHelper.getInstance().size() > mCurrentPosition
                ? MultImgHelper.getInstance().getImgEntity(mCurrentPosition)
                : MultImgHelper.getInstance().getLastImg();
        // If the index is not below the list size, for example index 3 with three images, the
        // title comes from getLastImg instead. A null entity leaves the title untouched.
        if (imgDaoEntity != null) {
            String name = imgDaoEntity.getName();
            // An empty name shows the prompt as a hint. Otherwise the name appears as editable
            // text.
            if (TextUtils.isEmpty(name)) {
                mTtvTopTitle.setHintTitle(getString(R.string.plzInputTitle));
            } else {
                mTtvTopTitle.setEditTitle(name);
            }
        }
        mTtvTopTitle.setRenameBack(new TopTitleView.RenameBack() {
            @Override
            public void rename(String newName) {
                // Empty names are ignored. The rename goes to the page shown now, not to
                // mCurrentPosition, and changes that entity object in place.
                if (!TextUtils.isEmpty(newName)) {
                    ImgDaoEntity imgDaoEntity = MultImgHelper.getInstance().getImgEntity(mVpImgs.getCurrentItem());
                    imgDaoEntity.setName(newName);
                }
            }
        });
        // The pager is looked up after the rename callback is set. This works because the callback
        // only reads mVpImgs when a rename happens later.
        mVpImgs = findViewById(R.id.vp_imgpreact_crop);
        mImgNum = findViewById(R.id.tv_imgpreact_imgnum);
        // The listener added here reads mAdapter. Pages are only selected after the layout
        // listener below has set the adapter.
        initViewPager(mVpImgs, mImgNum);
        mLayoutMenuDel = findViewById(R.id.layout_imgpreact_bottom_delmenu);
        mBtnDel = findViewById(R.id.layout_imgpreact_bottom_menu_del);
        mBtnDel.setOnClickListener(this);
        mBtnCrop = findViewById(R.id.layout_imgpreact_bottom_menu_crop);
        mBtnCrop.setOnClickListener(this);
        mBtnDelThis = findViewById(R.id.tv_imgpreact_mask_del);
        mBtnDelThis.setOnClickListener(this);
        mBtnDelAll = findViewById(R.id.tv_imgpreact_mask_del_all);
        mBtnDelAll.setOnClickListener(this);

        mLayoutAdjust = findViewById(R.id.layout_imgpreact_bottom_adjust);
        mBtnRotateRight = findViewById(R.id.layout_imgpreact_bottom_menu_rotateRight);
        mBtnRotateRight.setOnClickListener(this);
        mBtnLEftRight = findViewById(R.id.layout_imgpreact_bottom_menu_rotateLeft);
        mBtnLEftRight.setOnClickListener(this);
        mBtnSelectType = findViewById(R.id.layout_imgpreact_bottom_menu_selectType);
        mBtnSelectType.setOnClickListener(this);
        mIvSelectType = findViewById(R.id.iv_imgpreact_bottom_menu_selectType);
        mTvSelectType = findViewById(R.id.tv_imgpreact_bottom_menu_selectType);

        // The delete and crop menu starts visible. The adjust menu with rotate and select-type
        // buttons starts hidden.
        mLayoutMenuDel.setVisibility(View.VISIBLE);
        mLayoutAdjust.setVisibility(View.GONE);

        mBottomDelCancleMask = findViewById(R.id.layout_imgpreact_delMask);
        mBtnDelCancleMask = findViewById(R.id.btn_imgpreact_delMask);
        mBtnDelCancleMask.setOnClickListener(this);
        mBtnCancle = findViewById(R.id.tv_imgpreact_mask_cancle);
        mBtnCancle.setOnClickListener(this);
        //加载图片
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // By the first global layout the pager has been measured, so its real
                        // width and height can be handed to the adapter.
                        int w = mVpImgs.getWidth();
                        int h = mVpImgs.getHeight();
                        mAdapter = new ImagePreviewPageAdapter(
                                MultImgPreviewEditActivity.this,
                                MultImgHelper.getInstance().theImgList(), w, h);
                        mVpImgs.setAdapter(mAdapter);
                        // Passing false jumps straight to the start page without a smooth scroll.
                        // The counter is 1-based, so index 0 of 5 images shows " 1/5 ".
                        mVpImgs.setCurrentItem(mCurrentPosition, false);
                        mImgNum.setText(" " + (mCurrentPosition + 1)
                                + "/" + mAdapter.getCount() + " ");
                        // The listener removes itself so the adapter is built once. If it stayed,
                        // every later layout pass would build a new adapter and reset the page.
                        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_imgpreact_bottom_menu_crop:
                // The entity on the current page is handed to the crop screen. Its result comes
                // back in onActivityResult under CROP_PAGE_REQUEST_CODE.
                MultImgCropActivity.startMultImgCropActivityForResult(
                        MultImgPreviewEditActivity.this,
                        CROP_PAGE_REQUEST_CODE,
                        MultImgHelper.getInstance().getImgEntity(
                                mVpImgs.getCurrentItem()));
                break;
            case R.id.layout_imgpreact_bottom_menu_del:
                showDelMenu();
                break;
            case R.id.btn_imgpreact_delMask:  //底部取消按钮
            case R.id.tv_imgpreact_mask_cancle:  //遮罩的取消按钮
                hideDelMenu();
                break;
            case R.id.tv_imgpreact_mask_del: //删除当前的图片
                // The entry is removed by the pager's current index and the pages are redrawn. If
                // images remain, the mask closes and the counter is rebuilt from the pager's
                // current item. If the list is now empty, the screen closes.
                MultImgHelper.getInstance().removeImgEntity(mVpImgs.getCurrentItem());
                mAdapter.notifyDataSetChanged();   //通知适配器刷新
                if (MultImgHelper.getInstance().size() > 0) {
                    //删除成功的话，隐藏底部的删除菜单
                    hideDelMenu();
                    mAdapter.notifyDataSetChanged();
                    mImgNum.setText((mVpImgs.getCurrentItem() + 1) + "/" + mAdapter.getCount());
                } else {
                    finish();
                }
                break;
            case R.id.tv_imgpreact_mask_del_all: //删除所有数据
                // Empties the whole shared list, not just this screen's view of it, and then
                // closes.
                MultImgHelper.getInstance().clear();
                finish();
                break;
            case R.id.layout_imgpreact_bottom_menu_selectType:
                // Each tap flips between the two select types and swaps the button's icon and
                // label to match.
                if (mSelectType == SELECT_TYPE_ALL) {
                    mSelectType = SELECT_TYPE_POINT;
                    mIvSelectType.setImageResource(R.mipmap.cropact_bottom_selectall);
                    mTvSelectType.setText(getString(R.string.picks));
                } else if (mSelectType == SELECT_TYPE_POINT) {
                    mSelectType = SELECT_TYPE_ALL;
                    mIvSelectType.setImageResource(R.mipmap.cropact_bottom_select);
                    mTvSelectType.setText(getString(R.string.select_all));
                }
                break;
            default:
                break;
        }
    }

    //初始化 viewpager
    private void initViewPager(ViewPager viewPager, final TextView imgNum) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the 1-based counter in step with the page, for example position 2 of 4
                // gives "3/4". The title is then reloaded from that page's entity, with the hint
                // shown when its name is empty.
                imgNum.setText((position + 1) + "/" + mAdapter.getCount());
                String name = MultImgHelper.getInstance().getImgEntity(position).getName();
                if (!TextUtils.isEmpty(name)) {
                    mTtvTopTitle.setEditTitle(name);
                } else {
                    mTtvTopTitle.setHintTitle(getString(R.string.plzInputTitle));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CROP_PAGE_REQUEST_CODE == requestCode) {
            if (data != null) {
                // 把接受到的数据放进待增加的图片中
                ImgDaoEntity imgDaoEntity = (ImgDaoEntity) data.getSerializableExtra("ResultImgDaoEntity");
                MultImgHelper.getInstance().replace(mVpImgs.getCurrentItem(), imgDaoEntity);
                // 对比处理，如果有了这个位置就替换
                // 注意！大于系统中的数据的话就不处理
                if (MultImgHelper.getInstance().size() > mVpImgs.getCurrentItem()) {
                    MultImgHelper.getInstance().removeImgEntity(mVpImgs.getCurrentItem());
                    MultImgHelper.getInstance().addImgdaoEntity(mVpImgs.getCurrentItem(), imgDaoEntity);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 隐藏删除菜单
     */
    private void hideDelMenu() {
        // Hides the mask that holds the delete-current, delete-all and cancel options.
        mBottomDelCancleMask.setVisibility(View.GONE);
    }

    /**
     * 展开删除菜单
     */
    private void showDelMenu() {
        // Shows the mask so the user can choose delete-current, delete-all or cancel.
        mBottomDelCancleMask.setVisibility(View.VISIBLE);
    }

    public void onImageSingleTap() {
        // Toggles the top bar with a slide-out or slide-in animation and switches the status bar
        // tint to match. From API 16 on, hiding the bar also dims the system UI with low profile,
        // and showing it sets the fullscreen flag.
        if (mTopBar.getVisibility() == View.VISIBLE) {
            mTopBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.ip_top_out));
            mTopBar.setVisibility(View.GONE);
            tintManager.setStatusBarTintResource(R.color.ip_transparent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } else {
            mTopBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.ip_top_in));
            mTopBar.setVisibility(View.VISIBLE);
            tintManager.setStatusBarTintResource(R.color.ip_status_bar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * 资源销毁处理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each held view is handed to ViewNullUtils when the screen is destroyed. The adapter gets
        // its own onDestory call and the field is cleared, so later null checks on mAdapter see it
        // as gone.
        ViewNullUtils.nullView(mTopBar);
        ViewNullUtils.nullView(mContentView);
        ViewNullUtils.nullView(mVpImgs);
        ViewNullUtils.nullView(mLayoutMenuDel);
        ViewNullUtils.nullView(mBtnDel);
        ViewNullUtils.nullView(mBtnCrop);
        ViewNullUtils.nullView(mLayoutAdjust);
        ViewNullUtils.nullView(mBtnRotateRight);
        ViewNullUtils.nullView(mBtnLEftRight);
        ViewNullUtils.nullView(mBtnSelectType);
        ViewNullUtils.nullView(mIvSelectType);
        ViewNullUtils.nullView(mTvSelectType);
        if (mAdapter != null) {
            mAdapter.onDestory();
            mAdapter = null;
        }
        ViewNullUtils.nullView(mBottomDelCancleMask);
        ViewNullUtils.nullView(mBtnDelCancleMask);
        ViewNullUtils.nullView(mBtnCancle);
        ViewNullUtils.nullView(mImgNum);
        ViewNullUtils.nullView(mBtnDelThis);
        ViewNullUtils.nullView(mBtnDelAll);
    }
}
