/*
 * Lets the user drag images between jigsaw pages, edit the page set, and save every page as a
 * stored image in a project. Pages come from a JigsawResultAdapter that makeAdapter builds from
 * the incoming image list; in card mode the build waits for a completion callback from
 * MultImgHelper. Tapping an image lifts it into a floating IMGMoveStickerView, and bionics later
 * hands it back to whichever JigsawLayout was last under the finger. A handler on the main thread
 * auto-scrolls during drags, fades the page counter in and out, and shows save progress. Saving
 * renders pages on a two-thread pool, collects entities in a concurrent queue, and puts them back
 * in page order before the project and its folder are updated.
 */
package com.teltedor.gkscan.ui.activity.jigsaw;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuData;
import com.teltedor.gkscan.helper.MultImgHelper;
import com.teltedor.gkscan.helper.MultPuzzleImgHelper;
import com.teltedor.gkscan.helper.TypeHolder;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.manager.GKActivityManager;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.ui.activity.CameraActivity;
import com.teltedor.gkscan.ui.activity.ProjectActivity;
import com.teltedor.gkscan.ui.activity.puzzle.PuzzleAvtivity;
import com.teltedor.gkscan.ui.adapter.jigsaw.JigsawBottomImgItemAdapter;
import com.teltedor.gkscan.ui.adapter.jigsaw.JigsawBottomTemplateItemAdapter;
import com.teltedor.gkscan.ui.adapter.jigsawAdapter.ImgClickListener;
import com.teltedor.gkscan.ui.adapter.jigsawAdapter.ItemFillAdapter;
import com.teltedor.gkscan.ui.adapter.jigsawAdapter.JigsawResultAdapter;
import com.teltedor.gkscan.ui.adapter.jigsawAdapter.PuzzleFillAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.ObservableScrollView;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.ui.view.dialog.EditSingleDialog;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.JigsawUtils;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.view.IMGMoveSticker.IMGMoveStickerAdjustHelper;
import com.teltedor.gkscan.view.IMGMoveSticker.IMGMoveStickerView;
import com.teltedor.gkscan.view.IMGMoveSticker.JigsawLayout;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.CenterLayoutManager;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentLinearLayoutManager;
import com.teltedor.gkscan.view.SizeImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Registered as the listener for clicks, container touches, card point completion, image taps,
 * template selection, delete taps and scroll changes, so most behaviour enters through these
 * callbacks.
 */
