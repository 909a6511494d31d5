/*
 * Lets the user review a batch of scanned images one page at a time, rotate them, switch between a
 * full-image and a cropped-region selection, delete pages and, in card mode, crop the current page
 * to a file. The image list comes from MultImgHelper and is shared by reference with
 * MultImgEditAdapter, so deletions here change the helper's list directly. Rotation runs on a
 * two-thread pool and returns its result through the mResultPoints and mResultBitmap fields, which
 * the main-thread handler applies once the worker posts its completion message. Entering adjust
 * mode makes the current crop view editable and locks pager scrolling; the matching ok action
 * reverses both steps.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ScannerHelper;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.MultImgHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.ui.adapter.MultImgEditAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.CanStopViewPager;
import com.teltedor.gkscan.ui.view.MenuAlphaLinearLayout;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.PointUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.cropImageView.CropImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also receives selection-rectangle changes from the adapter's crop views, which keep each
 * entity's selectMode and the select-type button in step with what the user drags.
 */
public class MultImgEditActivity extends BaseActivity implements View.OnClickListener
        , CropImageView.SelectRectChangeListener {

    /**
     * Pager whose swiping is turned off while a page is being adjusted, so the editable crop view
     * stays on screen.
     */
    private CanStopViewPager mVpImg;
    /**
     * Shows "current/total" with a 1-based page index.
     */
    private TextView mTvPageNum;

    //选择边缘的按钮
    private View mBtnRotateRight;
    private View mBtnRotateLeft;
    private View mBtnSelectAll;
    /**
     * Icon and label of the non-card select-type button; selectMode 0 shows the "select" pair and
     * 1 shows the "select all" pair.
     */
    private ImageView mIvSelectType;
    private TextView mTvSelectType;
    private View mBtnDel;
    private View mBtnOk;

    //到调整边缘的按钮
    private View mBtnToAdjust;
    /**
     * Bottom bar that is hidden while adjusting and shown again when the ok button leaves adjust
     * mode.
     */
    private View mVToAdjust;

    //from卡片
    private View mVToAdjust_card;
    /**
     * Card-mode controls, made visible only when the activity was started through launchFromCard.
     */
    private View mBtnToEdit_card;
    private View mBtnFinish_card;
    /**
     * Menu container whose touch handling the rotation messages turn off and back on.
     */
    private MenuAlphaLinearLayout mMenuLayout;
    private View mVAdjust_card;
    private View mVSelectType_card;
    private View mBtnOk_card;
    private ImageView mIvSelectType_card;
    private TextView mTvSelectType_card;

    private TopTitleBackView mTtbvTitle;

    /**
     * Intent extra key read in onCreate; when it is absent the screen runs in normal mode.
     */
    public static final String INTENT_DATA_ISCARD = "isCard";
    private boolean isCard;
    private MultImgEditAdapter mAdapter;

    /**
     * Same list instance held by MultImgHelper and the adapter, so removing an entry here also
     * removes it from both.
     */
    private ArrayList<ImgDaoEntity> mImagePathItems;

    /**
     * Global auto-trim setting; when it is 0 the select-type buttons only show a toast.
     */
    private int mSelectMode;

    /**
     * Created lazily on the first rotation and shut down in onDestroy.
     */
    private ExecutorService mFixedThreadPool = null;
    /**
     * Posted by a rotation worker after it finishes; the handler applies the new bitmap and points
     * and re-enables the menu.
     */
    public static final int HANDLER_ROTATE_START = 1000;
    /**
     * Posted by a rotation worker as it starts; the handler disables menu touches.
     */
    public static final int HANDLER_ROTATE_FINISH = 1001;
    /**
     * Written by RotateRunnable before it posts its completion message and read only by the
     * handler, so the handler always sees the values from the finished rotation.
     */
    private TempPoint[] mResultPoints;
    private Bitmap mResultBitmap;
    /**
     * Runs on the main thread, so crop view updates requested by the worker threads happen here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_ROTATE_START) {
                if (mMenuLayout != null) {
                    mMenuLayout.setTouchable(true);
                }
                if (mAdapter != null) {
                    // The old bitmap is released only after the view has been given the new one,
                    // so the view never draws a released bitmap.
                    Bitmap old = mAdapter.getCurrentCropImageView().getBitmap();
                    mAdapter.getCurrentCropImageView().setCropPoints(mResultPoints);
                    mAdapter.getCurrentCropImageView().setImageBitmap(mResultBitmap);
                    BitmapUtils.destroyBitmap(old);
                }
            } else if (msg.what == HANDLER_ROTATE_FINISH) {
                if (mMenuLayout != null) {
                    mMenuLayout.setTouchable(false);
                }
            }
        }
    };

    /**
     * Opens the editor in normal mode, with the card controls hidden.
     */
    public static void launch(BaseActivity aty) {
        Intent intent = new Intent(aty, MultImgEditActivity.class);
        aty.startActivity(intent);
    }

    /**
     * Sets the card flag so onCreate shows the card-mode bars and enables the crop-and-save flow.
     */
    public static void launchFromCard(Activity aty) {
        Intent intent = new Intent(aty, MultImgEditActivity.class);
        intent.putExtra(INTENT_DATA_ISCARD, true);
        aty.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimgedit);
        setTopTitleViewHeight(new View[]{findViewById(R.id.view_multimgedit_topview)}
                , ContextCompat.getColor(this, R.color.bottomMenuColor));
        // Read before initView because initView uses it to choose which bars to show.
        isCard = getIntent().getBooleanExtra(INTENT_DATA_ISCARD, false);
        // initView has to run first: initData ends in initViewPager, which uses mVpImg and
        // mTvPageNum.
        initView();
        initData();
    }

    private void initData() {
        mSelectMode = GKConfigController.getInstance().getConfig().getAutoTrim();
        // Takes the helper's own list rather than a copy, so later deletions write through.
        mImagePathItems = MultImgHelper.getInstance().theImgList();
        initViewPager(mVpImg);
    }

    private void initView() {
        mTtbvTitle = findViewById(R.id.ttbv_multimgedit_top);
        mTtbvTitle.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mVpImg = findViewById(R.id.vp_multimgedit_crop);
        mTvPageNum = findViewById(R.id.tv_multimgedit_imgnum);

        mVToAdjust_card = findViewById(R.id.layout_multimgedit_bottom_toAdjust_isCard);
        mBtnToEdit_card = findViewById(R.id.layout_multimgedit_bottom_menu_edit_isCard);
        mBtnToEdit_card.setOnClickListener(this);
        mBtnFinish_card = findViewById(R.id.layout_multimgedit_bottom_menu_finish_isCard);
        mBtnFinish_card.setOnClickListener(this);

        mMenuLayout = findViewById(R.id.layout_multimgedit_bottom_adjust);
        mVAdjust_card = findViewById(R.id.layout_multimgedit_bottom_adjust_isCard);
        mVSelectType_card = findViewById(R.id.layout_multimgedit_bottom_menu_selectType_isCard);
        mVSelectType_card.setOnClickListener(this);
        mIvSelectType_card = findViewById(R.id.iv_multimgedit_bottom_menu_selectType_isCard);
        mTvSelectType_card = findViewById(R.id.tv_multimgedit_bottom_menu_selectType_isCard);
        mBtnOk_card = findViewById(R.id.layout_multimgedit_bottom_menu_ok_isCard);
        mBtnOk_card.setOnClickListener(this);

        mBtnRotateRight = findViewById(R.id.layout_multimgedit_bottom_menu_rotateRight);
        mBtnRotateRight.setOnClickListener(this);
        mBtnRotateLeft = findViewById(R.id.layout_multimgedit_bottom_menu_rotateLeft);
        mBtnRotateLeft.setOnClickListener(this);
        mBtnSelectAll = findViewById(R.id.layout_multimgedit_bottom_menu_selectType);
        mBtnSelectAll.setOnClickListener(this);
        mIvSelectType = findViewById(R.id.iv_multimgedit_bottom_menu_selectType);
        mTvSelectType = findViewById(R.id.tv_multimgedit_bottom_menu_selectType);

        mBtnDel = findViewById(R.id.layout_multimgedit_bottom_menu_del);
        mBtnDel.setOnClickListener(this);
        mBtnOk = findViewById(R.id.layout_multimgedit_bottom_menu_ok);
        mBtnOk.setOnClickListener(this);

        mBtnToAdjust = findViewById(R.id.layout_multimgedit_bottom_menu_toAdjust);
        mBtnToAdjust.setOnClickListener(this);
        mVToAdjust = findViewById(R.id.layout_multimgedit_bottom_toAdjust);

        // Only the card bars change here; the non-card bars keep their layout visibility.
        if (isCard) {
            mVToAdjust_card.setVisibility(View.VISIBLE);
            mVAdjust_card.setVisibility(View.VISIBLE);
        } else {
            mVToAdjust_card.setVisibility(View.GONE);
            mVAdjust_card.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is added before the adapter and starting page are set, so moving to the last
     * page already updates the labels.
     */
    private void initViewPager(ViewPager viewPager) {
        mAdapter = new MultImgEditAdapter(this);
        mAdapter.setList(mImagePathItems);
        mAdapter.setSelectRectChangeListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based position, e.g. position 2 of 5 shows "3/5".
                mTvPageNum.setText((position + 1) + "/" + mImagePathItems.size());
                // Only the non-card select-type button follows the page; the card button is
                // updated only when it is tapped.
                if (mImagePathItems.get(position).selectMode == 0) {
                    mIvSelectType.setImageResource(R.mipmap.cropact_bottom_select);
                    mTvSelectType.setText(R.string.str_crop_selectType_select);
                } else {
                    mIvSelectType.setImageResource(R.mipmap.cropact_bottom_selectall);
                    mTvSelectType.setText(R.string.str_crop_selectType_all);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(mAdapter);
        viewPager.setPageMargin(Utils.dip2px(20f));
        // Opens on the newest image; with 5 images this selects index 4, and the next line shows
        // "5/5".
        viewPager.setCurrentItem(mImagePathItems.size() - 1);
        mTvPageNum.setText(mImagePathItems.size() + "/" + mImagePathItems.size());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Enters card adjust mode in the same way as the non-card toAdjust button, but hides
            // the card bar.
            case R.id.layout_multimgedit_bottom_menu_edit_isCard: {
                mVToAdjust_card.setVisibility(View.GONE);
                mAdapter.setCurrentCropImageViewEditable(true);
                mTvPageNum.setVisibility(View.GONE);
                mVpImg.setNoScroll(true);
            }
            break;
            case R.id.layout_multimgedit_bottom_menu_ok_isCard: {
                // The worker below keeps this adapter even if the screen is destroyed meanwhile.
                final MultImgEditAdapter mAdapter = this.mAdapter;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows a loading dialog while the crop is done off the main thread.
                        showDialogWithState(1000, getString(R.string.loading), null);
                        // The crop view's current points set the crop region and are used only
                        // when the page is in mode 1.
                        TempPoint[] tempPoints = mAdapter.getCurrentCropImageView().getCropPoints();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(mAdapter.getCurrentImgDaoEntity().getThumbSrcPath(), opts);

                        BitmapFactory.Options srcOpts = new BitmapFactory.Options();
                        srcOpts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(mAdapter.getCurrentImgDaoEntity().getSrcPath(), srcOpts);

                        // Holds up to four corners as x,y pairs: corner i goes to indices 2i and
                        // 2i+1.
                        int[] points = new int[8];
                        // With no usable four corners, or when the page is not in mode 1, the
                        // thumbnail is copied unchanged to the crop path, so the crop path always
                        // receives a file.
                        if (tempPoints == null || tempPoints.length < 4
                                || mAdapter.getCurrentImgDaoEntity().selectMode != 1) {
                            FileUtils.copyFile(mAdapter.getCurrentImgDaoEntity().getThumbSrcPath()
                                    , mAdapter.getCurrentImgDaoEntity().getThumbCropPath());
                        } else {
                            for (int i = 0; i < tempPoints.length; i++) {
                                points[i * 2] = tempPoints[i].x;
                                points[i * 2 + 1] = tempPoints[i].y;
                            }
                            // Native scanner steps: create a worker, load the thumbnail, clip it
                            // to the eight coordinates, write the result to the crop path, then
                            // free the image and the worker.
                            ScannerHelper scannerHelper = GKAppLication.getScannerHelper();
                            int scanner = scannerHelper.createGKImgThread();
                            int image = scannerHelper.loadImg4Path(
                                    mAdapter.getCurrentImgDaoEntity().getThumbSrcPath());
                            scannerHelper.clipTheImg(scanner, image, points, 0);
                            scannerHelper.saveImg2Path(image,
                                    mAdapter.getCurrentImgDaoEntity().getThumbCropPath(), 77);
                            scannerHelper.recyclerImage(image);
                            scannerHelper.destroyGKImageThread(scanner);
                        }
                        // The UI reset has to run on the main thread; it leaves card adjust mode
                        // after the crop file has been written.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVToAdjust_card.setVisibility(View.VISIBLE);
                                mAdapter.setCurrentCropImageViewEditable(false);
                                mTvPageNum.setVisibility(View.VISIBLE);
                                mVpImg.setNoScroll(false);
                                hideDialogWithState();
                            }
                        });

                    }
                }).start();
            }
            break;
            case R.id.layout_multimgedit_bottom_menu_finish_isCard: {
                finish();
            }
            break;
            // Removes the current page, saves the list through the helper and calls
            // subCompletePoint; removing the last page closes the screen.
            case R.id.layout_multimgedit_bottom_menu_del: {
                mImagePathItems.remove(mAdapter.getCurrentImgDaoEntity());
                mAdapter.notifyDataSetChanged();
                // Persists the shortened list at once so it survives even if the user leaves right
                // away.
                MultImgHelper.getInstance().saveToSP();
                MultImgHelper.getInstance().subCompletePoint();
                if (mImagePathItems.size() <= 0) {
                    finish();
                    return;
                }
                // Recomputes the label from the pager's position after the list shrinks, e.g.
                // deleting one of 4 pages while on the second shows "2/3".
                mTvPageNum.setText((mVpImg.getCurrentItem() + 1) + "/" + mImagePathItems.size());
            }
            break;
            // Leaves adjust mode: the crop view becomes read-only, the page label returns and
            // swiping is allowed again.
            case R.id.layout_multimgedit_bottom_menu_ok: {
                mVToAdjust.setVisibility(View.VISIBLE);
                mAdapter.setCurrentCropImageViewEditable(false);
                mTvPageNum.setVisibility(View.VISIBLE);
                mVpImg.setNoScroll(false);
            }
            break;
            // Positive angles rotate right and negative ones rotate left; RotateRunnable maps -90
            // to 270.
            case R.id.layout_multimgedit_bottom_menu_rotateRight: {
                rotateImg(90);
            }
            break;
            case R.id.layout_multimgedit_bottom_menu_rotateLeft: {
                rotateImg(-90);
            }
            break;
            // Enters adjust mode: only the current page's crop view becomes editable, so swiping
            // is blocked to keep that page in view.
            case R.id.layout_multimgedit_bottom_menu_toAdjust: {
                mVToAdjust.setVisibility(View.GONE);
                mAdapter.setCurrentCropImageViewEditable(true);
                mTvPageNum.setVisibility(View.GONE);
                mVpImg.setNoScroll(true);
            }
            break;
            // Both buttons share one handler; the tapped button's id decides which icon and label
            // pair changes.
            case R.id.layout_multimgedit_bottom_menu_selectType:
            case R.id.layout_multimgedit_bottom_menu_selectType_isCard: {
                // When auto-trim is 0 the mode cannot change, so the user only sees a toast.
                if (mSelectMode == 0) {
                    ToastUtils.showNormal(getString(R.string.selectAll_nosupport));
                    return;
                }
                // Mode 0 to 1 restores the stored corners; mode 1 to 0 stores the on-screen
                // corners and clears them from the view.
                if (mAdapter.getCurrentImgDaoEntity().selectMode == 0) {
                    if (v.getId() == R.id.layout_multimgedit_bottom_menu_selectType_isCard) {
                        mIvSelectType_card.setImageResource(R.mipmap.cropact_bottom_selectall);
                        mTvSelectType_card.setText(R.string.str_crop_selectType_all);
                    } else {
                        mIvSelectType.setImageResource(R.mipmap.cropact_bottom_selectall);
                        mTvSelectType.setText(R.string.str_crop_selectType_all);
                    }
                    mAdapter.getCurrentImgDaoEntity().selectMode = 1;
                    // The stored corners are passed with multScale, while saving passes its
                    // reciprocal; with multScale 0.5, saving passes 2 and restoring passes 0.5.
                    float multscale0 = mAdapter.getCurrentImgDaoEntity().multScale;
                    TempPoint[] tempPoints = new TempPoint[]{
                            new TempPoint(mAdapter.getCurrentImgDaoEntity().tempPoint[0], multscale0),
                            new TempPoint(mAdapter.getCurrentImgDaoEntity().tempPoint[1], multscale0),
                            new TempPoint(mAdapter.getCurrentImgDaoEntity().tempPoint[2], multscale0),
                            new TempPoint(mAdapter.getCurrentImgDaoEntity().tempPoint[3], multscale0)
                    };
                    mAdapter.getCurrentCropImageView().setCropPoints(tempPoints);
                } else {
                    if (v.getId() == R.id.layout_multimgedit_bottom_menu_selectType_isCard) {
                        mIvSelectType_card.setImageResource(R.mipmap.cropact_bottom_select);
                        mTvSelectType_card.setText(R.string.str_crop_selectType_select);

                    } else {
                        mIvSelectType.setImageResource(R.mipmap.cropact_bottom_select);
                        mTvSelectType.setText(R.string.str_crop_selectType_select);
                    }
                    // Computed on each tap from the current entity, so every page uses its own
                    // scale.
                    float multscale = 1.0f / mAdapter.getCurrentImgDaoEntity().multScale;
                    TempPoint[] points0 = new TempPoint[]{
                            new TempPoint(mAdapter.getCurrentCropImageView().getCropPoints()[0], multscale),
                            new TempPoint(mAdapter.getCurrentCropImageView().getCropPoints()[1], multscale),
                            new TempPoint(mAdapter.getCurrentCropImageView().getCropPoints()[2], multscale),
                            new TempPoint(mAdapter.getCurrentCropImageView().getCropPoints()[3], multscale)};
                    // The corners are stored before the view is cleared, so a later switch back to
                    // mode 1 can restore them.
                    mAdapter.getCurrentImgDaoEntity().setPoints(points0);
                    mAdapter.getCurrentImgDaoEntity().selectMode = 0;
                    // Passing null clears the crop points on the view.
                    mAdapter.getCurrentCropImageView().setCropPoints(null);
                }
            }
            break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the last rotated bitmap handed to the crop view.
        BitmapUtils.destroyBitmap(mResultBitmap);
        // shutdownNow interrupts running rotation workers; those already past their null check
        // keep their own copies of the handler and adapter.
        if (mFixedThreadPool != null) {
            mFixedThreadPool.shutdownNow();
            mFixedThreadPool = null;
        }
        if (mVpImg != null) {
            mVpImg.addOnPageChangeListener(null);
            ViewNullUtils.nullView(mVpImg);
        }
        if (mTtbvTitle != null) {
            mTtbvTitle.setBackViewListener(null);
            mTtbvTitle.setRightViewListener(null);
            ViewNullUtils.nullView(mTtbvTitle);
        }
        ViewNullUtils.nullView(mBtnOk);
        ViewNullUtils.nullView(mBtnToAdjust);
        ViewNullUtils.nullView(mVToAdjust);
        ViewNullUtils.nullView(mVToAdjust_card);
        ViewNullUtils.nullView(mBtnToEdit_card);
        ViewNullUtils.nullView(mBtnFinish_card);
        ViewNullUtils.nullView(mVAdjust_card);
        ViewNullUtils.nullView(mVSelectType_card);
        ViewNullUtils.nullView(mBtnOk_card);
        ViewNullUtils.nullView(mIvSelectType_card);
        ViewNullUtils.nullView(mTvSelectType_card);
        ViewNullUtils.nullView(mIvSelectType);
        ViewNullUtils.nullView(mTvSelectType);
        ViewNullUtils.nullView(mBtnRotateRight);
        ViewNullUtils.nullView(mBtnRotateLeft);
        ViewNullUtils.nullView(mBtnSelectAll);
        ViewNullUtils.nullView(mTvPageNum);
        ViewNullUtils.nullView(mBtnDel);
        ViewNullUtils.nullView(mVpImg);
        // Drops only this screen's reference; the helper still holds the list.
        mImagePathItems = null;
        if (mAdapter != null) {
            mAdapter.setSelectRectChangeListener(null);
            mAdapter = null;
        }
        // Pending rotation messages are removed so none of them reach views that have been torn
        // down.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        super.onDestroy();
    }

    /**
     * The adapter reports whether a selection rectangle is now drawn: true sets mode 0, false sets
     * mode 1, and the non-card button is updated to match.
     */
    @Override
    public void selectRectChange(boolean selected) {
        if (selected) {
            mIvSelectType.setImageResource(R.mipmap.cropact_bottom_select);
            mTvSelectType.setText(R.string.str_crop_selectType_select);
            mAdapter.getCurrentImgDaoEntity().selectMode = 0;
        } else {
            mIvSelectType.setImageResource(R.mipmap.cropact_bottom_selectall);
            mTvSelectType.setText(R.string.str_crop_selectType_all);
            mAdapter.getCurrentImgDaoEntity().selectMode = 1;
        }
    }

    /**
     * Runs one rotation on the pool; the worker reports back through mHandler.
     */
    private void rotateImg(int rotate) {
        // Multiples of 360, including 0 and -360, return before any work or locking happens.
        if (rotate % 360 == 0) {
            //发现无用操作时，不执行。
            return;
        }
        // Two threads are allowed, but the menu lock means a new tap cannot start a second
        // rotation while one is running.
        if (mFixedThreadPool == null) {
            mFixedThreadPool = Executors.newFixedThreadPool(2);
        }
        // The menu is locked here, before the worker starts, so a second tap cannot start a
        // rotation while the first one is still running.
        mMenuLayout.setTouchable(false);
        mFixedThreadPool.execute(new RotateRunnable(rotate));
    }

    /**
     * Inner class, so it reads and writes the activity's fields and calls its dialog methods
     * directly.
     */
    private class RotateRunnable implements Runnable {
        int rotate;

        public RotateRunnable(int rotate) {
            this.rotate = rotate;
        }

        @Override
        public void run() {
            // Taken once, so a destroy while this runs cannot clear them under it.
            Handler handler = mHandler;
            MultImgEditAdapter adapter = mAdapter;
            if (handler == null || adapter == null) {
                return;
            }
            // Locks the menu through the handler as well, which repeats the lock that rotateImg
            // already set on the main thread.
            handler.sendEmptyMessage(HANDLER_ROTATE_FINISH);
            showDialogWithState(1000, getString(R.string.loading), null);
            CropImageView cropImageView = adapter.getCurrentCropImageView();
            ImgDaoEntity image = adapter.getCurrentImgDaoEntity();
            // Captured before the file changes so the new total can be computed from it.
            int lastRotate = image.getRotation();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // Reads only the dimensions of the thumbnail as it is before rotation; PointUtils
            // needs these to map the corners into the rotated frame.
            BitmapFactory.decodeFile(image.getThumbSrcPath(), opts);
            int originWidth = opts.outWidth;
            int originHeight = opts.outHeight;
            TempPoint[] tempPoints = cropImageView.getCropPoints();
            // Normalizes the angle to 0..359, e.g. -90 becomes (-90 + 360) % 360 = 270, and 90
            // stays 90.
            rotate = (rotate % 360 + 360) % 360;
            tempPoints = PointUtils.rotatePoints(tempPoints, rotate, originWidth, originHeight);
            //1.更改图片本身的旋转角度
            Bitmap bitmap = BitmapFactory.decodeFile(image.getThumbSrcPath());
            Bitmap rotated = BitmapRotateUtils.adjustBitmapRotation(bitmap, rotate);
            FileUtils.saveImgBitmapToPath(rotated, image.getThumbSrcPath(), 77);
            // Both working bitmaps are released here, because the view receives a new bitmap
            // decoded from the saved file.
            BitmapUtils.destroyBitmap(bitmap);
            BitmapUtils.destroyBitmap(rotated);

            //2.更新cropImageview的坐标点以及图片
            Bitmap rotateBitmap = BitmapFactory.decodeFile(image.getThumbSrcPath());
            // The total is not wrapped: a stored 270 plus a 90-degree turn becomes 360.
            image.setRotation(lastRotate + rotate);
            mResultPoints = tempPoints;
            mResultBitmap = rotateBitmap;
            hideDialogWithState();
            // Sent last, after both result fields are set, so the handler applies a complete
            // result and re-enables the menu.
            handler.sendEmptyMessage(HANDLER_ROTATE_START);
        }
    }

}