public class JigsawResultCanMoveActivity extends BaseActivity
        implements View.OnClickListener,
        View.OnTouchListener,
        MultImgHelper.CompletePointListener,
        ImgClickListener,
        JigsawBottomTemplateItemAdapter.TypeSelectListener,
        JigsawBottomImgItemAdapter.DelImgClickListener,
        ObservableScrollView.ScrollViewListener {

    /**
     * Intent extra keys shared by launch, launchCard and initData; each pair of writes and reads
     * must use the same key.
     */
    public final static String INTENT_DATA_PROJ = "proj";
    public final static String INTENT_DATA_IMGLIST = "imgList";
    public final static String INTENT_DATA_TYPE = "type";
    public final static String INTENT_DATA_ISCARD = "isCard";
    public final static String INTENT_DATA_PARENTINFO = "parentInfo";
    public final static String INTENT_DATA_CARDTYPE = "cardType";

    /**
     * 拼图页面显示宽高，单位 px
     */
    public static int PAGE_WIDTH = 0;
    /**
     * Static, so they are reset in every onCreate from dimension resources and then read when the
     * watermark bitmap is built at page size.
     */
    public static int PAGE_HEIGHT = 0;

    private TopTitleBackView mViewTop;
    private ObservableScrollView mScrollView;
    private LinearLayout mItemContainer;
    private FrameLayout mLayoutContainer;
    private OperateItemView mOivNewPage;
    private OperateItemView mOivWaterMark;
    private OperateItemView mOivTemplate;
    private OperateItemView mOivGallery;
    private ImageView mAdjustTag;
    private ImageView mRemoveTag;
    private View mVRvImgEmpty;
    private RecyclerView mRvTemplateItem;
    private RecyclerView mRvImgItem;
    private JigsawBottomImgItemAdapter mJigsawBottomImgItemAdapter;
    private JigsawBottomTemplateItemAdapter mJigsawBottomTemplateItemAdapter;
    /**
     * item 边缘检测
     */
    private RectF mTopCheckRect;
    /**
     * Both bands are 50 dp tall, along the top and bottom edges of the container, measured in
     * screen coordinates once the container has been laid out.
     */
    private RectF mBottomCheckRect;

    private TextView mTvPageNum;

    /**
     * 水印
     */
    private EditSingleDialog mWaterMarkDialog;
    /**
     * The watermark text and its rendered page-sized bitmap; a non-null bitmap is what marks the
     * watermark as on.
     */
    private String mStrWaterMark;
    private Bitmap mBitmapWaterMark;
    private JigsawResultAdapter mJigsawResultAdapter;
    private IMGMoveStickerView mIMGStickerView;

    /**
     * Two worker threads render and store pages during a save; the queue collects their results
     * and is concurrent because both workers offer to it at once.
     */
    private ExecutorService mExecutorService;
    private ConcurrentLinkedQueue<ImgDaoEntity> mImgDaoQueue;
    private ImgProjDaoEntity mImgProjDaoEntity;
    /**
     * One-based number of the page shown in the counter, set only through refreshPageNum.
     */
    private int mCurrentPageIndex;
    /**
     * Target page for the floating image: set to the image's own page on tap, replaced during a
     * drag by any page under the finger, and read by bionics on drop.
     */
    private JigsawLayout mJigsawLayout;

    private ArrayList<ImgDaoEntity> mImgList;
    private TypeHolder mTypeEntity;
    /**
     * Template type picked from the strip; it starts at 0 and changes only in selectType, yet it
     * is passed to created images and page rendering.
     */
    private int mType;
    private boolean isCard;
    private ParentInfo mParentInfo;
    private int mCardType;

    private List<JigsawLayout> mJigsawResultList;
    /**
     * Count of pages saved so far; workers increment it under a lock on the activity and the
     * handler reads it to build the progress text.
     */
    private int mProgress;

    public final static int HANDLER_MOVE_UP = 1000;
    public final static int HANDLER_MOVE_DOWN = 1001;
    public final static int HANDLER_PAGEVIEW_SHOW = 1002;
    public final static int HANDLER_PAGEVIEW_HIDE = 1003;
    public final static int HANDLER_LOAD_PROGRESS = 1004;


    /**
     * 拖动item时，如果移动到屏幕上方或下方，则自动滑动 scrollview
     */

    private int mSpeed = 2;

    /**
     * Runs on the main thread. The two move cases post themselves again after 1 ms, so scrolling
     * continues by mSpeed pixels per tick until scrollAction removes the pending messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MOVE_UP: {
                    mScrollView.smoothScrollBy(0, -mSpeed);
                    sendEmptyMessageDelayed(HANDLER_MOVE_UP, 1);
                    break;
                }
                case HANDLER_MOVE_DOWN: {
                    mScrollView.smoothScrollBy(0, mSpeed);
                    sendEmptyMessageDelayed(HANDLER_MOVE_DOWN, 1);
                    break;
                }
                // Cancels any pending hide first, so every refresh keeps the counter visible for
                // another 1500 ms from now instead of letting an earlier hide cut it short.
                case HANDLER_PAGEVIEW_SHOW: {
                    removeMessages(HANDLER_PAGEVIEW_HIDE);
                    if (mTvPageNum != null) {
                        if (mTvPageNum.getVisibility() != View.VISIBLE) {
                            // Fades in over 100 ms only when the counter is not already visible;
                            // it is made VISIBLE at animation start so the fade can be seen.
                            ViewAnimationUtils.alpha(mTvPageNum, 100, 0, 1, new ViewAnimationUtils.SimpleAnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    mTvPageNum.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    sendEmptyMessageDelayed(HANDLER_PAGEVIEW_HIDE, 1500);
                    break;
                }
                // Fades out over 200 ms and sets GONE only when the animation ends, so the next
                // show check sees the counter as hidden.
                case HANDLER_PAGEVIEW_HIDE:
                    if (mTvPageNum != null) {
                        if (mTvPageNum.getVisibility() != View.GONE) {
                            ViewAnimationUtils.alpha(mTvPageNum, 200, 1, 0, new ViewAnimationUtils.SimpleAnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    mTvPageNum.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                    break;
                // Shows the count as "done / total", for example "3 / 5" after three of five pages
                // are stored; the total is the page list taken at the start of makePic.
                case HANDLER_LOAD_PROGRESS:
                    String text = mProgress + " / " + mJigsawResultList.size();
                    showDialogWithState(1000, text, null);
                    break;
            }
        }
    };

    /**
     * Starts the non-card flow: isCard is stored as false, so initData builds the page adapter at
     * once. The project, type and list travel as serialized extras.
     */
    public static void launch(BaseActivity activity, ImgProjDaoEntity entity, TypeHolder typeEntity, ArrayList<ImgDaoEntity> entityList) {
        Intent it = new Intent(activity, JigsawResultCanMoveActivity.class);
        it.putExtra(INTENT_DATA_PROJ, entity);
        it.putExtra(INTENT_DATA_IMGLIST, entityList);
        it.putExtra(INTENT_DATA_TYPE, typeEntity);
        it.putExtra(INTENT_DATA_ISCARD, false);
        activity.startActivity(it);
    }

    /**
     * Starts the card flow: isCard is true, so the adapter is built only after MultImgHelper
     * reports that point detection is complete; card type and parent info are added as extras.
     */
    public static void launchCard(AppCompatActivity activity, ImgProjDaoEntity entity, int cardType, ParentInfo parentInfo, TypeHolder typeEntity, ArrayList<ImgDaoEntity> entityList) {
        Intent it = new Intent(activity, JigsawResultCanMoveActivity.class);
        it.putExtra(INTENT_DATA_PROJ, entity);
        it.putExtra(INTENT_DATA_IMGLIST, entityList);
        it.putExtra(INTENT_DATA_TYPE, typeEntity);
        it.putExtra(INTENT_DATA_ISCARD, true);
        it.putExtra(INTENT_DATA_CARDTYPE, cardType);
        it.putExtra(INTENT_DATA_PARENTINFO, parentInfo);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the layout from resizing when the watermark dialog opens the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Must be set before any watermark bitmap is made, because that bitmap is created at
        // PAGE_WIDTH × PAGE_HEIGHT.
        PAGE_WIDTH = (int) getResources().getDimension(R.dimen.jigsaw_page_size_width);
        PAGE_HEIGHT = (int) getResources().getDimension(R.dimen.jigsaw_page_size_height);
        setContentView(R.layout.activity_img_jigsawresultcanmove);
        super.setTopTitleViewHeight(new View[]{findViewById(R.id.view_jigsawresultcanmoveAct_top)}, ContextCompat.getColor(this, R.color.titleColor));
        // initView runs first because makeAdapter, called from initData, fills mItemContainer and
        // calls back into views found there.
        initView();
        initData();
        //选中当前的种类后显示模板
        mRvTemplateItem.smoothScrollToPosition(mJigsawBottomTemplateItemAdapter.setSelectType(mTypeEntity.getType()));
        // showTemplate toggles the template strip and hides the image strip, so the screen opens
        // with one of the two strips in play.
        showTemplate();
        // Starts the counter at page 1; in card mode there is no adapter yet, so the text is left
        // unchanged but the fade-in still runs.
        refreshPageNum(1);

        // Created here, after the adapter, since only makePic uses them; onDestroy shuts the pool
        // down.
        mExecutorService = Executors.newFixedThreadPool(2);
        mImgDaoQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With no intent every field read below stays null or at its default.
        Intent it = getIntent();
        if (it == null) {
            return;
        }
        mImgProjDaoEntity = (ImgProjDaoEntity) it.getSerializableExtra(INTENT_DATA_PROJ);
        // One timestamp feeds both the new project's name and its two time fields, so they match.
        long time = System.currentTimeMillis();
        // 传入的是拼图刚建好的空项目时直接使用，否则新建项目，没有传入项目时放在主文件夹
        boolean emptyProj = mImgProjDaoEntity != null && mImgProjDaoEntity.getId() != null && mImgProjDaoEntity.getImgList().isEmpty();
        // A passed project is kept only when it is already stored (non-null id) and holds no
        // images; otherwise a new unsaved one (id null) is built in the same parent folder, or the
        // main folder when nothing was passed, and takes over the passed project's tag list.
        mImgProjDaoEntity = emptyProj ? mImgProjDaoEntity : new ImgProjDaoEntity(null,
                mImgProjDaoEntity == null ? DaoDataOperateHelper.MAIN_FLODER : mImgProjDaoEntity.getParentFloderId(),
                getString(R.string.jigsaw) + "_" + Constants._NEW_PROJECT + TimeUtils.stampToStr_Second(time),
                false, time, time,
                mImgProjDaoEntity == null ? null : mImgProjDaoEntity.getTagList(),
                null);

        // The image list is handed to every adapter makeAdapter builds, so changing templates
        // rebuilds pages from the same images.
        mImgList = (ArrayList<ImgDaoEntity>) it.getSerializableExtra(INTENT_DATA_IMGLIST);
        mTypeEntity = (TypeHolder) it.getSerializableExtra(INTENT_DATA_TYPE);
        mCardType = it.getIntExtra(INTENT_DATA_CARDTYPE, 0);
        isCard = it.getBooleanExtra(INTENT_DATA_ISCARD, false);
        mParentInfo = (ParentInfo) it.getSerializableExtra(INTENT_DATA_PARENTINFO);
        //如果isCard==true 则等待点切完成后再创建 adapter
        if (isCard) {
            // The activity is the listener, so completePointCount later builds the adapter and
            // drives the loading dialog.
            MultImgHelper.getInstance().completePointListener(this);
        } else {
            makeAdapter(mTypeEntity.getType());
        }
    }

    /**
     * Looks up all views and wires listeners; the two bottom strips get horizontal layout
     * managers, the template strip one that scrolls the chosen item to the centre.
     */
    private void initView() {
        mViewTop = (TopTitleBackView) findViewById(R.id.ttbv_jigsawresultcanmoveAct_toptitle);
        mViewTop.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewTop.setTitle(getString(R.string.preview));
        mViewTop.setRight(getString(R.string.finish));
        mViewTop.setRightViewListener(this);


        mScrollView = (ObservableScrollView) findViewById(R.id.sv_jigsawresultcanmoveAct_scrollview);
        mScrollView.setScrollViewListener(this);
        mItemContainer = (LinearLayout) findViewById(R.id.ll_jigsawresultcanmoveAct_container);
        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_jigsawresultcanmoveAct_container);
        mLayoutContainer.setOnTouchListener(this);

        // Posted so it runs after the container has been laid out; before then its visible
        // rectangle would still be empty.
        mLayoutContainer.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                mLayoutContainer.getGlobalVisibleRect(rect);
                // For example, with the container at screen top 200 and 50 dp equal to 150 px, the
                // top band spans y 200 to 350.
                mTopCheckRect = new RectF(rect.left, rect.top, rect.right, rect.top + Utils.dip2px(50));
                mBottomCheckRect = new RectF(rect.left, rect.bottom - Utils.dip2px(50), rect.right, rect.bottom);
            }
        });

        mTvPageNum = (TextView) findViewById(R.id.tv_jigsawresultcanmoveAct_numpage);

        mOivNewPage = (OperateItemView) findViewById(R.id.oiv_jigsawresultcanmoveAct_newpage);
        mOivNewPage.setOnClickListener(this);

        mOivWaterMark = (OperateItemView) findViewById(R.id.oiv_jigsawresultcanmoveAct_watermark);
        mOivWaterMark.setOnClickListener(this);

        mOivTemplate = (OperateItemView) findViewById(R.id.oiv_jigsawresultcanmoveAct_template);
        mOivTemplate.setOnClickListener(this);

        mOivGallery = (OperateItemView) findViewById(R.id.oiv_jigsawresultcanmoveAct_gallery);
        mOivGallery.setOnClickListener(this);

        mAdjustTag = (ImageView) findViewById(R.id.iv_jigsawresultcanmoveAct_adjust_tag);
        mRemoveTag = (ImageView) findViewById(R.id.iv_jigsawresultcanmoveAct_remove_tag);
        mRemoveTag.setOnClickListener(this);

        mRvImgItem = (RecyclerView) findViewById(R.id.rl_jigsawresultcanmoveAct_img);
        WrapContentLinearLayoutManager lineaLy = new WrapContentLinearLayoutManager(this);

        lineaLy.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvImgItem.setLayoutManager(lineaLy);
        mVRvImgEmpty = findViewById(R.id.rl_jigsawresultcanmoveAct_img_empty);

        // The strip holds images removed from pages; it shows mVRvImgEmpty when it has none.
        mJigsawBottomImgItemAdapter = new JigsawBottomImgItemAdapter();
        mJigsawBottomImgItemAdapter.setDelImgClickListener(this);
        mRvImgItem.setAdapter(mJigsawBottomImgItemAdapter);
        mJigsawBottomImgItemAdapter.setEmptyView(mVRvImgEmpty);

        mJigsawBottomImgItemAdapter.setRecyclerView(mRvImgItem);


        // Templates live in their own strip; change animations are turned off so reselecting an
        // item does not flash.
        mRvTemplateItem = (RecyclerView) findViewById(R.id.rl_jigsawresultcanmoveAct_template);
        CenterLayoutManager clayout = new CenterLayoutManager(this);

        clayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvTemplateItem.setLayoutManager(clayout);
        mJigsawBottomTemplateItemAdapter = new JigsawBottomTemplateItemAdapter(this, false);
        mJigsawBottomTemplateItemAdapter.setTypeSelectListener(this);
        mRvTemplateItem.setAdapter(mJigsawBottomTemplateItemAdapter);
        ((SimpleItemAnimator) mRvTemplateItem.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Stores the project (new, or the puzzle's empty one) with one image per page, opens
     * ProjectActivity and then removes the puzzle session's files. All work except the dialog runs
     * off the main thread.
     */
    private void makePic() {
        // Shown on the main thread before the worker starts; the handler later replaces its text
        // with progress.
        showDialogWithState(1000, getString(R.string.loading), null);
        // Database and file work runs on this plain thread; only the final hand-off goes back to
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //创建项目入库
                if (mImgProjDaoEntity.getId() == null) {
                    // Only a project without an id is inserted; an empty project reused from the
                    // puzzle flow is already stored and keeps its id.
                    mImgProjDaoEntity = DaoDataOperateHelper.getInstance().createImgProj(mImgProjDaoEntity);
                }
                // This snapshot sets both how many tasks are submitted and the total shown in the
                // progress text.
                mJigsawResultList = mJigsawResultAdapter.getAllJigsawLayouts();
                int size = 0;
                mProgress = 0;
                //创建图片入库
                for (int index = 0; index < mJigsawResultList.size(); index++) {
                    JigsawLayout jig = mJigsawResultList.get(index);
                    size++;
                    // Each page's timestamp names its files and becomes its image time; the 2 ms
                    // sleep spaces the stamps so pages do not share a stamp.
                    final long time = System.currentTimeMillis();
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //生成拼图图片并入库
                    mExecutorService.execute(new CreateImgRunnable(index, time, jig));
                }

                // Spins until the pool's completed task count reaches the number of tasks
                // submitted. A task whose bitmap came back null still counts as completed, so the
                // wait ends, but that page adds no image.
                while (true) {
                    ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) mExecutorService;
                    if (threadPoolExecutor.getCompletedTaskCount() < size) {
                    } else {
                        break;
                    }
                }
                // The queue holds entities in finish order, which can differ from page order with
                // two workers; flag carries the page index used to restore it.
                List<ImgDaoEntity> lstimgEntity = new ArrayList<>();
                Object[] objs = mImgDaoQueue.toArray();
                for (Object obj : objs) {
                    ImgDaoEntity entoty = (ImgDaoEntity) obj;
                    lstimgEntity.add(entoty);
                }
                // Sorts by flag descending. For flags 0, 1, 2 the order becomes 2, 1, 0; inserting
                // each at the head of the project list then gives ids in page order 0, 1, 2.
                Collections.sort(lstimgEntity, new Comparator<ImgDaoEntity>() {
                    @Override
                    public int compare(ImgDaoEntity o1, ImgDaoEntity o2) {
                        return (int) -(o1.flag - o2.flag);
                    }
                });
                for (ImgDaoEntity entity : lstimgEntity) {
                    mImgProjDaoEntity.getImgList().add(0, entity.getId());
                }
                // Puts the local list back into ascending page order for the result screen.
                Collections.reverse(lstimgEntity);
                //更新项目
                DaoDataOperateHelper.getInstance().updateImgProj(mImgProjDaoEntity);

                // Adds the project id at the head of its parent folder's list unless it is already
                // there, so a reused project is not listed twice.
                FloderDaoEntity floderDaoEntity = DaoDataOperateHelper.getInstance().querryFloderByID(mImgProjDaoEntity.getParentFloderId());
                if (!floderDaoEntity.getImgProjList().contains(mImgProjDaoEntity.getId())) {
                    floderDaoEntity.getImgProjList().add(0, mImgProjDaoEntity.getId());
                }
                //更新父文件夹 list
                DaoDataOperateHelper.getInstance().updateFloder(floderDaoEntity);
                // Closing activities and starting ProjectActivity must happen on the UI thread;
                // lstimgEntity is read here after the worker has finished with it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialogWithState();
                        //关闭之前的页面
                        GKActivityManager.getInstance().closeActivity(PuzzleAvtivity.class);

                        // The activity finishes itself before it closes other screens and before
                        // the result screen is started, so the new screen replaces this one.
                        finish();
                        GKActivityManager.getInstance().closeActivity(CameraActivity.class);
                        GKActivityManager.getInstance().closeActivity(JigsawResultCanMoveActivity.class);
                        GKActivityManager.getInstance().closeActivity(ProjectActivity.class);
                        //跳转到结果展示页面
                        BottomOperateMenuData data = new BottomOperateMenuData(2, mImgProjDaoEntity, lstimgEntity);
                        // Receives the stored project plus the menu data carrying the images in
                        // page order.
                        ProjectActivity.startProjectActivity(JigsawResultCanMoveActivity.this, mImgProjDaoEntity, false, data);
                        MultPuzzleImgHelper.getInstance().releaseList();
                        MultPuzzleImgHelper.getInstance().release();

                    }
                });
            }
        }).start();
    }

    /**
     * Dispatches the title finish button and the four operation buttons, plus the remove tag that
     * shows on a floating image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_toptitleback_right: {
                // Any floating image is first dropped back onto its page, so it is part of the
                // rendered result.
                View view = bionics(true);
                if (view == null) {
                    makePic();
                } else {
                    // When an image was restored, saving is posted so it runs on a later
                    // main-thread turn, after the put-back view has been handled.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            makePic();
                        }
                    });
                }
                break;
            }
            case R.id.oiv_jigsawresultcanmoveAct_gallery: {
                showRvImgItem(false);
                break;
            }
            case R.id.oiv_jigsawresultcanmoveAct_newpage: {
                // Refreshing with the unchanged page index updates the total shown in the counter,
                // for example from "2/3" to "2/4".
                mJigsawResultAdapter.addEmptyPage();
                refreshPageNum(mCurrentPageIndex);
                break;
            }
            case R.id.oiv_jigsawresultcanmoveAct_template: {
                showTemplate();
                break;
            }
            case R.id.oiv_jigsawresultcanmoveAct_watermark: {
                // Acts as a toggle: no watermark bitmap means add, an existing one means remove.
                if (mBitmapWaterMark == null) {
                    // The dialog is created once and reused on later taps.
                    if (mWaterMarkDialog == null) {
                        mWaterMarkDialog = DialogUtils.showEditDialog(this,
                                getString(R.string.addWaterMark),
                                getString(R.string.inputWaterMark),
                                false,
                                new EditSingleDialog.BtnClickBack() {
                                    @Override
                                    public void ok(EditSingleDialog dialog, String str) {
                                        // Empty input shows a toast and returns without
                                        // dismissing, so the user can type again.
                                        if (TextUtils.isEmpty(str)) {
                                            ToastUtils.showNormal(getString(R.string.watermark_empty_err));
                                            return;
                                        }
                                        dialog.dismiss();

                                        mStrWaterMark = str;
                                        // The text is drawn at page size, so the same bitmap can
                                        // cover any page; the adapter receives it for display.
                                        mBitmapWaterMark = JigsawUtils.watermark_bitmap(PAGE_WIDTH, PAGE_HEIGHT, new String[]{str});
                                        mOivWaterMark.getTvTitle().setText(getString(R.string.removeWatermark));
                                        mJigsawResultAdapter.setWaterMarkBitmap(mBitmapWaterMark);
                                    }

                                    @Override
                                    public void cancle(EditSingleDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        mWaterMarkDialog.show();
                    }
                } else {
                    // Removing restores the add title, recycles the bitmap and passes null to the
                    // adapter, so pages and later saves go without a watermark.
                    mOivWaterMark.getTvTitle().setText(getString(R.string.addWaterMark));
                    mBitmapWaterMark.recycle();
                    mBitmapWaterMark = null;
                    mJigsawResultAdapter.setWaterMarkBitmap(mBitmapWaterMark);
                    mStrWaterMark = null;
                }
                break;
            }
            case R.id.iv_jigsawresultcanmoveAct_remove_tag: {
                // bionics(false) puts the floating image back on its page but hidden; with no
                // floating image the tap does nothing.
                View boniceView = bionics(false);
                if (boniceView == null) {
                    return;
                }
                // The image path stored as a view tag is added to the bottom strip with the hidden
                // view, and the strip is forced visible.
                String path = (String) boniceView.getTag(R.id.imageview_path);
                mJigsawBottomImgItemAdapter.addImgItem(path, boniceView);
                showRvImgItem(true);
                break;
            }
        }
    }

    /**
     * Current auto-scroll state; scrollAction compares against it so one handler loop runs per
     * direction change.
     */
    public int mMoveAction = ACTION_NONE;

    /**
     * These are this class's own scroll states, not MotionEvent action codes.
     */
    public final static int ACTION_NONE = 0;
    public final static int ACTION_DOWN = 1;
    public final static int ACTION_UP = -1;

    /**
     * Observes every touch before child views do, then passes it on unchanged through super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            // A press outside the floating image and both of its tags drops the image back onto
            // its page and shows it.
            case MotionEvent.ACTION_DOWN:
                if (mIMGStickerView != null) {
                    if (!checkPointContain(mIMGStickerView, ev.getRawX(), ev.getRawY()) &&
                            !checkPointContain(mRemoveTag, ev.getRawX(), ev.getRawY()) &&
                            !checkPointContain(mAdjustTag, ev.getRawX(), ev.getRawY())) {
                        bionics(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIMGStickerView != null) {
                    // Keeps the last page found under the finger, so lifting over a gap still
                    // drops onto the page passed before.
                    JigsawLayout jigsawLayout = mJigsawResultAdapter.checkJigsawLayout(ev.getRawX(), ev.getRawY());
                    if (jigsawLayout != null) {
                        mJigsawLayout = jigsawLayout;
                    }
                }
                if (mIMGStickerView != null) {
                    // The top fifth and the bottom quarter of the screen start auto-scroll, faster
                    // the deeper the finger goes. With a screen height of 2000 px, y = 100 gives
                    // (400 − 100) / 10 = 30 px per tick upward, and y = 1900 gives (1900 − 1500) /
                    // 10 = 40 px downward.
                    if (ev.getRawY() < GKAppLication.mScreenHeight / 5) {
                        mSpeed = (int) ((GKAppLication.mScreenHeight / 5 - ev.getRawY()) / 10);
                        scrollAction(ACTION_UP);
                    } else if (ev.getRawY() > (GKAppLication.mScreenHeight * 3 / 4)) {
                        mSpeed = (int) ((ev.getRawY() - GKAppLication.mScreenHeight * 3 / 4) / 10);
                        scrollAction(ACTION_DOWN);
                    } else {
                        scrollAction(ACTION_NONE);
                    }
                }
                break;
            // Any release or cancel stops auto-scroll, even when no image was being dragged.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollAction(ACTION_NONE);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps a scroll state to handler messages: NONE removes both pending loops, UP or DOWN starts
     * one loop.
     */
    private void scrollAction(int action) {
        // Without this guard every move event would start another self-posting loop and the scroll
        // would speed up with each event.
        if (mMoveAction == action) {
            return;
        }
        switch (action) {
            case ACTION_NONE: {
                mHandler.removeMessages(HANDLER_MOVE_DOWN);
                mHandler.removeMessages(HANDLER_MOVE_UP);
                break;
            }
            case ACTION_UP: {
                mHandler.sendEmptyMessage(HANDLER_MOVE_UP);
                break;
            }
            case ACTION_DOWN: {
                mHandler.sendEmptyMessage(HANDLER_MOVE_DOWN);
                break;
            }
        }
        this.mMoveAction = action;
    }

    /**
     * Called by the adapter when an image is tapped; it builds the floating copy that follows the
     * finger.
     */
    @Override
    public void imgClick(SizeImageView imgView) {
        mIMGStickerView = new IMGMoveStickerView(JigsawResultCanMoveActivity.this);
        mIMGStickerView.setCheckInit(mAdjustTag, mRemoveTag, new IMGMoveStickerAdjustHelper.PointListener() {
            @Override
            public void point(int imgX, int imgY, int removeX, int removeY) {
                // The helper gives screen coordinates; subtracting the container's screen position
                // turns them into translations, and half of 30 dp centres each tag on its point.
                int[] location = new int[2];
                mLayoutContainer.getLocationOnScreen(location);
                mAdjustTag.setTranslationX(imgX - location[0] - Utils.dip2px(30) / 2);
                mAdjustTag.setTranslationY(imgY - location[1] - Utils.dip2px(30) / 2);
                mRemoveTag.setTranslationX(removeX - location[0] - Utils.dip2px(30) / 2);
                mRemoveTag.setTranslationY(removeY - location[1] - Utils.dip2px(30) / 2);
            }
        });
        // The floating view copies imgView into mLayoutContainer.
        mIMGStickerView.setSimulateView(imgView, mLayoutContainer);
        // The tapped image's own page is the default drop target until a drag finds another page.
        mJigsawLayout = (JigsawLayout) imgView.getTag(R.id.JigsawLayout_Parent);
    }

    /**
     * A touch on the container drops any floating image; returning false leaves the event for
     * other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        bionics(true);
        return false;
    }

    /**
     * 还原原imgview
     */
    private View bionics(boolean show) {
        // Needs both a floating image and a target page; otherwise nothing changes and null is
        // returned.
        if (mIMGStickerView != null && mJigsawLayout != null) {
            // The floating image is handed to the target page, both tags are hidden and the
            // floating reference is cleared, so a second call returns null.
            View view = mIMGStickerView.bionics(mJigsawLayout);
            mAdjustTag.setVisibility(View.GONE);
            mRemoveTag.setVisibility(View.GONE);
            mIMGStickerView = null;
            // show decides whether the put-back view is visible or hidden; the remove tag hides
            // it.
            if (view != null) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
            return view;
        }
        return null;
    }

    private void hideRvImgItem() {
        if (mRvImgItem != null) {
            mRvImgItem.setVisibility(View.GONE);
        }
    }

    /**
     * Always hides the image strip and its empty view and clears the gallery state, then toggles
     * the template strip and its button state.
     */
    private void showTemplate() {
        if (mRvImgItem != null && mRvImgItem.getVisibility() == View.VISIBLE) {
            mRvImgItem.setVisibility(View.GONE);
        }
        mOivGallery.setAnotherState(false);
        mVRvImgEmpty.setVisibility(View.GONE);
        if (mRvTemplateItem != null) {
            if (mRvTemplateItem.getVisibility() != View.VISIBLE) {
                mRvTemplateItem.setVisibility(View.VISIBLE);
                mOivTemplate.setAnotherState(true);
            } else {
                mRvTemplateItem.setVisibility(View.GONE);
                mOivTemplate.setAnotherState(false);
            }
        }
    }

    /**
     * isShow true forces the image strip open; false toggles it. The template strip is hidden in
     * both cases, and the adapter then refreshes its empty view.
     */
    private void showRvImgItem(boolean isShow) {
        mOivTemplate.setAnotherState(false);
        if (mRvTemplateItem != null && mRvTemplateItem.getVisibility() == View.VISIBLE) {
            mRvTemplateItem.setVisibility(View.GONE);
        }
        if (mRvImgItem != null) {
            if (isShow) {
                mRvImgItem.setVisibility(View.VISIBLE);
                mOivGallery.setAnotherState(true);
            } else {
                if (mRvImgItem.getVisibility() != View.VISIBLE) {
                    mRvImgItem.setVisibility(View.VISIBLE);
                    mOivGallery.setAnotherState(true);
                } else {
                    mRvImgItem.setVisibility(View.GONE);
                    mOivGallery.setAnotherState(false);
                    mVRvImgEmpty.setVisibility(View.GONE);
                }
            }
        }
        if (mJigsawBottomImgItemAdapter != null) {
            mJigsawBottomImgItemAdapter.showHideEmpty();
        }

    }

    /**
     * 刷新 num
     */
    private void refreshPageNum(int index) {
        // The index is stored even when the adapter is not built yet, so the next refresh starts
        // from it.
        this.mCurrentPageIndex = index;
        if (mTvPageNum != null && mJigsawResultAdapter != null) {
            mTvPageNum.setText(mCurrentPageIndex + "/" + mJigsawResultAdapter.getPageCount());
        }
        // Every refresh shows the counter and restarts its 1500 ms hide timer.
        mHandler.sendEmptyMessage(HANDLER_PAGEVIEW_SHOW);
    }

    /**
     * After each scroll the counter follows the page under the screen centre.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (mJigsawResultAdapter != null) {
            JigsawLayout jigsawLayout = mJigsawResultAdapter.checkJigsawLayout(GKAppLication.mScreenWidth / 2, GKAppLication.mScreenHeight / 2);
            if (jigsawLayout != null) {
                // Page numbers are read from an Integer view tag; a layout without one leaves the
                // counter unchanged.
                Object tag = jigsawLayout.getTag();
                if (tag instanceof Integer) {
                    Integer page = (Integer) tag;
                    refreshPageNum(page);
                }
            }
        }
    }

    /**
     * Card mode only: complete builds the adapter on the UI thread, since this callback may arrive
     * on another thread; not complete shows the loading dialog.
     */
    @Override
    public void completePointCount(boolean complete, int count) {
        if (complete) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    makeAdapter(mTypeEntity.getType());
                }
            });
            hideDialogWithState();
        } else {
            showDialogWithState(1000, getString(R.string.loading), null);
        }
    }

    /**
     * Tests a screen point against the view's screen bounds, edges included. A 50 × 50 view at
     * screen (100, 200) contains x 100 to 150 and y 200 to 250.
     */
    public boolean checkPointContain(View view, float pointX, float pointY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return pointX >= location[0] && pointX <= (location[0] + view.getWidth()) &&
                pointY >= location[1] && pointY <= (location[1] + view.getHeight());
    }

    /**
     * 显示删除按钮
     */
    @Override
    public void delImgClick(JigsawBottomImgItemAdapter.DelImgItemHolder holder) {
        // Only reveals the delete control on the tapped strip item.
        holder.delView.setVisibility(View.VISIBLE);
    }

    /**
     * A new template rebuilds every page from the original image list; the removed-images strip is
     * emptied so it does not keep views from the old pages.
     */
    @Override
    public void selectType(int type, int adapterPosition) {
        mType = type;
        makeAdapter(type);
        mRvTemplateItem.smoothScrollToPosition(adapterPosition);
        mJigsawBottomImgItemAdapter.clearList();
    }

    /**
     * shutdown stops the pool from taking new tasks; tasks already queued are still run.
     */
    @Override
    protected void onDestroy() {
        if (mWaterMarkDialog != null) {
            mWaterMarkDialog.dismiss();
            mWaterMarkDialog.onDestory();
            mWaterMarkDialog = null;
        }
        mExecutorService.shutdown();
        super.onDestroy();
    }

    /**
     * 初始化相应的 adapter
     */
    private void makeAdapter(int type) {
        // The previous adapter is released before it is replaced.
        if (mJigsawResultAdapter != null) {
            mJigsawResultAdapter.release();
        }
        // Type 100 uses PuzzleFillAdapter; every other type uses ItemFillAdapter.
        if (type == 100) {
            mJigsawResultAdapter = new PuzzleFillAdapter(this);
        } else {
            mJigsawResultAdapter = new ItemFillAdapter(this);
        }
        mJigsawResultAdapter.setImgClickListener(this);
        mJigsawResultAdapter.setItemList(mImgList, type, mItemContainer);
        // Reapplies the current watermark, so it stays on after a template change.
        mJigsawResultAdapter.setWaterMarkBitmap(mBitmapWaterMark);
    }

    /**
     * Runs on a worker thread: compresses the page bitmap to JPEG at the entity's source path,
     * copies that file to the result path so both hold the same image, marks the entity finished
     * and inserts it. The stamp names both files and sets both entity times.
     */
    private ImgDaoEntity createImgDaoEntity(long stamp, Bitmap bitmap) {
        String srcName = stamp + "_src";
        String resultName = stamp + "_crop";

        String _targetResultPath = FileUtils.getCommonImgFileName(srcName);
        String _targetSrcPath = FileUtils.getCommonImgFileName(resultName);

        ImgDaoEntity entity = new ImgDaoEntity(null, false, mImgProjDaoEntity.getId(),
                new Long(stamp), new Long(stamp),
                "", "",
                0, "",
                "" + _targetSrcPath, "" + _targetResultPath,
                "", "",
                "", "", null,
                mType, null
        );

        // The compressor needs a scratch file, deleted right after compression.
        String edittemp = CompressorUtils.CompressorTempDir + stamp + "_temp.jpg";
        CompressorUtils.compressor_bitmap2destFile_jpg(this, bitmap, entity.getSrcPath(), edittemp);
        FileUtils.deleteFile(edittemp);
        FileUtils.copyFile(entity.getSrcPath(), entity.getResultPath());
        entity.setIsFinished(true);
        //将生成的图片入库
        entity = DaoDataOperateHelper.getInstance().createImg(entity);
        return entity;
    }

    /**
     * Renders one page and stores it; index is the page's position, used later to restore order.
     */
    private class CreateImgRunnable implements Runnable {
        private int index;
        private long time;
        private JigsawLayout jigsawLayout;

        public CreateImgRunnable(int index, long time, JigsawLayout jigsawLayout) {
            this.index = index;
            this.time = time;
            this.jigsawLayout = jigsawLayout;
        }

        @Override
        public void run() {
            // The watermark bitmap is read when the task runs; the second argument is true only
            // for template type 1.
            Bitmap bitmap = jigsawLayout.getResultBitmap(mBitmapWaterMark, mType == 1);
            // A null or recycled bitmap skips everything, so that page gets no entity and no
            // progress step.
            if (bitmap != null && !bitmap.isRecycled()) {
                ImgDaoEntity imgDaoEntity = createImgDaoEntity(time, bitmap);
                // flag carries the page index through the unordered queue to the sort in makePic.
                imgDaoEntity.flag = index;
                mImgDaoQueue.offer(imgDaoEntity);
                BitmapUtils.destroyBitmap(bitmap);
                // Two workers can finish together; the lock keeps both increments.
                synchronized (JigsawResultCanMoveActivity.this) {
                    mProgress++;
                }
                // The handler reads mProgress on the main thread and updates the dialog text.
                mHandler.sendEmptyMessage(HANDLER_LOAD_PROGRESS);
            }
        }
    }
}
