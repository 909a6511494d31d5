/*
 * Abstract base screen that shows one folder's child folders and document projects, filtered by
 * tag, as a grid or a list. Subclasses supply the folder id and say whether it is the root.
 * updateData re-reads that folder from the DAO helper, feeds its folders to the header adapter and
 * its projects to the main adapter, and runs after nearly every edit. Selection mode, search,
 * password-gated actions, drag-into-folder in grid mode and album import all act on the shared
 * fields mFloderDaoEntity and mTag and on the adapter's select set. Background threads for merging
 * and multi-image import post back through mHandler; onDestroy sets mHandler to null, and those
 * threads then skip their UI work.
 */
package com.teltedor.gkscan.ui.activity.baseList;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.AdSwitch;
import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.app.PermissionCompat;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuData;
import com.teltedor.gkscan.bottomMenu.bottomShareMenu.BottomShareMenuFragment;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.GKConfigHolder;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.service.GKImgOperateJobService;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.activity.CameraActivity;
import com.teltedor.gkscan.ui.activity.FloderActivity;
import com.teltedor.gkscan.ui.activity.ImgOperateActivity;
import com.teltedor.gkscan.ui.activity.MoveOrCopySelectFloderActivity;
import com.teltedor.gkscan.ui.activity.ProjectActivity;
import com.teltedor.gkscan.ui.activity.SortActivity;
import com.teltedor.gkscan.ui.activity.TagActivity;
import com.teltedor.gkscan.ui.activity.WebActActivity;
import com.teltedor.gkscan.ui.activity.drawAd.DrawAdActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove.FloderItemInfoHolder;
import com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove.ItemTouchHelperCallBack;
import com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove.ItemTouchMoveListener;
import com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove.MoveToFloderListener;
import com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove.OnStartDragListener;
import com.teltedor.gkscan.ui.adapter.MainItemAdapter;
import com.teltedor.gkscan.ui.adapter.MainItemFloderAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.CustomPopWindow;
import com.teltedor.gkscan.ui.view.DocumentPwdPopuWindow;
import com.teltedor.gkscan.ui.view.FloderItemView;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.ui.view.TopTitleView;
import com.teltedor.gkscan.ui.view.VipLimitDialog;
import com.teltedor.gkscan.ui.view.dialog.EditSingleDialog;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.ClickSpeedUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.ListUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.LoginDialogUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.RealPathFromUriUtils;
import com.teltedor.gkscan.utils.SoftKeyboardUtils;
import com.teltedor.gkscan.utils.TaskVipShowControlUtil;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentGridLayoutManager;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentLinearLayoutManager;
import com.teltedor.gkscan.view.bannerView.BannerView;
import com.teltedor.gkscan.view.picker.RxPicker;
import com.teltedor.gkscan.view.picker.bean.ImageItem;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.teltedor.gkscan.view.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is itself the click, folder-click, folder-menu, touch and password-result listener,
 * so most views and popups report back here. onClick switches on the view id and pwdBack switches
 * on the lock index.
 */
public abstract class BaseMainListActivity extends BaseActivity implements View.OnClickListener, FloderItemView.FloderClickListener, FloderItemView.FloderLongClickListener, MidItemPopuWindow.OperateBack, View.OnTouchListener, DocumentPwdPopuWindow.ResultBack {
    private static final String TAG = "BaseMainListActivity";
    //onActivityResult
    public static final int TAG_MORE_REQUEST = 1002;
    /**
     * Request codes for startActivityForResult. TAG_MORE_REQUEST (above) and TAG_ONE_REQUEST open
     * TagActivity for a selection or for one project, REQUEST_CODE_ALBUM opens the system picker
     * and TAG_DRAWAD_REQUEST opens DrawAdActivity. mHandler also uses TAG_MORE_REQUEST as its
     * import-progress message code.
     */
    public static final int TAG_ONE_REQUEST = 1001;
    public static final int REQUEST_CODE_ALBUM = 1003;
    public static final int TAG_DRAWAD_REQUEST = 1016;
    /**
     * Each INDEX_PWD_* value names the action waiting behind the password window. showPwdPopWindow
     * passes one in, and pwdBack receives it back to decide what to run once the check succeeds.
     */
    public static final int INDEX_PWD_FOLDER_DEL = 1014;
    public static final int INDEX_PWD_FOLDER_RENAME = 1013;
    public static final int INDEX_PWD_FOLDER_LOCK = 1012;
    public static final int INDEX_PWD_TAG = 1011;
    public static final int INDEX_PWD_SAVE = 1010;
    public static final int INDEX_PWD_SHARE = 1009;
    public static final int INDEX_PWD_DEL = 1008;
    public static final int INDEX_PWD_COPYMOVE = 1007;
    public static final int INDEX_PWD_MERGE = 1006;
    public static final int INDEX_PWD_OPEN = 1005;
    public static final int INDEX_PWD_LOCKSELECT = 1004;
    /**
     * PICK_PHOTO is passed to showDialogWithState as the loading state, and mHandler also uses it
     * as the message that hides that dialog.
     */
    public static final int PICK_PHOTO = 1000;
    /**
     * mHandler leaves selection mode on this message; copyOrMove sends it with a 300 ms delay.
     */
    public final static int HANDLER_QUITSELECT = 1015;
    protected ImageView mIvActivity;
    public DrawerLayout mDrawer_layout;
    /**
     * True between the touch helper's startMove and stopMove. dispatchTouchEvent hit-tests folder
     * cells only while this is set.
     */
    private boolean isMoving;
    /**
     * Set on ACTION_DOWN inside the folder strip. canLongPress then returns false, so a press on
     * the header cannot start a project drag.
     */
    private boolean isHeaderClick;
    private RelativeLayout mSearchLayout;//search
    private LinearLayoutManager mLayoutManager;
    /**
     * The current folder. updateData and onResume re-read it, getFloderDaoEntity loads it lazily,
     * and onDestroy nulls it.
     */
    private FloderDaoEntity mFloderDaoEntity;//当前目录
    private XRecyclerView mRecyclerView;//主列表
    private View mHeader;//列表header
    /**
     * On-screen rectangle of the folder strip in global pixels. refreshFloderItemInfo rebuilds it
     * on every grid-mode touch, and it is tested against raw touch coordinates.
     */
    private Rect mFloderRect;//floder
    private MainItemFloderAdapter mFloderAdapter;//Floder列表
    private RecyclerView mFloderContainerRecycler;
    private EditSingleDialog mNewFloderDialog;//新建目录窗口
    private CustomPopWindow mMorePagePopWindow;//菜单
    private CustomPopWindow mMoreBottomPopWindow;//底部菜单
    private CustomPopWindow mFloatItemPopWindow;//浮动itemmenu
    private EditSingleDialog mFloderRenameDialog;//重命名
    private EditSingleDialog mCurrentFloderRenameDialog;//重命名当前目录
    private EditSingleDialog mRenameDialog;//重命名
    private DocumentPwdPopuWindow mDocumentPwdPopuWindow;//密码弹窗

    private GKImageView mIvCancle;
    private LinearLayout mSearchOperateLayout;
    private View mEmptyLayout;
    private View mFirstGuideLayout;
    private EditText mEtSearch;//搜索EditText
    /**
     * The last project tapped. It is kept so that pwdBack can open it once the INDEX_PWD_OPEN
     * password check passes.
     */
    private ImgProjDaoEntity mClickImgProjDaoEntity;//选中文档
    private TextView mSortTextView;
    private CustomPopWindow mSortWindow;
    private FrameLayout mChildContainer;//子Activity容器
    private ObjectAnimator mCamerasShowAnim, mCamerasHideAnim, mSearchOperateLayoutOutAnim, mSearchOperateLayoutInAnim;
    private RelativeLayout mLayoutTopTitleTag;
    /**
     * The tags shared by every selected project when the multi-item tag screen opened.
     * onActivityResult passes them to the adapter together with the tags the screen returns.
     */
    private List<String> mTagListMore;
    /**
     * The active tag filter. Constants.TAG_ALL_TAG shows the folder's own projects plus its child
     * folders. Any other value shows only projects carrying that tag and hides the folder strip.
     */
    private String mTag;
    private ImageView mIvShowListType;
    private TextView mTvShowListType;
    private ArrayList<ImgProjDaoEntity> mMainList = new ArrayList<>();
    private HideSearchRunnable mHideSearchRunnable = new HideSearchRunnable();
    //itemfloder
    private int mGridSpace;
    private String[] mBottomItems = new String[2];
    /**
     * Cell width and gap in pixels, derived from the screen width in initView. Both adapters size
     * their cells from these values.
     */
    private int mImgItemWidth;
    private int mImgPadding;
    private RelativeLayout mTopLayout;
    /**
     * The project and folder that the long-press popups act on. The popup buttons and the password
     * results read these fields rather than the anchor view.
     */
    private ImgProjDaoEntity mSelectImgProj = null;
    private FloderDaoEntity mSelectFloder = null;
    private TopTitleView mTopTitleView;
    private boolean isTabletDevice;
    private int mHeaderHeight;

    protected View mMaskView;
    /**
     * Forwards image-change events to the adapter so that only the affected cell redraws. A null
     * entity is ignored after the base class has handled it.
     */
    @Override
    public void onImgDaoEntityChangeEvent(ImgDaoEntity entity) {
        super.onImgDaoEntityChangeEvent(entity);
        if (entity == null) {
            return;
        }
        if (mMainItemAdapter != null) {
            mMainItemAdapter.notifyItemChanged(entity);
        }
    }
    private int mTopLayoutHeight = -1;
    /**
     * The folder cell the drag pointer hovered last. Its alpha is reset when the drag stops, and
     * it is the move target on ACTION_UP.
     */
    private FloderItemInfoHolder mFloderItemInfoHolder;

    /**
     * Config and device type are read before initView, because the adapters and layout managers
     * built there depend on isGridType and isTabletDevice. The starting tag is all tags. initMask
     * runs last because addView puts the mask into the child container and makes that container
     * visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTabletDevice = DeviceUtils.isTabletDevice(this);
        mGKConfigHolder = GKConfigController.getInstance().getConfig();
        isGridType = mGKConfigHolder.isGridType();
        setContentView(R.layout.activity_mainbase_list);
        mTag = Constants.TAG_ALL_TAG;
        mBottomItems[0] = getString(R.string.delete);
        mBottomItems[1] = getString(R.string.rename);
        setTopTitleViewHeight(new View[]{findViewById(R.id.view_toptitle)});
        initView();
        initMask();
    }

    /**
     * When a new intent reaches this existing instance, the adapter's selection is cleared.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mMainItemAdapter.clearSelect();
    }

    /**
     * Queries the folder for getFloderID only while the cached entity is null; otherwise the cache
     * is returned. updateData and onResume replace the cache on each reload.
     */
    public FloderDaoEntity getFloderDaoEntity() {
        if (mFloderDaoEntity == null) {
            Long floderID = getFloderID();
            mFloderDaoEntity = DaoDataOperateHelper.getInstance().querryFloderByID(floderID);
        }
        return mFloderDaoEntity;
    }

    /**
     * Applies the current grid or list setting to padding, background colors and both layout
     * managers. Column counts are 4 for tablet grid, 2 for tablet list and 3 for phone grid; phone
     * list uses a single vertical linear list. The folder strip gets the same counts. Example: a
     * phone in grid mode with mImgPadding 27 gets 13 px side padding and a 13 px top margin on the
     * strip.
     */
    private void refreshGridView() {
        if (isGridType) {
            mGridSpace = mImgPadding / 2;
            mRecyclerView.setPadding(mGridSpace, 0, mGridSpace, 0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFloderContainerRecycler.getLayoutParams();
            // The layout params can be null before the strip has been attached; the margin is then
            // left unchanged.
            if (layoutParams != null){
                layoutParams.topMargin = mImgPadding / 2;
                mFloderContainerRecycler.setLayoutParams(layoutParams);
            }
        } else {
            mRecyclerView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFloderContainerRecycler.getLayoutParams();
            if (layoutParams != null){
                layoutParams.topMargin = 0;
                mFloderContainerRecycler.setLayoutParams(layoutParams);
            }
        }
        // The separator under the strip is hidden here in both modes. The adapter's size listener
        // shows it again in list mode when folders and projects both exist.
        if (isGridType){
            mRecyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.CE7E7E7));
            mFloderListBottomLine.setBackgroundColor(ContextCompat.getColor(this, R.color.CE7E7E7));
            mFloderListBottomLine.setVisibility(View.GONE);
        }else {
            mRecyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.CEEEFF4));
            mFloderListBottomLine.setBackgroundColor(ContextCompat.getColor(this, R.color.eeeff4));
            mFloderListBottomLine.setVisibility(View.GONE);
        }
            if (isTabletDevice){
                if (isGridType) {
                    mLayoutManager = new WrapContentGridLayoutManager(this, 4);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                }else {
                    mLayoutManager = new WrapContentGridLayoutManager(this, 2);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                }
            }else {
                if (isGridType) {
                    mLayoutManager = new WrapContentGridLayoutManager(this, 3);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                }else {
                    mLayoutManager = new WrapContentLinearLayoutManager(this);
                    mLayoutManager.setOrientation(LinearLayout.VERTICAL);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                }
            }

        if (isGridType) {
            if (isTabletDevice){
                mFloderContainerRecycler.setLayoutManager(new WrapContentGridLayoutManager(this, 4));
            }else {
                mFloderContainerRecycler.setLayoutManager(new WrapContentGridLayoutManager(this, 3));
            }
        }else {
            if (isTabletDevice){
                mFloderContainerRecycler.setLayoutManager(new WrapContentGridLayoutManager(this, 2));
            }else {
                mFloderContainerRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
            }
        }
    }

    public TopTitleView getTopTitleView(){
        return mTopTitleView;
    }

    /**
     * Builds a full-screen translucent view, hidden at first, that subclasses can show through
     * mMaskView.
     */
    private void initMask() {
        mMaskView = new View(this);
        mMaskView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mMaskView.setBackgroundColor(ContextCompat.getColor(this, R.color.maskColor80));
        mMaskView.setVisibility(View.GONE);
        addView(mMaskView);
    }

    /**
     * Wires every view, both adapters and the drag helper. Order matters here: the header is added
     * before setHeaderCount reads the header count, and refreshGridView runs last, once both
     * recycler views are in hand.
     */
    private void initView() {
        mBannerView = (BannerView) findViewById(R.id.bv_mainact_mainitem_ad);
        checkBannerView();
        // Listens on the app-wide RxBus for the string Refresh_UserInfo and rechecks the banner on
        // the main thread. onDestroy disposes this subscription.
        mDisposable_refreshUser = RxBus.singleton().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (s.equals("Refresh_UserInfo")) {
                            checkBannerView();
                        }
                    }
                });
        mDrawer_layout = (DrawerLayout) findViewById(R.id.activity_main);
        mTopLayout = (RelativeLayout) findViewById(R.id.layout_mainact_top);
        mTopTitleView = (TopTitleView) findViewById(R.id.layout_mainact_topTitle);
        mRecyclerView = (XRecyclerView) findViewById(R.id.rcv_mainact_mainitem_list);
        mRecyclerView.setNoMore(true);//防止没有更多报错
        // Paging is off: the list holds everything the database returns, and onLoadMore only ends
        // the footer spinner.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        mRecyclerView.getDefaultFootView().setLoadingHint(getString(R.string.str_basemainlist_loadingmore));
        mRecyclerView.getDefaultFootView().setNoMoreHint(getString(R.string.str_basemainlist_loadmore));
        //header
        mHeader = LayoutInflater.from(this).inflate(R.layout.header_mainact, null);
        // Pull-to-refresh reloads from the database synchronously, then ends the spinner 500 ms
        // later on a new Handler.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                updateData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.refreshComplete();
                    }
                }, 500);

            }

            //加载更多
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.loadMoreComplete();
                    }
                }, 500);
                mRecyclerView.setNoMore(true);
            }
        });

        // Worked sizes: on a 1080 px phone the gap is 1080*0.1/4 = 27 and a cell is 1080*0.3 =
        // 324, so three cells plus four gaps fill 972+108 = 1080. On a 1600 px tablet the gap is
        // 160/5 = 32 and a cell is 1600*0.9/4 = 360, so four cells plus five gaps fill 1440+160 =
        // 1600.
        if (isTabletDevice){
            mImgPadding = (int) (GKAppLication.mScreenWidth * 0.1f) / 5;
            mImgItemWidth =  (int) ((GKAppLication.mScreenWidth * 0.9f)/4);
        }else {
            mImgPadding = (int) (GKAppLication.mScreenWidth * 0.1f) / 4;
            mImgItemWidth = (int) (GKAppLication.mScreenWidth * 0.3f);
        }

        mRecyclerView.addHeaderView(mHeader);
        initHeaderView(mHeader);
        // The start-drag callback lets the adapter begin a drag from its own view.
        // mItemTouchHelper is only assigned a few lines below, so the callback checks it for null.
        mMainItemAdapter = new MainItemAdapter(this, mImgItemWidth, mImgPadding, mLayoutManager, new OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                if (mItemTouchHelper != null){
                    mItemTouchHelper.startDrag(viewHolder);
                }
            }
        });
        mItemTouchHelperCallBack = new ItemTouchHelperCallBack(new ItemTouchMoveListener() {
            // Any manual reorder sets the sort type to 0 in memory and greys the sort label. Swaps
            // are refused while mCanImgMove is false, which is the case while the pointer is over
            // the folder strip. The header count is passed so that adapter positions skip the
            // header row.
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder, int srcPosition, int targetPosition) {
                // Swapping data here
                mGKConfigHolder.setSortType(0);
                if (mSortTextView != null){
                    mSortTextView.setTextColor(ContextCompat.getColor(BaseMainListActivity.this, R.color.sortNotSelectColor));
                }
                if (mMainItemAdapter == null || mRecyclerView == null || !mCanImgMove)return false;
                    return mMainItemAdapter.onItemMove(srcPosition, targetPosition, mRecyclerView.getHeaderCount());

            }

            @Override
            public boolean onItemRemove(RecyclerView.ViewHolder holder, int position) {
                if (mMainItemAdapter == null || mRecyclerView == null)return false;
                    return mMainItemAdapter.onItemRemove(holder, position, mRecyclerView.getHeaderCount());

            }

            // Remembers the dragged holder for dispatchTouchEvent and turns off pull-to-refresh
            // while the drag lasts.
            @Override
            public void startMove(RecyclerView.ViewHolder holder) {
                if (holder instanceof MainItemAdapter.MainItemViewHolder) {
                    mViewHolder = (MainItemAdapter.MainItemViewHolder) holder;
                    if (mRecyclerView != null) {
                        isMoving = true;
                        mRecyclerView.setPullRefreshEnabled(false);
                    }
                }
            }

            // Undoes the 0.8 scale applied while hovering over a folder, re-enables
            // pull-to-refresh and restores the last hovered folder's alpha to 1.
            @Override
            public void stopMove(RecyclerView.ViewHolder holder) {
                if (holder instanceof MainItemAdapter.MainItemViewHolder) {
                    mViewHolder = (MainItemAdapter.MainItemViewHolder) holder;
                    if (mViewHolder != null) {
                        mViewHolder.getRootView().setScaleX(1f);
                        mViewHolder.getRootView().setScaleY(1f);
                    }
                }
                if (mRecyclerView != null) {
                    isMoving = false;
                    mRecyclerView.setPullRefreshEnabled(true);
                    if (mFloderItemInfoHolder != null) {
                        mFloderItemInfoHolder.getViewHolder().getMainFloderView().setAlpha(1.0f);
                    }
                }
            }

            // Drag-reordering is allowed only in grid mode and only when no tag filter is active.
            @Override
            public boolean canMove() {
                if (!Constants.TAG_ALL_TAG.equals(mTag))return false;
                return isGridType;
            }

            // A long press starts a drag only under the all-tags filter, only when the press did
            // not begin in the folder strip, and only while reordering is allowed.
            @Override
            public boolean canLongPress() {
                if (!Constants.TAG_ALL_TAG.equals(mTag))return false;
                if (isHeaderClick){
                    return false;
                }else {
                    return mCanImgMove;
                }
            }
        }, new MoveToFloderListener() {
            // The touch helper asks this whether the drop lands on a folder. The value is computed
            // in dispatchTouchEvent on ACTION_MOVE.
            @Override
            public boolean moveToFloder() {
                return mMoveFindFloder;
            }
        });
        mItemTouchHelper = new ItemTouchHelper(mItemTouchHelperCallBack);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mMainItemAdapter.setGrid(isGridType);
        // Receives the adapter's item count. Grid mode: one background color when folders or
        // projects exist, the other when both are empty. List mode with folders: the separator
        // shows only when projects exist too and no tag filter is on, and hides when the project
        // list is empty.
        mMainItemAdapter.setEmptyListener(new MainItemAdapter.DataSizeListener() {
            @Override
            public void size(int size) {
                if (isGridType){
                    mFloderListBottomLine.setVisibility(View.GONE);
                    if (mFloderAdapter.getItemCount() > 0 || size > 0){
                        mRecyclerView.setBackgroundColor(ContextCompat.getColor(BaseMainListActivity.this, R.color.CE7E7E7));
                    }else {
                        mRecyclerView.setBackgroundColor(ContextCompat.getColor(BaseMainListActivity.this, R.color.CEEEFF4));
                    }
                }else if (mFloderAdapter.getItemCount() > 0) {
                    if (size > 0) {
                        if (mFloderListBottomLine.getVisibility() != View.VISIBLE && Constants.TAG_ALL_TAG.equals(mTag)){
                            mFloderListBottomLine.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mFloderListBottomLine.getVisibility() != View.GONE){
                            mFloderListBottomLine.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // Records an analytics event, then opens an unlocked project directly. A locked project
        // goes through the password window with INDEX_PWD_OPEN, and pwdBack opens
        // mClickImgProjDaoEntity afterwards.
        mMainItemAdapter.setItemClickListener(new MainItemAdapter.ItemClickListener() {
            @Override
            public void itemClick(View view, ImgProjDaoEntity projDaoEntity) {
                Map<String, Object> map = new HashMap<>();
                map.put("type", "DOC-10");
                MobclickAgent.onEventObject(BaseMainListActivity.this, "DOC", map);
                mClickImgProjDaoEntity = projDaoEntity;
                if (!projDaoEntity.getLock()) {
                    ProjectActivity.startProjectActivity(BaseMainListActivity.this, projDaoEntity, true, null);
                } else {
                    lockOperate(BaseMainListActivity.INDEX_PWD_OPEN);
                }
            }
        });
        // Folder cells stop reacting while the project list is in selection mode and become
        // operable again when it ends.
        mMainItemAdapter.setSelectModeChangeListener(new MainItemAdapter.SelectModeChangeListener() {
            @Override
            public void selectMode(boolean isSelectMode) {
                if (mMainItemAdapter.isSelectMode()) {
                    mFloderAdapter.setOperable(false);
                } else {
                    mFloderAdapter.setOperable(true);
                }
            }
        });
        // Runs on every selection change and keeps the count label, lock button, merge button,
        // select-all label and bottom menu in step with the adapter's select set.
        mMainItemAdapter.setSelectListener(new MainItemAdapter.SelectListener() {
            @Override
            public void select(boolean isSelectAll, Set<ImgProjDaoEntity> selectItemSet, List list) {
                if (mTvSelecltModeSelectNum != null) {
                    mTvSelecltModeSelectNum.setText(getString(R.string.select_num, selectItemSet.size()));
                }
                // The lock button offers unlock only when every selected project is locked. A
                // mixed or fully unlocked selection offers lock.
                if (mMainItemAdapter.isSelectAllLock()) {
                    mBtnBottomLock.getIvLogo().setImageResource(R.mipmap.ic_unlock);
                    mBtnBottomLock.getTvTitle().setText("" + getString(R.string.unlock));
                } else {
                    mBtnBottomLock.getIvLogo().setImageResource(R.mipmap.ic_lock);
                    mBtnBottomLock.getTvTitle().setText("" + getString(R.string.lock));
                }
                // Selecting anything enters selection mode. Merge needs at least two projects:
                // with one selected, the merge button is dimmed and its listener removed, so taps
                // on it do nothing.
                if (selectItemSet != null && selectItemSet.size() > 0) {
                    joinSelectMode();
                    if (selectItemSet != null && selectItemSet.size() <= 1) {
                        mBtnBottomMerge.setAlpha(0.5f);
                        mBtnBottomMerge.setOnClickListener(null);
                    } else {
                        mBtnBottomMerge.setAlpha(1f);
                        mBtnBottomMerge.setOnClickListener(BaseMainListActivity.this);
                    }
                } else {
                    mBtnBottomMerge.setAlpha(1f);
                }

                if (list != null && list.size() == 0) {//没有选中项
                    //如果为空点亮设置为关闭全选，否则为全选
                    if (mTvSelecltModeSelectAll.getText().toString().equals(Constants.Select_All)) {
                        mTvSelecltModeSelectAll.setText(Constants.Select_All_Cancle);
                    } else {
                        mTvSelecltModeSelectAll.setText(Constants.Select_All);
                    }
                } else {
                    if (isSelectAll) {//全选
                        mTvSelecltModeSelectAll.setText(Constants.Select_All_Cancle);
                    } else {
                        mTvSelecltModeSelectAll.setText(Constants.Select_All);
                    }
                }
                // With nothing selected, the bottom menu is dimmed and a mask view takes its
                // clicks.
                if (selectItemSet.size() <= 0) {
                    mLayoutSelectBottomMenu.setAlpha(0.5f);
                    mLayoutSelectBottomMenuClickMask.setVisibility(View.VISIBLE);//点击事件拦截
                } else {
                    mLayoutSelectBottomMenu.setAlpha(1f);
                    mLayoutSelectBottomMenuClickMask.setVisibility(View.GONE);//取消点击事件拦截
                }
            }
        });
        // Stores the project for the popup buttons and shows a 300x162 dp menu over the cell. x =
        // (anchorWidth - popupWidth)/2 centers it horizontally. Example for y: a 486 px popup on a
        // 300 px anchor gives (486-300)/2 = 93 and y = -(486-93) = -393. Measured from the
        // anchor's bottom edge, the popup then overhangs the anchor by 93 px above and below.
        mMainItemAdapter.setItemLongClickListener(new MainItemAdapter.ItemLongClickListener() {
            @Override
            public void itemLongClick(ImgProjDaoEntity projDaoEntitiy, View viewAnchor) {
                mSelectImgProj = projDaoEntitiy;
                if (mFloatItemPopWindow == null) {
                    mFloatItemPopWindow = new CustomPopWindow.PopupWindowBuilder(BaseMainListActivity.this).size(Utils.dip2px(300), Utils.dip2px(162))
                            .setView(R.layout.layout_mainact_popu_itemclick)
                            .setFocusable(true)
                            .setShadow(false)
                            .setViewListener(new CustomPopWindow.ViewListener() {
                                @Override
                                public void viewHandler(View view) {
                                    mBtnFloatItemMenuTag = view.findViewById(R.id.layout_mainact_popu_itemmenu_tag);
                                    mBtnFloatItemMenuRename = view.findViewById(R.id.layout_mainact_popu_itemmenu_rename);
                                    mBtnFloatItemMenuDel = view.findViewById(R.id.layout_mainact_popu_itemmenu_del);
                                    mBtnFloatItemMenuTag.setOnClickListener(BaseMainListActivity.this);
                                    mBtnFloatItemMenuRename.setOnClickListener(BaseMainListActivity.this);
                                    mBtnFloatItemMenuDel.setOnClickListener(BaseMainListActivity.this);
                                }
                            }).setShowStateListener(new CustomPopWindow.ShowStateListener() {
                                @Override
                                public void show() {

                                }

                                @Override
                                public void hide() {
                                }
                            })
                            .setOutsideTouchable(true)
                            .create();
                    mFloatItemPopWindow.showAsDropDown(BaseMainListActivity.this, viewAnchor, (viewAnchor.getWidth() - mFloatItemPopWindow.getWidth()) / 2, -(mFloatItemPopWindow.getHeight() - (mFloatItemPopWindow.getHeight() - viewAnchor.getHeight()) / 2));
                } else {
                    mFloatItemPopWindow.showAsDropDown(BaseMainListActivity.this, viewAnchor, (viewAnchor.getWidth() - mFloatItemPopWindow.getWidth()) / 2, -(mFloatItemPopWindow.getHeight() - (mFloatItemPopWindow.getHeight() - viewAnchor.getHeight()) / 2));
                }
            }
        });
        mRecyclerView.setAdapter(mMainItemAdapter);
        //firstGuide
        mFirstGuideLayout = (View) findViewById(R.id.layout_mainact_firstguide);
        mFirstGuideLayout.findViewById(R.id.firstguide_danju).setOnClickListener(this);
        mFirstGuideLayout.findViewById(R.id.firstguide_wenjian).setOnClickListener(this);
        mFirstGuideLayout.findViewById(R.id.firstguide_zhengjian).setOnClickListener(this);

        mEmptyLayout = (View) findViewById(R.id.layout_mainact_empty);
        //search
        mSearchLayout = (RelativeLayout) findViewById(R.id.layout_mainact_search);
        //searchmask
        mSearchLayoutMask = (View) findViewById(R.id.layout_mainact_search_mask);
        mSearchLayoutMask.setOnClickListener(this);

        mSearchLayoutEmpty = (View) findViewById(R.id.layout_mainact_search_empty);
        findViewById(R.id.tv_mainact_operate_cancle).setOnClickListener(this);
        mIvCancle = (GKImageView) findViewById(R.id.iv_mainact_operate_cancle);
        mIvCancle.setOnClickListener(this);
        mSearchOperateLayout = (LinearLayout) findViewById(R.id.layout_mainact_search_operate);
        mEtSearch = (EditText) findViewById(R.id.tv_mainact_operate_searchAnim);
        // Each text change re-queries every project in the database, not just this folder, and
        // gives the list to the adapter with the trimmed keyword. A non-empty query with no hits
        // shows the empty view. An empty query hides that view and shows the dim mask again.
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                if (s.length() > 0) {
                    if (mIvCancle.getVisibility() != View.VISIBLE) {
                        mIvCancle.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mIvCancle.getVisibility() != View.GONE) {
                        mIvCancle.setVisibility(View.GONE);
                    }
                }
                String keyWord = mEtSearch.getText().toString().trim();
                List<ImgProjDaoEntity> listSearch = DaoDataOperateHelper.getInstance().querryAllImgProj();
                mMainItemAdapter.setSearchKey(listSearch, keyWord);
                if (s.length() > 0) {
                    if (mMainItemAdapter.getSearchItemCount() > 0) {
                        mSearchLayoutEmpty.setVisibility(View.GONE);
                        mSearchLayoutMask.setVisibility(View.GONE);
                    } else {
                        mSearchLayoutEmpty.setVisibility(View.VISIBLE);
                    }

                } else {
                    mSearchLayoutEmpty.setVisibility(View.GONE);
                    mSearchLayoutMask.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mLayoutImgSrc = findViewById(R.id.layout_mainact_imgSrc);
        mIvTakephoto = (GKImageView) findViewById(R.id.iv_mainact_takephoto);
        // The capture button gets two listeners: the touch listener only changes its alpha, and
        // the click listener opens the camera.
        mIvTakephoto.setOnTouchListener(this);
        mIvTakephoto.setOnClickListener(this);

        mtoRechargeTv = findViewById(R.id.iv_mainact_torecharge);
        mtoRechargeTv.setOnClickListener(this);
        mtoRechargeTvClose = findViewById(R.id.iv_mainact_torecharge_close);
        mtoRechargeTvClose.setOnClickListener(this);

        mVListBottomView = (View) findViewById(R.id.v_mainact_mainitem_list_bottom);
        mLayoutSelectBottomMenuBg = findViewById(R.id.layout_mainact_select_bottomMenu_bg);
        mLayoutSelectBottomMenu = findViewById(R.id.layout_mainact_select_bottomMenu);
        mLayoutSelectBottomMenuClickMask = findViewById(R.id.layout_mainact_select_bottomMenu_mask);
        mLayoutSelecltMode = (View) findViewById(R.id.layout_selecctMode);
        mTvSelecltModeSelectAll = (TextView) findViewById(R.id.tv_mainact_selectmode_top_selectAll);
        mTvSelecltModeSelectAll.setOnClickListener(this);
        mTvSelecltModeSelectNum = (TextView) findViewById(R.id.tv_mainact_selectmode_top_selectNum);
        mTvSelecltModeSelectCanale = (TextView) findViewById(R.id.tv_mainact_selectmode_top_selectCancle);
        mTvSelecltModeSelectCanale.setOnClickListener(this);
        mBtnBottomLock = (OperateItemView) findViewById(R.id.layout_mainact_select_bottomMenu_lock);
        mBtnBottomLock.setOnClickListener(this);
        mBtnBottomMerge = (View) findViewById(R.id.layout_mainact_select_bottomMenu_merge);
        mBtnBottomMerge.setOnClickListener(this);
        mBtnBottomDelSelect = findViewById(R.id.layout_mainact_select_bottomMenu_del);
        mBtnBottomDelSelect.setOnClickListener(this);
        mBtnBottomCopyOrMoveSelect = findViewById(R.id.layout_mainact_select_bottomMenu_copymove);
        mBtnBottomCopyOrMoveSelect.setOnClickListener(this);
        mBtnBottomMore = findViewById(R.id.layout_mainact_select_bottomMenu_more);
        mBtnBottomMore.setOnClickListener(this);

        // The header was added above, so the count read here includes it, and the adapter can
        // offset positions by it.
        mMainItemAdapter.setHeaderCount(mRecyclerView.getHeaderCount());

        // Tablets show each action as its own title-bar button. Phones show search plus a More
        // button that opens a popup menu with the same actions. rightClick switches on the string
        // tags given here.
        if (isTabletDevice){
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.mainact_operate_searchlogo_table, "Search", getString(R.string.tip_search)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.mainact_operate_searchlogo_ablum, "Fromablum", getString(R.string.tip_fromablum)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.mainact_operate_newfloder_table, "CreateFloder", getString(R.string.tip_createFloder)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.mainact_operate_sort_table, "Sort", getString(R.string.tip_sort)));
            mIvShowListType = (ImageView) mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.mainact_operate_list_table, "ShowList", getString(R.string.str_more_showmode_list)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.mainact_operate_select_table, "Select", getString(R.string.tip_select)));
        }else {
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.mainact_operate_searchlogo_table, "Search", getString(R.string.tip_search)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.page_more, "More", getString(R.string.tip_more)));
        }

        // An empty title puts the old one back. A name already used by a sibling folder in the
        // parent folder is rejected. Otherwise the trimmed title is stored with a new update time and the
        // list reloads.
        mTopTitleView.setRenameBack(new TopTitleView.RenameBack() {
            @Override
            public void rename(String rename) {
                if (TextUtils.isEmpty(rename)) {
                    ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameNotEmpty));
                    mTopTitleView.setEditTitle(mFloderDaoEntity.getTitle());
                    return;
                } else {
                    FloderDaoEntity querryFloderByID = DaoDataOperateHelper.getInstance().querryFloderByID(mFloderDaoEntity.getParentFloderId());
                    if (DaoDataOperateHelper.getInstance().hasSameNameFloder(querryFloderByID, rename.trim())) {
                        ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameHaved));
                        return;
                    } else {
                        long time = System.currentTimeMillis();
                        mFloderDaoEntity.setUpdateDate(time);
                        mFloderDaoEntity.setTitle(rename.trim());
                        DaoDataOperateHelper.getInstance().updateFloder(mFloderDaoEntity);
                        updateData();
                    }
                }
            }
        });
        // Title-bar buttons are dispatched by the tag of their RightBtnHolder. Left and title
        // clicks go to topLeftClick and topTitleClick, which are empty here for subclasses to
        // override.
        mTopTitleView.setTopBtnClick(new TopTitleView.TopBtnClick() {
            @Override
            public void leftClick(View leftBtnView) {
                topLeftClick();
            }

            @Override
            public void rightClick(View rightBtnView, TopTitleView.RightBtnHolder holder) {
                switch (holder.btnTag) {
                    case "Search":
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", "DOC-05");
                        MobclickAgent.onEventObject(BaseMainListActivity.this, "DOC", map);
                        showSearchPage();
                        break;
                    case "Fromablum":
                        fromAblum();
                        break;
                    case "CreateFloder":
                        createFloder(rightBtnView);
                        break;
                    case "Sort":
                        sortItem(rightBtnView);
                        break;
                    case "ShowList":
                        showListMode();
                        break;
                    case "Select":
                        toggleSelectMode();
                        break;
                    case "Activity":
                        Map<String, Object> mapAppearance = new HashMap<>();
                        mapAppearance.put("type", "DOC-01");
                        MobclickAgent.onEventObject(BaseMainListActivity.this, "DOC", mapAppearance);
                        WebActActivity.launch(BaseMainListActivity.this);
                        break;
                    case "More":
                        showTopMore(rightBtnView);
                        break;
                }
            }

            @Override
            public void titleClick(View titleView) {
                topTitleClick(titleView);
            }
        });
        // Runs last, once mRecyclerView and the folder strip both exist. It also installs the
        // layout managers for the current mode.
        refreshGridView();
    }

    /**
     * Builds the share, save-to-album and tag menu for the current selection once and reuses it.
     * It opens one anchor width to the right and popupHeight+20 px above the anchor's bottom edge.
     */
    private void showBottomMore(View viewAnchor) {
        if (mMoreBottomPopWindow == null) {
            mMoreBottomPopWindow = new CustomPopWindow.PopupWindowBuilder(BaseMainListActivity.this)
                    .setView(R.layout.layout_mainact_bottom_more)
                    .setFocusable(true)
                    .setShadow(false)
                    .setViewListener(new CustomPopWindow.ViewListener() {
                        @Override
                        public void viewHandler(View view) {
                            view.findViewById(R.id.layout_more_share).setOnClickListener(BaseMainListActivity.this);
                            view.findViewById(R.id.layout_more_saveToAlbum).setOnClickListener(BaseMainListActivity.this);
                            view.findViewById(R.id.layout_more_tag).setOnClickListener(BaseMainListActivity.this);
                        }
                    })
                    .setOutsideTouchable(true)
                    .setShowStateListener(new CustomPopWindow.ShowStateListener() {
                        @Override
                        public void show() {

                        }

                        @Override
                        public void hide() {

                        }
                    })
                    .create();
            mMoreBottomPopWindow.showAsDropDown(BaseMainListActivity.this, viewAnchor, viewAnchor.getWidth(), -(mMoreBottomPopWindow.getHeight() + 20));
        } else {
            mMoreBottomPopWindow.showAsDropDown(BaseMainListActivity.this, viewAnchor, viewAnchor.getWidth(), -(mMoreBottomPopWindow.getHeight() + 20));
        }


    }

    /**
     * The phone More menu, built once. viewHandler keeps the new-folder and sort rows and the
     * list-type views. On each show, new-folder and sort are hidden when a tag filter is active
     * and shown under all tags.
     */
    private void showTopMore(View viewAnchor) {
        if (mMorePagePopWindow == null) {
            mMorePagePopWindow = new CustomPopWindow.PopupWindowBuilder(BaseMainListActivity.this).setView(R.layout.layout_mainact_more).setFocusable(true)
                    .setShadow(false)
                    .setViewListener(new CustomPopWindow.ViewListener() {
                        @Override
                        public void viewHandler(View view) {
                            view.findViewById(R.id.layout_more_album).setOnClickListener(BaseMainListActivity.this);
                            mVNewFloder = view.findViewById(R.id.layout_more_newFloder);
                            mVNewFloder.setOnClickListener(BaseMainListActivity.this);
                            //排序
                            mVSort = view.findViewById(R.id.layout_more_sort);
                            mVSort.setOnClickListener(BaseMainListActivity.this);
                            view.findViewById(R.id.layout_more_select).setOnClickListener(BaseMainListActivity.this);
                            view.findViewById(R.id.layout_more_showListMode).setOnClickListener(BaseMainListActivity.this);
                            mIvShowListType = (ImageView) view.findViewById(R.id.iv_more_showlisttype);
                            mTvShowListType = (TextView) view.findViewById(R.id.tv_more_showlisttype);
                            // Syncs the list-type icon and text with the saved grid setting as
                            // soon as the menu's views exist.
                            refreshListTypeView();
                        }
                    })
                    .setOutsideTouchable(true)
                    .setShowStateListener(new CustomPopWindow.ShowStateListener() {
                        @Override
                        public void show() {
                            if (Constants.TAG_ALL_TAG.equals(mTag)) {
                                mVNewFloder.setVisibility(View.VISIBLE);
                                mVSort.setVisibility(View.VISIBLE);

                            } else {
                                mVNewFloder.setVisibility(View.GONE);
                                mVSort.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void hide() {

                        }
                    })
                    .create();
            mMorePagePopWindow.showAsDropDown(BaseMainListActivity.this, viewAnchor, viewAnchor.getWidth(), -viewAnchor.getHeight());
        } else {
            mMorePagePopWindow.showAsDropDown(BaseMainListActivity.this, viewAnchor, viewAnchor.getWidth(), -viewAnchor.getHeight());
        }
    }

    /**
     * Recomputes the folder strip's on-screen rect and the rect of every folder cell the adapter
     * tracks. dispatchTouchEvent compares raw touch points with these. The rects are rebuilt on
     * every event, so they follow the list when it scrolls.
     */
    private void refreshFloderItemInfo() {
        if (mFloderContainerRecycler != null) {
            mFloderRect = new Rect();
            mFloderContainerRecycler.getGlobalVisibleRect(mFloderRect);
            if (mFloderAdapter != null) {
                Set<FloderItemInfoHolder> floderItemInfoHolders = mFloderAdapter.getViewHolderSet();
                if (floderItemInfoHolders != null) {
                    for (FloderItemInfoHolder floderItemInfoHolder : floderItemInfoHolders) {
                        Rect rect = new Rect();
                        floderItemInfoHolder.getViewHolder().getMainFloderView().getGlobalVisibleRect(rect);
                        floderItemInfoHolder.setRect(rect);
                    }
                }
            }
        }
    }

    /**
     * Dialog rows and stored sort types run in opposite order: row 0 is type 2, row 1 is type 1
     * and row 2 is type 0. Example: a stored type 0 preselects row 2. Tapping row 1 then sorts the
     * adapter with 1, stores 1 and re-sorts the folder strip by creation date.
     */
    private void sortItem(View rightBtnView) {
        if (mSortWindow == null) {
            int type = mGKConfigHolder.getSortType();
            int current = 0;
            switch (type) {
                case 0:
                    current = 2;
                    break;
                case 1:
                    current = 1;
                    break;
                case 2:
                    current = 0;
                    break;
            }
            MaterialDialog.Builder builder = MaterialDialogUtils.showSingleListDialog(BaseMainListActivity.this, "排序", new String[]{
                    getString(R.string.str_sort_dry)
                    , getString(R.string.str_sort_createtime)
                    , getString(R.string.str_sort_updatetime)});
            builder.negativeText("前往自定义排序");
            // Choosing custom sort opens SortActivity for the current folder and sets type 2, saved
            // like the other choices. Under type 2 showFloders keeps folders in stored order.
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    SortActivity.launchFloder(BaseMainListActivity.this, getFloderDaoEntity());
                    mGKConfigHolder.setSortType(2);
                    GKConfigController.getInstance().saveConfig(mGKConfigHolder);
                }
            });
            // On a choice: dismiss the dialog, sort the projects in the adapter, store the type,
            // re-sort the folder strip through showFloders, then save the config.
            builder.itemsCallbackSingleChoice(current, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            mMainItemAdapter.sort(2);
                            mGKConfigHolder.setSortType(2);
                            showFloders(mListFloder);
                            break;
                        case 1:
                            mMainItemAdapter.sort(1);
                            mGKConfigHolder.setSortType(1);
                            showFloders(mListFloder);
                            break;
                        case 2:
                            mMainItemAdapter.sort(0);
                            mGKConfigHolder.setSortType(0);
                            showFloders(mListFloder);
                            break;

                    }
                    GKConfigController.getInstance().saveConfig(mGKConfigHolder);
                    if (mSortWindow != null) {
                        mSortWindow.dissmiss();
                    }
                    return true;
                }
            });
            builder.show();
        }
    }

    /**
     * The icon and text name the mode that a tap switches to: list mode shows the thumbnail
     * choice, grid mode shows the list choice. The views can be null before the menu or title bar
     * has created them.
     */
    private void refreshListTypeView() {
        if (mGKConfigHolder != null) {
            if (!mGKConfigHolder.isGridType()) {
                if (mIvShowListType != null) {
                    if (isTabletDevice){
                        mIvShowListType.setImageResource(R.mipmap.mainact_operate_table_table);
                    }else {
                        mIvShowListType.setImageResource(R.mipmap.ic_showmode_thumb);
                    }
                }
                if (mTvShowListType != null) {
                    mTvShowListType.setText(getString(R.string.str_more_showmode_thumb));
                }
            } else {
                if (mIvShowListType != null) {
                    if (isTabletDevice){
                        mIvShowListType.setImageResource(R.mipmap.mainact_operate_list_table);
                    }else {
                        mIvShowListType.setImageResource(R.mipmap.ic_showmode_list);
                    }
                }
                if (mTvShowListType != null) {
                    mTvShowListType.setText(getString(R.string.str_more_showmode_list));
                }
            }
        }
    }

    /**
     * Inside a subfolder (parent id above 0), a new folder needs login data, or the login flow
     * starts, and VIP status, or the limit dialog shows. With a parent id of 0 or below, no
     * account check runs. The name dialog is built once and shown again on later calls.
     */
    private void createFloder(View anchorView) {
        try {
            if (mFloderDaoEntity.getParentFloderId() > 0) {
                if (UserInfoController.getInstance().getAvailableUserInfo() == null || UserInfoController.getInstance().getAvailableUserInfo().isEmpty()) {
                    LoginDialogUtils.toLogin(BaseMainListActivity.this);
                    return;
                }
                boolean isLogin = UserInfoController.getInstance().isLogin();
                boolean isVip = UserInfoController.getInstance().isLogin() && UserInfoController.getInstance().isVip();
                if (!isLogin || !isVip) {
                    if (mVipLimitDialog == null) {
                        mVipLimitDialog = new VipLimitDialog(this, getString(R.string.vip_limit_floder_title1), getString(R.string.vip_limit_floder_title2));
                    }
                    mVipLimitDialog.show();
                    return;
                }
            }
            if (mNewFloderDialog == null) {
                mNewFloderDialog = DialogUtils.showEditDialog(this, getString(R.string.str_new_floder), getString(R.string.str_basemainlist_newFloderName), false, new EditSingleDialog.BtnClickBack() {
                    @Override
                    public void ok(EditSingleDialog dialog, String text) {
                        // An empty name is rejected with a toast and the dialog stays open. A
                        // trimmed name already used by a child of the current folder is rejected
                        // the same way.
                        if (TextUtils.isEmpty(text)) {
                            ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameNotEmpty));
                            return;
                        } else {
                            if (DaoDataOperateHelper.getInstance().hasSameNameFloder(mFloderDaoEntity, text.trim())) {
                                ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameHaved));
                                return;
                            } else {
                                Map<String, Object> map = new HashMap<>();
                                map.put("type", "DOC-08");
                                MobclickAgent.onEventObject(BaseMainListActivity.this, "DOC", map);
                                // Creation and update time are the same instant, and the new
                                // folder's parent is the current folder.
                                long time = System.currentTimeMillis();
                                Long floderID = mFloderDaoEntity.getId();
                                DaoDataOperateHelper.getInstance().createFloder(text.trim(), floderID, time, time);
                                updateData();
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void cancle(EditSingleDialog dialog) {
                        dialog.dismiss();
                    }
                });
            } else {
                mNewFloderDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows a pulsing hint image above the capture button 500 ms later. The First_BaseMainList
     * flag defaults to true and is set to false right after the hint is posted, whether or not the
     * popup manages to show.
     */
    public void showGuide() {
        boolean b = (boolean) SharedPreferencesHelper.getInstance().get("First_BaseMainList", true);
        if (b) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!isTabletDevice){
                        GKImageView imageView = new GKImageView(BaseMainListActivity.this);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(150), Utils.dip2px(50)));
                        imageView.setImageResource(R.mipmap.first_mainact);
                        CustomPopWindow build = new CustomPopWindow.PopupWindowBuilder(BaseMainListActivity.this).setView(imageView)
                                .setFocusable(true)
                                .setTouchAble(false)
                                .setViewListener(new CustomPopWindow.ViewListener() {
                                    @Override
                                    public void viewHandler(View view) {
                                        ViewAnimationUtils.breathingLight(view, 1f, 0.7f);
                                    }
                                })
                                .setOutsideTouchable(true).create();
                        try {
                            // The phone offset centers the hint on the capture button,
                            // -(hintWidth/2 - buttonWidth/2). y lifts it by the button's height
                            // plus its own so that it sits above the button. Exceptions while
                            // showing are caught and dropped.
                            build.showAsDropDown(BaseMainListActivity.this, mIvTakephoto, -(build.getWidth() / 2 - mIvTakephoto.getWidth() / 2), -(mIvTakephoto.getHeight() + build.getHeight()));
                        } catch (Exception e) {
                        }


                    }else {
                        GKImageView imageView = new GKImageView(BaseMainListActivity.this);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(150), Utils.dip2px(50)));
                        imageView.setImageResource(R.mipmap.first_mainact_table);
                        CustomPopWindow build = new CustomPopWindow.PopupWindowBuilder(BaseMainListActivity.this).setView(imageView)
                                .setFocusable(true)
                                .setTouchAble(false)
                                .setViewListener(new CustomPopWindow.ViewListener() {
                                    @Override
                                    public void viewHandler(View view) {
                                        ViewAnimationUtils.breathingLight(view, 1f, 0.7f);
                                    }
                                })
                                .setOutsideTouchable(true).create();
                        try {
                            // Tablets use a fixed 78 dp shift to the left instead of the centering
                            // formula. The vertical lift is the same.
                            build.showAsDropDown(BaseMainListActivity.this, mIvTakephoto, -Utils.dip2px(78), -(mIvTakephoto.getHeight() + build.getHeight()));
                        } catch (Exception e) {
                        }
                    }

                }
            }, 500);
            SharedPreferencesHelper.getInstance().put("First_BaseMainList", false);
        }
    }

    /**
     * Applies a tag filter and chooses which placeholder shows. All tags: folder strip plus the
     * folder's own projects, with a plain title. Any other tag: only the tagged projects, strip
     * hidden, and the match count in brackets in the title; for example, tag Work with 3 matches
     * gets 3 in brackets after Work. If the database reports it has never been used, the first-run
     * guide shows instead of the empty view.
     */
    public void setFliterTag(String tag) {
        mTag = tag;
        if (Constants.TAG_ALL_TAG.equals(tag)) {
            showFloders(mListFloder);
            mFloderContainerRecycler.setVisibility(View.VISIBLE);
            // getChildCount counts the laid-out child views, so the separator follows what is
            // drawn rather than the data.
            if (mFloderContainerRecycler.getChildCount() > 0) {
                mFloderListBottomLine.setVisibility(View.VISIBLE);
            } else {
                mFloderListBottomLine.setVisibility(View.GONE);
            }
            List<ImgProjDaoEntity> imgProj = DaoDataOperateHelper.getInstance().querryChildImgProj(mFloderDaoEntity);
            if (mMainItemAdapter != null) {
                mMainItemAdapter.setList(imgProj, mFloderDaoEntity);
            }
            setTitle(tag);
        } else {
            mFloderContainerRecycler.setVisibility(View.GONE);
            mFloderListBottomLine.setVisibility(View.GONE);
            List<ImgProjDaoEntity> list = DaoDataOperateHelper.getInstance().findTagList(tag);
            mMainItemAdapter.setList(list, mFloderDaoEntity);
            setTitle(tag + Constants.Left_BRACKET + mMainItemAdapter.getShowList().size() + Constants.Right_BRACKET);
        }

        // floderCount counts the current folder's child folder ids even when a tag filter hides
        // the strip. Only the all-tags branch below uses it.
        int floderCount = mFloderDaoEntity.getChildFloderList() == null ? 0 : mFloderDaoEntity.getChildFloderList().size();
        int imgcount = mMainItemAdapter.getShowList() == null ? 0 : mMainItemAdapter.getShowList().size();

        if (DaoDataOperateHelper.getInstance().hasUsed()) {

            mFirstGuideLayout.setVisibility(View.GONE);
            if (Constants.TAG_ALL_TAG.equals(tag)) {
                if (floderCount > 0 || imgcount > 0) {
                    mEmptyLayout.setVisibility(View.GONE);
                } else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (imgcount > 0) {
                    mEmptyLayout.setVisibility(View.GONE);
                } else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mFirstGuideLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Subclasses tell whether they show the root folder. updateData goes through setFliterTag only
     * for the root.
     */
    public abstract boolean isMainFloder();

    /**
     * Id of the folder to display. updateData and onResume look it up again each time they run.
     */
    public abstract Long getFloderID();


    public void addDrawerListener(DrawerLayout.SimpleDrawerListener listener) {
        mDrawer_layout.addDrawerListener(listener);
    }


    /**
     * Locks the drawer closed so that it cannot be swiped open; openDrawerLayout unlocks it again.
     */
    public void closeDrawerLayout() {
        mDrawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void openDrawerLayout() {
        mDrawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void openLeftDrawer() {
        mDrawer_layout.openDrawer(Gravity.LEFT);
    }

    /**
     * Posted 300 ms after search closes, which matches the 300 ms fade-out, so the layout
     * disappears after the fade.
     */
    private class HideSearchRunnable implements Runnable {
        @Override
        public void run() {
            mSearchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rows in the More menu that are hidden while a tag filter is active.
     */
    private View mVNewFloder;//新建文件夹视图
    private View mVSort;//排序视图

    /**
     * The header holds the folder strip. A folder tap opens FloderActivity unless selection mode
     * is on, and a long press goes to floderEditClick.
     */
    private void initHeaderView(View headerView) {
        this.mFloderListBottomLine = headerView.findViewById(R.id.ryv_listheader_floders_bottomline);
        mFloderContainerRecycler = (RecyclerView) headerView.findViewById(R.id.ryv_listheader_floders);
        mFloderAdapter = new MainItemFloderAdapter(this, 3, mImgItemWidth, mImgPadding, isTabletDevice);
        mFloderAdapter.setGrid(isGridType);
        mFloderContainerRecycler.setAdapter(mFloderAdapter);
        mFloderAdapter.setItemClickListener(new MainItemFloderAdapter.FloderClickListener() {
            @Override
            public void floderItemClick(int position, FloderDaoEntity floderDaoEntity) {
                Map<String, Object> map = new HashMap<>();
                map.put("type", "DOC-09");
                MobclickAgent.onEventObject(BaseMainListActivity.this, "DOC", map);
                if (mMainItemAdapter == null) return;
                if (!mMainItemAdapter.isSelectMode()) {
                    FloderActivity.startFloderActivity(BaseMainListActivity.this, floderDaoEntity);
                }
            }
        });
        mFloderAdapter.setFloderLongClickListener(
                new MainItemFloderAdapter.FloderEditClickListener() {

                    @Override
                    public void floderItemEditClick(int position, FloderDaoEntity folderDaoEntity, View anchorView) {
                        floderEditClick(anchorView, folderDaoEntity);
                    }
                }
        );
    }


    /**
     * The central reload after edits. It re-reads the folder and rebuilds the child folder list.
     * The root then delegates to setFliterTag with the current tag. A subfolder shows a title with
     * its project count, then its projects, its folders, the separator when folders exist, and the
     * empty view when folders and projects are both missing. Example: subfolder Bills with 4
     * projects gets 4 in brackets after Bills.
     */
    public void updateData() {
        Long floderID = getFloderID();
        mFloderDaoEntity = DaoDataOperateHelper.getInstance().querryFloderByID(floderID);
        mListFloder = DaoDataOperateHelper.getInstance().getFloderList(mFloderDaoEntity.getChildFloderList());

        if (isMainFloder()) {
            setFliterTag(getCurrentTag());

        } else {
            if (mFloderDaoEntity != null) {
                ArrayList<ImgProjDaoEntity> list = null;
                if (mFloderDaoEntity.getImgProjList() != null) {
                    setTitle(mFloderDaoEntity.getTitle() + Constants.Left_BRACKET + mFloderDaoEntity.getImgProjList().size() + Constants.Right_BRACKET);
                    list = DaoDataOperateHelper.getInstance().getImgProjItems(mFloderDaoEntity.getImgProjList());
                    mMainItemAdapter.setList(list, mFloderDaoEntity);
                }

                if (mFloderDaoEntity.getChildFloderList() != null) {
                    showFloders(mListFloder);
                }
                mFloderListBottomLine.setVisibility((mListFloder == null || mListFloder.size() <= 0) ? View.GONE : View.VISIBLE);

                if ((mListFloder != null && mListFloder.size() > 0) || (list != null && list.size() > 0)) {
                    mEmptyLayout.setVisibility(View.GONE);
                } else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * A String overload that writes into the custom title view rather than the window title.
     */
    protected void setTitle(String title) {
        mTopTitleView.setTitle(title);
    }

    /**
     * Back hook for subclasses. Returning true consumes back after search and selection mode have
     * been handled.
     */
    protected boolean childOnBackPressed() {
        return false;
    }

    public String getCurrentTag() {
        return mTag;
    }

    /**
     * Sorts a copy, so mListFloder keeps its stored order. Type 0 sorts by update date and type 1
     * by creation date, newest first. A list with fewer than two folders is not sorted, and null
     * input leaves the strip unchanged.
     */
    private void showFloders(ArrayList<FloderDaoEntity> listFloder) {
        if (listFloder != null) {
            ArrayList<FloderDaoEntity> floderDaoEntities = new ArrayList<>();
            floderDaoEntities.addAll(listFloder);
            if (floderDaoEntities.size() >= 2) {
                switch (mGKConfigHolder.getSortType()) {
                    case 0:
                        Collections.sort(floderDaoEntities, mSortUpdateTime);
                        break;
                    case 1:
                        Collections.sort(floderDaoEntities, mSortCreateTime);
                        break;
                }

            }

            mFloderAdapter.setList(floderDaoEntities);

        }
    }

    /**
     * True while the dragged project hovers over a folder cell. MoveToFloderListener reads it, and
     * so does ACTION_UP when it moves the project.
     */
    private boolean mMoveFindFloder;

    /**
     * 目录点击弹窗事件
     *
     * @param anchorView
     * @param floderDaoEntity
     */
    @Override
    public void floderEditClick(View anchorView, FloderDaoEntity floderDaoEntity) {
        // Ignored in selection mode. The rename/delete popup is built once, its dismiss listener
        // clears the folder highlight, and it uses the same centering offsets as the project
        // popup.
        if (isSelectMode) return;
        mSelectFloder = floderDaoEntity;
        if (mFloatFloderPopWindow == null) {
            mFloatFloderPopWindow = new CustomPopWindow.PopupWindowBuilder(BaseMainListActivity.this).setView(R.layout.layout_mainact_popu_floderlick).size(Utils.dip2px(300), Utils.dip2px(122)).setFocusable(true).setShadow(false)
                    .setViewListener(new CustomPopWindow.ViewListener() {
                        @Override
                        public void viewHandler(View view) {
                            mBtnFloatFloderMenuRename = view.findViewById(R.id.layout_mainact_popu_floatmenu_rename);
                            mBtnFloatFloderMenuDel = view.findViewById(R.id.layout_mainact_popu_floatmenu_del);
                            mBtnFloatFloderMenuRename.setOnClickListener(BaseMainListActivity.this);
                            mBtnFloatFloderMenuDel.setOnClickListener(BaseMainListActivity.this);
                        }
                    }).setShowStateListener(new CustomPopWindow.ShowStateListener() {
                        @Override
                        public void show() {

                        }

                        @Override
                        public void hide() {

                        }
                    }).setOutsideTouchable(true).create();
            mFloatFloderPopWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mFloderAdapter.clearSelectFloderView();
                }
            });
            mFloatFloderPopWindow.showAsDropDown(BaseMainListActivity.this, anchorView, (anchorView.getWidth() - mFloatFloderPopWindow.getWidth()) / 2, -(mFloatFloderPopWindow.getHeight() - (mFloatFloderPopWindow.getHeight() - anchorView.getHeight()) / 2));
        } else {
            mFloatFloderPopWindow.showAsDropDown(BaseMainListActivity.this, anchorView, (anchorView.getWidth() - mFloatFloderPopWindow.getWidth()) / 2, -(mFloatFloderPopWindow.getHeight() - (mFloatFloderPopWindow.getHeight() - anchorView.getHeight()) / 2));
        }
    }

    /**
     * Opens the folder unless selection mode is on.
     */
    @Override
    public void floderClick(View v, FloderDaoEntity floderDaoEntity) {
        if (isSelectMode) return;
        FloderActivity.startFloderActivity(this, floderDaoEntity);
    }

    /**
     * A reused buffer holding the images of all selected projects; each shareImg call clears and
     * refills it.
     */
    private ArrayList<ImgDaoEntity> mSelectImgDaoEntityList;

    /**
     * Re-reads the config and the folder on every return, so edits made on other screens show up.
     * It also clears isStartCameraAct so that the camera can be opened again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mtoRechargeTv.setVisibility(View.VISIBLE);
        mtoRechargeTvClose.setVisibility(View.VISIBLE);
        mGKConfigHolder = GKConfigController.getInstance().getConfig();
        isStartCameraAct = false;
        Long floderID = getFloderID();
        mFloderDaoEntity = DaoDataOperateHelper.getInstance().querryFloderByID(floderID);
        // At the root, the full reload runs when the tag is empty, all tags, or equal to the
        // folder's title. Under any other tag, only that tag's projects are reloaded.
        if (isMainFloder()) {
            if (TextUtils.isEmpty(mTag) || Constants.TAG_ALL_TAG.equals(mTag) || (!TextUtils.isEmpty(mTag) && mTag.equals(mFloderDaoEntity.getTitle()))) {
                updateData();
                mMainItemAdapter.notifyData();
            } else {
                List<ImgProjDaoEntity> list = DaoDataOperateHelper.getInstance().findTagList(mTag);
                mMainItemAdapter.setList(list, mFloderDaoEntity);
            }
        } else {
            updateData();
        }

        // The bottom menu's enabled look is restored from the adapter's selection.
        if (mMainItemAdapter.getSelectSet() == null || mMainItemAdapter.getSelectSet().size() <= 0) {
            mLayoutSelectBottomMenu.setAlpha(0.5f);
            mLayoutSelectBottomMenuClickMask.setVisibility(View.VISIBLE);
        } else {
            mLayoutSelectBottomMenu.setAlpha(1f);
            mLayoutSelectBottomMenuClickMask.setVisibility(View.GONE);
        }
        // In selection mode: leave it when the list has become empty; otherwise reload the
        // adapter's select set and show its size.
        if (isSelectMode) {

            if (mMainItemAdapter.getItemCount() <= 0) {
                quitSelectMode();
            } else {
                if (mTvSelecltModeSelectNum != null) {
                    mMainItemAdapter.reloadSelectSet();
                    Set<ImgProjDaoEntity> selectSet = mMainItemAdapter.getSelectSet();
                    int size = selectSet.size();
                    mTvSelecltModeSelectNum.setText(getString(R.string.select_num, size));
                }
            }
        }
    }

    /**
     * Time of the last accepted picker result. Results that arrive within 300 ms of it are
     * dropped.
     */
    private long mTimeRxPicker = 0;

    /**
     * Drives drag-into-folder in grid mode. Every event rebuilds the folder rects, and nothing
     * further happens until a drag has set mViewHolder. ACTION_DOWN inside the strip marks a
     * header press and dispatches at once. While moving, ACTION_MOVE over the strip halts
     * reordering, dims the hovered folder to 0.5 and shrinks the dragged cell to 0.8; outside the
     * strip both are restored. ACTION_UP over a folder moves the project into it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTopTitleView != null) {
            // The title view sees every event first, in both modes.
            mTopTitleView.checkTouch(ev);
        }
        if (isGridType) {
            refreshFloderItemInfo();
            if (mViewHolder == null) {
                return super.dispatchTouchEvent(ev);
            }
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mFloderRect.contains(x, y)) {
                        isHeaderClick = true;
                        return super.dispatchTouchEvent(ev);
                    }else {
                        isHeaderClick = false;
                    }
                    break;
            }
            if (isMoving) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        boolean findFloder = false;
                        // Setting mCanImgMove to false makes onItemMove refuse swaps, so the list
                        // does not reorder while the pointer is over the strip.
                        if (mFloderRect.contains(x, y) && mFloderAdapter != null && mFloderAdapter.getViewHolderSet() != null) {
                            mCanImgMove = false;
                            Set<FloderItemInfoHolder> floderItemInfoHolders = mFloderAdapter.getViewHolderSet();
                            for (FloderItemInfoHolder floderItemInfoHolder : floderItemInfoHolders) {
                                if (floderItemInfoHolder.getRect() != null && floderItemInfoHolder.getRect().contains(x, y)) {
                                    floderItemInfoHolder.getViewHolder().getMainFloderView().setAlpha(0.5f);
                                    mFloderItemInfoHolder = floderItemInfoHolder;
                                    findFloder = true;
                                } else {
                                    floderItemInfoHolder.getViewHolder().getMainFloderView().setAlpha(1f);
                                }
                            }
                            if (findFloder && mViewHolder != null) {
                                mViewHolder.getRootView().setScaleX(0.8f);
                                mViewHolder.getRootView().setScaleY(0.8f);
                            } else {
                                mViewHolder.getRootView().setScaleX(1f);
                                mViewHolder.getRootView().setScaleY(1f);
                            }
                        } else {
                            mCanImgMove = true;
                            if (mViewHolder != null) {
                                mViewHolder.getRootView().setScaleX(1f);
                                mViewHolder.getRootView().setScaleY(1f);
                            }
                            if (mFloderItemInfoHolder != null) {
                                mFloderItemInfoHolder.getViewHolder().getMainFloderView().setAlpha(1f);
                            }
                        }
                        // Kept for MoveToFloderListener and for the ACTION_UP branch.
                        mMoveFindFloder = findFloder;
                        break;
                    case MotionEvent.ACTION_UP:
                        mCanImgMove = true;
                        if (mViewHolder != null) {
                            mViewHolder.getRootView().setScaleX(1f);
                            mViewHolder.getRootView().setScaleY(1f);
                        }
                        // The database move runs first. Then the target folder's cell is refreshed
                        // and the project's cell is removed from the list, with the header count
                        // used for position offsets.
                        if (mMoveFindFloder) {
                            DaoDataOperateHelper.getInstance().moveImgProjToFloder(mViewHolder.getImgProjDaoEntity(), mFloderItemInfoHolder.getFloderDaoEntity());
                            mFloderAdapter.notifyHolderChanged(mFloderContainerRecycler.getLayoutManager(), mFloderItemInfoHolder);
                            mMainItemAdapter.onItemRemove(mViewHolder, mViewHolder.getImgProjDaoEntity(), mRecyclerView.getHeaderCount());
                        }
                        break;
                }
            }
        }
        // Every path ends in normal dispatch, so touches still reach the views.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * One click handler for the activity's views and popup rows, switched on view id. When a
     * locked project is in the selection, the action goes through lockOperate with the matching
     * INDEX_PWD value, and pwdBack runs it afterwards.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bv_mainact_mainitem_ad:
                Map<String, Object> mapAd = new HashMap<>();
                mapAd.put("type", "DOC-03");
                MobclickAgent.onEventObject(GKAppLication.mCurrentActivity, "DOC", mapAd);
                // The analytics event is sent first; a second click within 1000 ms of the last one
                // then stops here.
                if (ClickSpeedUtils.isFastDoubleClick(1000)){
                    break;
                }
                DrawAdActivity.startActForResult(this, TAG_DRAWAD_REQUEST);
                Log.e("1111","ad draw");
                break;
            case R.id.firstguide_danju:
                guideImg("example_danju.jpg", 0);
                break;
            case R.id.firstguide_wenjian:
                // The text-document sample asset depends on whether the device language is
                // Chinese.
                String fileName = "ocr_usa.jpg";
                if (DeviceUtils.isChinese(this)){
                    fileName = "ocr_cn.jpg";
                }
                guideImg(fileName, 0);
                break;
            case R.id.firstguide_zhengjian:
                guideImg("example_zhengjian.jpg", 0);
                break;
            case R.id.iv_mainact_operate_cancle://清空搜索内容
                mEtSearch.setText("");
                break;
            case R.id.tv_mainact_operate_cancle://关闭搜索框
            // Cancel and a tap on the mask both close search and clear the adapter's search state.
            case R.id.layout_mainact_search_mask:
                hideSearchPage();
                mMainItemAdapter.setSearchKey(null, "");
                break;
            case R.id.iv_mainact_takephoto:
                Map<String, Object> map0 = new HashMap<>();
                map0.put("type", "DOC-02");
                MobclickAgent.onEventObject(this, "DOC", map0);
                toCameraAct();
                break;
            case R.id.iv_mainact_torecharge:
                Map<String, Object> mapRecharge = new HashMap<>();
                mapRecharge.put("type", "DOC-04");
                MobclickAgent.onEventObject(GKAppLication.mCurrentActivity, "DOC", mapRecharge);
                GetOrRenewVipActivity.launch(BaseMainListActivity.this, 6);
                break;
            case R.id.iv_mainact_torecharge_close:
                mtoRechargeTv.setVisibility(View.GONE);
                mtoRechargeTvClose.setVisibility(View.GONE);
                break;
            case R.id.layout_mainact_popu_floatmenu_del:
                if (mFloatFloderPopWindow != null) {
                    mFloatFloderPopWindow.dissmiss();
                }
                // The popup is dismissed before the null check, so a tap with no folder held still
                // closes the menu.
                if (mSelectFloder == null) return;
                floderDel(mSelectFloder);
                break;
            case R.id.layout_mainact_popu_floatmenu_rename:
                if (mFloatFloderPopWindow != null) {
                    mFloatFloderPopWindow.dissmiss();
                }
                if (mSelectFloder == null) return;
                floderRename(mSelectFloder);
                break;
            case R.id.layout_mainact_popu_itemmenu_tag:
                if (mFloatItemPopWindow != null) {
                    mFloatItemPopWindow.dissmiss();
                }
                addTag(mSelectImgProj);
                break;
            case R.id.layout_mainact_popu_itemmenu_rename:
                if (mFloatItemPopWindow != null) {
                    mFloatItemPopWindow.dissmiss();
                }
                renameImgPro();
                break;
            case R.id.layout_mainact_popu_itemmenu_del:
                if (mFloatItemPopWindow != null) {
                    mFloatItemPopWindow.dissmiss();
                }
                delImgPro();
                break;

            case R.id.tv_mainact_selectmode_top_selectAll:
                mMainItemAdapter.selectAllOrCancle();
                break;
            case R.id.tv_mainact_selectmode_top_selectCancle:
                quitSelectMode();
                mMainItemAdapter.clearSelect();
                break;
            case R.id.layout_mainact_select_bottomMenu_lock://锁
                lockOperate(BaseMainListActivity.INDEX_PWD_LOCKSELECT);
                break;
            case R.id.layout_mainact_select_bottomMenu_copymove:
                Map<String, Object> map1 = new HashMap<>();
                map1.put("type", "DOC-14");
                MobclickAgent.onEventObject(this, "DOC", map1);

                // Copy and move ask for the password only when a selected project is locked.
                if (mMainItemAdapter.isSelectHasLock()) {
                    lockOperate(BaseMainListActivity.INDEX_PWD_COPYMOVE);
                } else {
                    copyOrMove();
                }
                break;
            case R.id.layout_mainact_select_bottomMenu_merge://合并

                Map<String, Object> map2 = new HashMap<>();
                map2.put("type", "DOC-13");
                MobclickAgent.onEventObject(this, "DOC", map2);
                if (mMainItemAdapter.getSelectSet().size() <= 0) {
                    ToastUtils.showNormal(getString(R.string.str_basemainlist_noSelected));
                    return;
                }
                // The confirm dialog shows the selected count. On confirm, merging runs only if
                // the merge button is enabled (alpha exactly 1), which the select listener allows
                // from two selected projects.
                DialogUtils.showSelectDialog(this, true, getString(R.string.str_basemainlist_confirmMergel, mMainItemAdapter.getSelectSet().size()), new SelectDialog.BtnClickBack() {
                    @Override
                    public void rightOk(SelectDialog dialog) {
                        dialog.dismiss();
                        if (mBtnBottomMerge.getAlpha() == 1) {
                            if (mMainItemAdapter.isSelectHasLock()) {
                                lockOperate(BaseMainListActivity.INDEX_PWD_MERGE);
                            } else {
                                mergeProject(false);
                            }
                        }
                    }

                    @Override
                    public void leftCancle(SelectDialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.layout_mainact_select_bottomMenu_del://删除
                Map<String, Object> map3 = new HashMap<>();
                map3.put("type", "DOC-15");
                MobclickAgent.onEventObject(this, "DOC", map3);
                if (mMainItemAdapter.getSelectSet().size() <= 0) {
                    ToastUtils.showNormal(getString(R.string.str_basemainlist_noSelected));
                    return;
                }
                // Delete asks for confirmation first, then for the password when a selected
                // project is locked.
                DialogUtils.showSelectDialog(this, true, getString(R.string.str_basemainlist_confirmDel), new SelectDialog.BtnClickBack() {
                    @Override
                    public void rightOk(SelectDialog dialog) {
                        dialog.dismiss();
                        if (mMainItemAdapter.isSelectHasLock()) {
                            lockOperate(BaseMainListActivity.INDEX_PWD_DEL);
                        } else {
                            delSelectItem();
                        }
                    }

                    @Override
                    public void leftCancle(SelectDialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.layout_mainact_select_bottomMenu_more://更多
                Map<String, Object> map4 = new HashMap<>();
                map4.put("type", "DOC-16");
                MobclickAgent.onEventObject(this, "DOC", map4);
                showBottomMore(v);
                break;
            case R.id.layout_more_album://select photo
                Map<String, Object> map5 = new HashMap<>();
                map5.put("type", "DOC-06");
                MobclickAgent.onEventObject(this, "DOC", map5);
                fromAblum();
                break;
            //create floder
            case R.id.layout_more_newFloder:
                Map<String, Object> map6 = new HashMap<>();
                map6.put("type", "DOC-07");
                MobclickAgent.onEventObject(this, "DOC", map6);
                if (mMorePagePopWindow != null) {
                    mMorePagePopWindow.dissmiss();
                }
                createFloder(v);
                break;
            //sort
            case R.id.layout_more_sort:
                if (mMorePagePopWindow != null) {
                    mMorePagePopWindow.dissmiss();
                }
                sortItem(v);
                break;
            case R.id.layout_more_select://select mode
                if (mMorePagePopWindow != null) {
                    mMorePagePopWindow.dissmiss();
                }
                toggleSelectMode();
                break;
            case R.id.layout_more_showListMode://切换列表样式
                if (mMorePagePopWindow != null) {
                    mMorePagePopWindow.dissmiss();
                }
                showListMode();
                break;
            case R.id.layout_more_saveToAlbum:
                Map<String, Object> map7 = new HashMap<>();
                map7.put("type", "DOC-18");
                MobclickAgent.onEventObject(BaseMainListActivity.this, "DOC", map7);
                if (mMoreBottomPopWindow != null) {
                    mMoreBottomPopWindow.dissmiss();
                }
                if (mMainItemAdapter.isSelectHasLock()) {
                    lockOperate(BaseMainListActivity.INDEX_PWD_SAVE);
                } else {
                    saveImg();
                }
                break;
            case R.id.layout_more_share:
                Map<String, Object> map8 = new HashMap<>();
                map8.put("type", "DOC-17");
                MobclickAgent.onEventObject(BaseMainListActivity.this, "DOC", map8);
                if (mMoreBottomPopWindow != null) {
                    mMoreBottomPopWindow.dissmiss();
                }
                if (mMainItemAdapter.isSelectHasLock()) {
                    lockOperate(BaseMainListActivity.INDEX_PWD_SHARE);
                } else {
                    shareImg();
                }
                break;
            case R.id.layout_more_tag:
                Map<String, Object> map9 = new HashMap<>();
                map9.put("type", "DOC-19");
                MobclickAgent.onEventObject(BaseMainListActivity.this, "DOC", map9);
                if (mMoreBottomPopWindow != null) {
                    mMoreBottomPopWindow.dissmiss();
                }
                if (mMainItemAdapter.isSelectHasLock()) {
                    lockOperate(BaseMainListActivity.INDEX_PWD_TAG);
                } else {
                    addTag(null);
                }
                break;
        }
    }

    /**
     * After confirmation, deletes the long-pressed project, updates the tag bookkeeping, reloads,
     * posts Refresh_UserSpace on RxBus and refreshes the tag view.
     */
    private void delImgPro() {
        if (mSelectImgProj == null) return;
        DialogUtils.showSelectDialog(this, true, getString(R.string.str_del_img), new SelectDialog.BtnClickBack() {
            @Override
            public void rightOk(SelectDialog dialog) {
                DaoDataOperateHelper.getInstance().delImgProj(mSelectImgProj);
                DaoDataOperateHelper.getInstance().reviewTag(true, mSelectImgProj);
                updateData();
                RxBus.singleton().post("Refresh_UserSpace");
                DaoDataOperateHelper.getInstance().refresfTagView();
                dialog.dismiss();
            }

            @Override
            public void leftCancle(SelectDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The rename dialog is built once. Later calls reset its text to the chosen project's title.
     * The callback renames mSelectImgProj, so a reused dialog applies to the latest long-pressed
     * project. Duplicate titles are checked within the current folder.
     */
    private void renameImgPro() {
        if (mSelectImgProj == null) return;
        if (mRenameDialog == null) {
            mRenameDialog = DialogUtils.showEditDialog(this, getString(R.string.str_rename_floder), mSelectImgProj.getTitle(), true, new EditSingleDialog.BtnClickBack() {
                @Override
                public void ok(EditSingleDialog dialog, String text) {
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameNotEmpty));
                        return;
                    } else {
                        if (DaoDataOperateHelper.getInstance().hasSameNameImgProj(mFloderDaoEntity, text.trim())) {
                            ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameHaved));
                            return;
                        } else {
                            long time = System.currentTimeMillis();
                            mSelectImgProj.setUpdateDate(time);
                            mSelectImgProj.setTitle(text.trim());
                            DaoDataOperateHelper.getInstance().updateImgProj(mSelectImgProj);
                            updateData();
                            dialog.dismiss();
                        }
                    }
                }

                @Override
                public void cancle(EditSingleDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            mRenameDialog.setTitleAndHint(mSelectImgProj.getTitle());
            mRenameDialog.show();
        }
    }

    private View mVListBottomView;
    private GKImageView mIvTakephoto;
    private GKImageView mtoRechargeTv;
    private GKImageView mtoRechargeTvClose;
    private View mLayoutImgSrc;
    private View mFloderListBottomLine;
    private View mSearchLayoutMask;
    private View mBtnFloatFloderMenuRename;
    private View mBtnFloatFloderMenuDel;
    private View mBtnFloatItemMenuTag;
    private View mBtnFloatItemMenuRename;
    private View mBtnFloatItemMenuDel;
    private CustomPopWindow mFloatFloderPopWindow = null;
    /**
     * The holder last handed to startMove or stopMove. It stays set afterwards, so
     * dispatchTouchEvent keeps hit-testing once any drag has happened.
     */
    private MainItemAdapter.MainItemViewHolder mViewHolder;
    private Animation rotateAnimation;
    /**
     * Guards toCameraAct against a second launch; onResume clears it.
     */
    private boolean isStartCameraAct;
    private Disposable rxPickerDisposable;

    /**
     * The adapter deletes the selected projects first, then selection mode ends and the list
     * reloads from the database.
     */
    private void delSelectItem() {
        mMainItemAdapter.delSelectItem();
        quitSelectMode();
        updateData();
        RxBus.singleton().post("Refresh_UserSpace");
        DaoDataOperateHelper.getInstance().refresfTagView();
    }

    /**
     * Merges the selected projects into one new project on a background thread. lock is true when
     * the merge came through the password window, which makes the result locked. The loading
     * dialog stays up until the UI step runs.
     */
    protected void mergeProject(boolean lock) {
        if (mMainItemAdapter == null){
            return;
        }
        showDialogWithState(PICK_PHOTO, getString(R.string.merging),
                null);
        // The selection, folder and tag are copied before the thread starts, so later changes on
        // the UI side do not alter the work.
        final ArrayList<ImgProjDaoEntity> selectList = new ArrayList<>(mMainItemAdapter.getSelectSet());
        final FloderDaoEntity floderDaoEntity = mFloderDaoEntity;
        final String tag = mTag;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // The new project is named from the configured document format, the tag and the
                // current time, and starts with empty image and tag lists.
                ImgProjDaoEntity imgProjDaoEntity = DaoDataOperateHelper.getInstance().createImgProj(floderDaoEntity.getId(), TimeUtils.formatName(GKConfigController.getInstance().getConfig().getDocumentFormat(), tag, time), lock, time, time, new ArrayList<>(), new ArrayList<>());

                for (ImgProjDaoEntity projDaoEntity : selectList) {
                    List<Long> imgList = projDaoEntity.getImgList();
                    // Image ids whose record no longer exists are skipped. The rest are
                    // re-parented and appended in selection order. Each source project and its tag
                    // links are then deleted.
                    for (int i = 0; i < imgList.size(); i++) {
                        ImgDaoEntity imgDaoEntity = DaoDataOperateHelper.getInstance().querryImgByID(imgList.get(i));
                        if (imgDaoEntity == null) continue;
                        imgDaoEntity.setParentProjId(imgProjDaoEntity.getId());
                        DaoDataOperateHelper.getInstance().updateImg(imgDaoEntity);
                        imgProjDaoEntity.getImgList().add(imgDaoEntity.getId());
                    }
                    DaoDataOperateHelper.getInstance().getDaoHelper().deleteFromImgProjDao(projDaoEntity);
                    DaoDataOperateHelper.getInstance().delFromTagMap(projDaoEntity);
                }
                // The merged project is saved once, with its full image list.
                DaoDataOperateHelper.getInstance().updateImgProj(imgProjDaoEntity);
                // The folder's list and the adapter are changed on the main thread.
                // onDestroy sets mHandler to null. The UI refresh is skipped then instead of
                // touching a dead activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The merged id goes to index 0, so it comes first in stored order; the
                        // source ids are then removed from the folder's list.
                        floderDaoEntity.getImgProjList().add(0, imgProjDaoEntity.getId());
                        for (ImgProjDaoEntity projDaoEntity : selectList) {
                            floderDaoEntity.getImgProjList().remove(projDaoEntity.getId());
                        }
                        DaoDataOperateHelper.getInstance().updateFloder(floderDaoEntity);
                        if (mHandler != null) {
                            mMainItemAdapter.addToList(imgProjDaoEntity);
                            for (ImgProjDaoEntity projDaoEntity : selectList) {
                                mMainItemAdapter.removeFromList(projDaoEntity);
                            }
                            updateData();
                            hideDialogWithState();
                            mMainItemAdapter.clearSelect();
                            quitSelectMode();
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Entry point for password-gated actions. The index travels through the password window and
     * comes back in pwdBack.
     */
    protected void lockOperate(int index) {
        showPwdPopWindow(index);
    }


    /**
     * The window is built once, with this activity as its result listener. With a stored password,
     * mode 1004 is used if fingerprint is enabled; otherwise mode 1003 is used and given the
     * password to check against. With no password, mode 1000 is used, and pwdBack saves the result
     * of that mode as the new password.
     */
    private void showPwdPopWindow(int lockIndex) {
        if (mDocumentPwdPopuWindow == null) {
            mDocumentPwdPopuWindow = new DocumentPwdPopuWindow(this);
            mDocumentPwdPopuWindow.setResultBackListener(this);
        }
        if (!TextUtils.isEmpty(mGKConfigHolder.getDocumentPwd())) {
            if (mGKConfigHolder.isCanFingerprint()) {
                mDocumentPwdPopuWindow.setMode(1004);
                mDocumentPwdPopuWindow.showAtLocation(mDrawer_layout, lockIndex);
            } else {
                mDocumentPwdPopuWindow.setMode(1003);
                mDocumentPwdPopuWindow.setCheckPwd(mGKConfigHolder.getDocumentPwd());
                mDocumentPwdPopuWindow.showAtLocation(mDrawer_layout, lockIndex);
            }
        } else {
            mDocumentPwdPopuWindow.setMode(1000);
            mDocumentPwdPopuWindow.showAtLocation(mDrawer_layout, lockIndex);
        }
    }

    /**
     * In modes 1004 and 1005 the window stays open after a failed check; in every other mode it
     * closes. On success, a password entered in mode 1000 is saved, then lockIndex selects the
     * deferred action. Example: delete with a locked item passes INDEX_PWD_DEL, so success here
     * calls delSelectItem.
     */
    @Override
    public void pwdBack(DocumentPwdPopuWindow documentPwdPopuWindow, int lockIndex, int docuPwdMode, boolean documentLock, String pwd) {
        if (1004 == docuPwdMode || 1005 == docuPwdMode) {
            if (documentLock){
                documentPwdPopuWindow.dismiss();
            }
        } else {
            documentPwdPopuWindow.dismiss();
        }
        if (documentLock) {
            switch (docuPwdMode) {
                case 1000://设置密码
                    mGKConfigHolder.setDocumentPwd(pwd);
                    GKConfigController.getInstance().saveConfig(mGKConfigHolder);
            }
            switch (lockIndex) {
                case INDEX_PWD_FOLDER_DEL:
                    floderDel(mSelectFloder);
                    break;
                case INDEX_PWD_FOLDER_RENAME:
                    floderRename(mSelectFloder);
                    break;
                case INDEX_PWD_TAG:
                    addTag(null);
                    break;
                case INDEX_PWD_SAVE:
                    saveImg();
                    break;
                case INDEX_PWD_SHARE:
                    shareImg();
                    break;
                case INDEX_PWD_DEL:
                    delSelectItem();
                    break;
                case INDEX_PWD_COPYMOVE:
                    copyOrMove();
                    break;
                case INDEX_PWD_MERGE:
                    // A merge reached through the password window produces a locked project.
                    mergeProject(true);
                    break;
                case INDEX_PWD_OPEN:
                    ProjectActivity.startProjectActivity(this, mClickImgProjDaoEntity, true, null);
                    break;
                case INDEX_PWD_LOCKSELECT:
                    // Lock toggle: if every selected project is locked, all are unlocked;
                    // otherwise all are locked. The button then offers the opposite action.
                    if (mMainItemAdapter.isSelectAllLock()) {
                        mMainItemAdapter.unlockSelect();
                        mBtnBottomLock.getIvLogo().setImageResource(R.mipmap.ic_lock);
                        mBtnBottomLock.getTvTitle().setText("" + getString(R.string.lock));
                    } else {
                        mMainItemAdapter.lockSelect();
                        mBtnBottomLock.getIvLogo().setImageResource(R.mipmap.ic_unlock);
                        mBtnBottomLock.getTvTitle().setText("" + getString(R.string.unlock));
                    }
                    quitSelectMode();
                    break;
            }
        }
    }

    /**
     * Collects every image of the selected projects and builds a share title by joining their
     * titles, each followed by 、. Past 16 characters the title is cut to 16 and 等 is appended.
     * Example: ABCDEFGH and IJKLMNOP give ABCDEFGH、IJKLMNOP、 (18 characters), which is cut to
     * ABCDEFGH、IJKLMNO plus 等.
     */
    private void shareImg() {
        if (mMainItemAdapter == null && mFloderDaoEntity == null) return;
        if (mSelectImgDaoEntityList == null) {
            mSelectImgDaoEntityList = new ArrayList<>();
        }
        mSelectImgDaoEntityList.clear();
        StringBuilder sb = new StringBuilder();
        for (ImgProjDaoEntity selectItem : mMainItemAdapter.getSelectSet()) {
            mSelectImgDaoEntityList.addAll(DaoDataOperateHelper.getInstance().getProjImg(selectItem));
            sb.append(selectItem.getTitle());
            sb.append("、");
        }
        if (sb.length() > 16) {
            sb.setLength(16);
            sb.append("等");
        }
        BottomShareMenuFragment.showMenu(this, sb.toString(), mSelectImgDaoEntityList, null, null);
    }

    protected void fromAblum() {
        if (mMorePagePopWindow != null) {
            mMorePagePopWindow.dissmiss();
        }
        // A setting value of 1 selects the system picker, whose result arrives in onActivityResult
        // under REQUEST_CODE_ALBUM. Any other value runs the in-app picker.
        if (GKConfigController.getInstance().getConfig().getUseSystemAlbum() == 1) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } else {
            if (PermissionCompat.INSTANCE.checkStorePermission(this)) {
                startAblum();
            } else {
                // Without storage permission, a dialog explains the need. Confirming still calls
                // startAblum, while cancelling shows a toast.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("访问相册需要本地存储权限");
                builder.setPositiveButton("确定", (dialog, which) -> {
                    startAblum();
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    ToastUtils.showNormal(BaseMainListActivity.this.getString(R.string.permissionMiss));
                });
                builder.show();
            }

        }

    }

    /**
     * Starts the in-app multi-picker. One image goes through the crop screen. Two or more become a
     * new project on a background thread, each image queued through trimming, filter and save
     * tasks, after which the project screen opens. The subscription is disposed in onDestroy.
     */
    void startAblum() {
        rxPickerDisposable = RxPicker.of().camera(false).single(false).start(BaseMainListActivity.this).subscribe(new Consumer<List<ImageItem>>() {
            @Override
            public void accept(List<ImageItem> imageItems) throws Exception {
                long atime = System.currentTimeMillis();
                // Example: results at 5000 ms and 5200 ms; the second is within 300 ms of the
                // first and is dropped.
                if (atime - mTimeRxPicker < 300) {
                    return;
                }
                mTimeRxPicker = atime;
                if (imageItems.size() == 1) {
                    String srcPath = imageItems.get(0).getPath();
                    // A missing or empty path stops here with a toast, before any entity is
                    // created.
                    if (TextUtils.isEmpty(srcPath) || !FileUtils.exists(srcPath)) {
                        ToastUtils.showNormal(BaseMainListActivity.this.getString(R.string.invalid_img));
                        return;
                    }
                    showDialogWithState(PICK_PHOTO, getString(R.string.ablum_img_saving), null);
                    ParentInfo parentInfo = new ParentInfo(mFloderDaoEntity, mTag);
                    ImgDaoEntity picInfo = GKServiceOperateManager.getInstance().createEntity(parentInfo);
                    GKServiceOperateManager.getInstance().setParentInfo(parentInfo);//加入父信息
                    picInfo.inputImgPath = srcPath;//加入来源照片地址
                    // A rotation that is not a multiple of 360 is flagged for the RotateCamera
                    // task: 90 gives 90 and sets the flag, while 0 or 360 give 0 and leave it
                    // unset.
                    int systemRotate = BitmapUtils.getSystemRotate(srcPath);
                    if (systemRotate % 360 != 0) {
                        picInfo.rotatePointInRotateCamera = true;
                        picInfo.cameraOrientation = systemRotate;
                    }
                    GKServiceOperateManager.getInstance().putTaskList(true, new GKServiceOperateManager.TaskListBuilder()
                            .add(TaskName.FileToFile, picInfo).add(TaskName.RotateCamera, picInfo).bulider());

                    // The thumbnail is written at the service's thumb size with quality 77 before
                    // the crop screen opens, and the loading dialog is hidden afterwards.
                    CompressorUtils.compressJPG_destPath(BaseMainListActivity.this, srcPath, picInfo.getThumbSrcPath(),GKImgOperateJobService.mThumb_w,GKImgOperateJobService.mThumb_h,77);
                    ImgOperateActivity.startImgCropActivityWithImgDaoEntity(BaseMainListActivity.this, picInfo, false);
                    hideDialogWithState();//取消loading
                } else if (imageItems.size() > 1) {
                    showDialogWithState(PICK_PHOTO, getString(R.string.ablum_img_saving), null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A new project is created first and placed at index 0 of the folder's
                            // list. A real tag (not empty, not all tags and not the no-filter
                            // value) is added to it, so the project shows up under the current
                            // filter.
                            ParentInfo parentInfo = new ParentInfo(mFloderDaoEntity, mTag);
                            long atime = System.currentTimeMillis();
                            ImgProjDaoEntity imgProjDaoEntity = DaoDataOperateHelper.getInstance().createImgProj(parentInfo.parentFloderDaoEntity.getId(), TimeUtils.formatName(GKConfigController.getInstance().getConfig().getDocumentFormat(), parentInfo.tag, atime), false, atime, atime, new ArrayList<>(), new ArrayList<>());
                            parentInfo.parentFloderDaoEntity.getImgProjList().add(0, imgProjDaoEntity.getId());
                            DaoDataOperateHelper.getInstance().updateFloder(parentInfo.parentFloderDaoEntity);
                            if (!TextUtils.isEmpty(parentInfo.tag) && !Constants.TAG_ALL_TAG.equals(parentInfo.tag) && !Constants.TAG_NO_FLITER.equals(parentInfo.tag)) {
                                imgProjDaoEntity.getTagList().add(parentInfo.tag);
                            }
                            parentInfo.parentImgProjDaoEntity = imgProjDaoEntity;
                            parentInfo.isImagePage = true;
                            List<ImgDaoEntity> saveList = new ArrayList<>();
                            for (int i = 0; i < imageItems.size(); i++) {
                                String srcPath = imageItems.get(i).getPath();
                                // Items with empty paths are skipped but still count toward the
                                // progress total in arg2.
                                if (TextUtils.isEmpty(srcPath)) {
                                    continue;
                                }
                                String name = FileUtils.getFileNameNoSuffix(srcPath);
                                ImgDaoEntity picInfo = GKServiceOperateManager.getInstance().createEntity(parentInfo, name);
                                ImgDaoEntity saveEntity = GKServiceOperateManager.getInstance().createSaveEntity(parentInfo, picInfo, name);
                                CompressorUtils.compressor_srcPath2destPath_jpg(BaseMainListActivity.this, srcPath, saveEntity.getSrcPath());
                                saveEntity.setThumbCropPath("");
                                saveEntity.setThumbSrcPath("");
                                // With auto trim on, edge-finding and crop tasks are queued. With
                                // it off, the source is copied straight to the result path. Filter
                                // and save tasks follow for every image.
                                if (GKConfigController.getInstance().getConfig().getAutoTrim() == 1) {
                                    GKServiceOperateManager.getInstance().putTask(TaskName.FindEdge, saveEntity);
                                    GKServiceOperateManager.getInstance().putTask(TaskName.CropFile, saveEntity);
                                } else {
                                    FileUtils.copyFile(saveEntity.getSrcPath(), saveEntity.getResultPath());
                                }
                                saveEntity.setFliter(GKConfigController.getInstance().getConfig().getAutoFliter());
                                GKServiceOperateManager.getInstance().putTask(TaskName.Fliter, saveEntity);
                                GKServiceOperateManager.getInstance().putTask(TaskName.Save, saveEntity);
                                // mHandler is read into a local once, so the null check and the
                                // send use the same object even if onDestroy clears the field in
                                // the meantime.
                                Handler handler = mHandler;
                                if (handler != null) {
                                    Message message = handler.obtainMessage();
                                    message.what = TAG_MORE_REQUEST;
                                    message.arg1 = i;
                                    message.arg2 = imageItems.size();
                                    message.obj = saveEntity;
                                    handler.sendMessage(message);
                                }
                                saveList.add(saveEntity);
                            }
                            // After the last image the service is told to close, the loading
                            // dialog is hidden and the project screen opens with the saved
                            // entities.
                            GKServiceOperateManager.getInstance().putTask(TaskName.CloseService, null);
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(PICK_PHOTO);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BottomOperateMenuData result = new BottomOperateMenuData(2, imgProjDaoEntity, saveList);
                                        ProjectActivity.startProjectActivity(BaseMainListActivity.this, imgProjDaoEntity, false, result);
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Holds the project list, the select set, search and sort. It is destroyed and nulled in
     * onDestroy.
     */
    private MainItemAdapter mMainItemAdapter;

    /**
     * Child folders in stored order, rebuilt by updateData. showFloders sorts copies of it.
     */
    private ArrayList<FloderDaoEntity> mListFloder = null;
    /**
     * Selection flag on the activity side. joinSelectMode and quitSelectMode return early when it
     * already matches, so either can be called repeatedly.
     */
    private boolean isSelectMode = false;
    private View mLayoutSelecltMode;
    private TextView mTvSelecltModeSelectAll;
    private TextView mTvSelecltModeSelectNum;
    private TextView mTvSelecltModeSelectCanale;
    private OperateItemView mBtnBottomLock;
    private View mBtnBottomMerge;
    private View mBtnBottomDelSelect;
    private View mBtnBottomCopyOrMoveSelect;
    private View mBtnBottomMore;
    private View mLayoutSelectBottomMenu;
    private View mLayoutSelectBottomMenuBg;
    private View mLayoutSelectBottomMenuClickMask;
    private View mSearchLayoutEmpty;//搜寻为空
    private Disposable mDisposable_refreshUser;
    private Disposable mDisposable_mainAdapter;

    private void toggleSelectMode() {
        if (isSelectMode) {
            quitSelectMode();
        } else {
            joinSelectMode();
        }
    }

    /**
     * Opens selection in the adapter and animates over 300 ms: the image-source bar slides down
     * 100 dp, the bottom menu rises 53 dp and the header fades to half opacity. The list's bottom
     * spacer appears once the slide ends, and the recharge buttons hide.
     */
    private void joinSelectMode() {
        if (isSelectMode) return;
        isSelectMode = true;
        mMainItemAdapter.openSelect();
        mLayoutSelecltMode.setVisibility(View.VISIBLE);
        if (mTvSelecltModeSelectNum != null) {
            mTvSelecltModeSelectNum.setText(getString(R.string.select_num, mMainItemAdapter.getSelectSet().size()));
        }
        ViewAnimationUtils.translationY(mLayoutImgSrc, 300, 0, Utils.dip2px(100));
        ViewAnimationUtils.translationY(mLayoutSelectBottomMenuBg, 300, 0, -Utils.dip2px(53), new ViewAnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mVListBottomView.setVisibility(View.VISIBLE);
            }
        });
        ViewAnimationUtils.alpha(mHeader, 300, 1f, 0.5f);
        mtoRechargeTv.setVisibility(View.GONE);
        mtoRechargeTvClose.setVisibility(View.GONE);
    }


    /**
     * Reverses joinSelectMode. It resets the select-all label, dims the bottom menu and turns its
     * click mask on, closes selection in the adapter, and hides the bottom spacer as the slide
     * starts. The recharge buttons come back.
     */
    private void quitSelectMode() {
        if (!isSelectMode) return;
        isSelectMode = false;
        mLayoutSelecltMode.setVisibility(View.GONE);
        mTvSelecltModeSelectAll.setText(getString(R.string.select_all));
        mLayoutSelectBottomMenu.setAlpha(0.5f);
        mLayoutSelectBottomMenuClickMask.setVisibility(View.VISIBLE);
        mMainItemAdapter.closeSelect();
        ViewAnimationUtils.translationY(mLayoutImgSrc, 300, Utils.dip2px(100), 0);
        ViewAnimationUtils.translationY(mLayoutSelectBottomMenuBg, 300, -Utils.dip2px(53), 0, new ViewAnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mVListBottomView.setVisibility(View.GONE);
            }
        });
        ViewAnimationUtils.alpha(mHeader, 300, 0.5f, 1f);

        mtoRechargeTv.setVisibility(View.VISIBLE);
        mtoRechargeTvClose.setVisibility(View.VISIBLE);
    }

    /**
     * 进入搜索页面
     */
    public void showSearchPage() {
        // Shows the search layout, hides the folder strip and fades the search bar in while the
        // capture button fades out. The field then takes focus.
        mSearchLayout.setVisibility(View.VISIBLE);
        showSoftKeyboard();
        upShowSearchLayoutAnim();
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
    }

    /**
     * Needs a non-null mHandler, so it works only before onDestroy. Clearing the text fires the
     * watcher, which resets the adapter's search with an empty keyword.
     */
    public void hideSearchPage() {
        mHandler.postDelayed(mHideSearchRunnable, 300);
        hideSoftKeyboard(getCurrentFocus());
        downShowSearchLayoutAnim();
        mEtSearch.setText("");
    }

    /**
     * The reverse of upShowSearchLayoutAnim. Both animators are created on first use and reused
     * after that.
     */
    private void downShowSearchLayoutAnim() {
        showHeaderView();

        if (mSearchOperateLayoutOutAnim == null) {
            mSearchOperateLayoutOutAnim = ObjectAnimator.ofFloat(mSearchOperateLayout, "alpha", 1f, 0f);
            mSearchOperateLayoutOutAnim.setDuration(300);
        }
        mSearchOperateLayoutOutAnim.start();
        if (mCamerasShowAnim == null) {
            mCamerasShowAnim = ObjectAnimator.ofFloat(mIvTakephoto, "alpha", 0, 1f);
            mCamerasShowAnim.setDuration(300);
        }
        mCamerasShowAnim.start();
    }

    private void upShowSearchLayoutAnim() {
        hideHeaderView();

        mtoRechargeTv.setVisibility(View.VISIBLE);
        mtoRechargeTvClose.setVisibility(View.VISIBLE);
        if (mSearchOperateLayoutInAnim == null) {
            mSearchOperateLayoutInAnim = ObjectAnimator.ofFloat(mSearchOperateLayout, "alpha", 0f, 1f);
            mSearchOperateLayoutInAnim.setDuration(300);
        }
        mSearchOperateLayoutInAnim.start();
        if (mCamerasHideAnim == null) {
            mCamerasHideAnim = ObjectAnimator.ofFloat(mIvTakephoto, "alpha", 1, 0f);
            mCamerasHideAnim.setDuration(300);
        }
        mCamerasHideAnim.start();
    }

    private void hideHeaderView() {
        mFloderContainerRecycler.setVisibility(View.GONE);
    }

    private void showHeaderView() {
        mFloderContainerRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * A title edited in the title bar is saved first, if it is non-blank and differs from the
     * stored one. Back then closes search first, then selection mode, then asks
     * childOnBackPressed, and only after that finishes normally.
     */
    @Override
    public void onBackPressed() {
        if (mTopTitleView != null){
            String title = mTopTitleView.getEditTitle();
            if (mFloderDaoEntity != null && !TextUtils.isEmpty(title.trim()) && !title.trim().equals(mFloderDaoEntity.getTitle())) {
                mFloderDaoEntity.setUpdateDate(System.currentTimeMillis());
                mFloderDaoEntity.setTitle(title);
                DaoDataOperateHelper.getInstance().updateFloder(mFloderDaoEntity);
            }
        }
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            hideSearchPage();
        } else if (isSelectMode) {
            quitSelectMode();
        } else {
            if (!childOnBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * isStartCameraAct blocks repeated launches until onResume clears it. The camera receives the
     * current folder and tag as parent.
     */
    private void toCameraAct() {
        if (!isStartCameraAct) {
            isStartCameraAct = true;
            CameraActivity.startCameraActivity(this, new ParentInfo(mFloderDaoEntity, mTag));
        }
    }

    /**
     * Empty hooks for title-bar clicks, meant for subclasses to override.
     */
    public void topLeftClick() {
    }

    public void topRightClick() {
    }

    public void topTitleClick(View titleView) {

    }


    /**
     * Handles four requests: tags for the selection, tags for one project, a system album pick and
     * the ad screen. Tag changes are applied only when the result code is 1000.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        super.onActivityResult(requestCode, resultCode, mIntent);
        Log.e("1111", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " " + TAG_DRAWAD_REQUEST);
        if (TAG_MORE_REQUEST == requestCode && resultCode == 1000) {
            if (mIntent == null) {
                return;
            }
            // The old common tags and the returned tags both go to the adapter, which updates the
            // selected projects from the two lists. Tag data and views are refreshed afterwards.
            ArrayList<String> extras = (ArrayList<String>) mIntent.getExtras().get("selectTag");
            mMainItemAdapter.tagChangeToSelectItem(new ArrayList<String>(mTagListMore), new ArrayList<String>(extras));
            DaoDataOperateHelper.getInstance().refresfTagData();
            DaoDataOperateHelper.getInstance().refresfTagView();
            // Select mode is left once the tags have been applied to the selection.
            quitSelectMode();
        } else if (TAG_ONE_REQUEST == requestCode && resultCode == 1000) {
            if (mIntent == null) {
                return;
            }
            ArrayList<String> extras = (ArrayList<String>) mIntent.getExtras().get("selectTag");
            // The returned list replaces the project's tags, the project is saved and its tag
            // bookkeeping is reviewed.
            mSelectImgProj.setTagList(extras);
            DaoDataOperateHelper.getInstance().updateImgProj(mSelectImgProj);
            DaoDataOperateHelper.getInstance().reviewTag(false, mSelectImgProj);
            DaoDataOperateHelper.getInstance().refresfTagView();
        } else if (requestCode == REQUEST_CODE_ALBUM && mIntent != null) {
            // The content uri is resolved to a file path. An empty path shows a long toast instead
            // of opening the crop screen.
            Uri uri = mIntent.getData();
            String path = RealPathFromUriUtils.getRealPathFromUri(this, uri);
            if (!TextUtils.isEmpty(path)) {
                ParentInfo parentInfo = new ParentInfo(mFloderDaoEntity, mTag);
                ImgDaoEntity picInfo = GKServiceOperateManager.getInstance().createEntity(parentInfo);
                GKServiceOperateManager.getInstance().setParentInfo(parentInfo);//加入父信息
                picInfo.inputImgPath = path;//加入来源照片地址
                GKServiceOperateManager.getInstance().putTaskList(true, new GKServiceOperateManager.TaskListBuilder()
                        .add(TaskName.FileToFile, picInfo).add(TaskName.RotateCamera, picInfo).bulider());
                ImgOperateActivity.startImgCropActivityWithImgDaoEntity(this, picInfo, false);
            } else {
                Toast.makeText(this, getString(R.string.invalid_img), Toast.LENGTH_LONG).show();
            }
        }else if (requestCode == TAG_DRAWAD_REQUEST && resultCode == 10000) {
            LogUtils.e("1111","request:10000 UserInfoController.getInstance().getBannerFreeTimeCount()");
            TaskVipShowControlUtil.isShowBannerVip();
        }
    }


    /**
     * Dims a pressed view to 0.4 and restores it on release. Returning false lets the click
     * listener still fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.4f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setAlpha(1f);
        }
        return false;
    }

    private InputMethodManager mInputMethodManager;

    /**
     * The keyboard call runs 100 ms later; the input manager is fetched lazily.
     */
    private void showSoftInput() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInputMethodManager == null) {
                    mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                SoftKeyboardUtils.showSoftKeyboard(mInputMethodManager);
            }
        }, 100);
    }

    private void hideSoftInput() {
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        SoftKeyboardUtils.hideSoftKeyboard(mInputMethodManager, mEtSearch);
    }

    /**
     * Main-thread handler for background work. TAG_MORE_REQUEST writes the progress text as i+1 /
     * n; the addition runs before the string concatenation, so arg1 0 and arg2 5 show 1 / 5. The
     * first image also triggers updateData so that the new project appears. PICK_PHOTO hides the
     * dialog and HANDLER_QUITSELECT leaves selection mode.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_MORE_REQUEST:
                    String result = msg.arg1 + 1 + " / " + msg.arg2;
                    updateDialogText(result);
                    if (msg.arg1 == 0) {
                        updateData();
                    }
                    break;
                case PICK_PHOTO:
                    hideDialogWithState();
                    break;
                case HANDLER_QUITSELECT:
                    quitSelectMode();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds the view to the child container and makes that container visible.
     */
    protected void addView(View view) {
        getContainer().setVisibility(View.VISIBLE);
        getContainer().addView(view);
    }

    /**
     * With a project, the tag screen opens with mSelectImgProj's tags under TAG_ONE_REQUEST. With
     * null, it opens under TAG_MORE_REQUEST with the tags common to all selected projects; for
     * example, a,b and b,c give b. Those common tags are kept in mTagListMore for the result.
     */
    private void addTag(ImgProjDaoEntity projDaoEntity) {

        if (projDaoEntity != null) {
            TagActivity.startTagActivityForResult(this, TAG_ONE_REQUEST, ListUtils.listToStrarr(mSelectImgProj.getTagList()));
        } else {
            Set<ImgProjDaoEntity> selectSet = mMainItemAdapter.getSelectSet();
            if (selectSet == null) {
                return;
            }
            List<String> listString = null;
            for (ImgProjDaoEntity selectItem : selectSet) {
                if (listString == null) {
                    listString = new ArrayList<>(selectItem.getTagList());
                } else {
                    listString.retainAll(selectItem.getTagList());
                }
            }
            mTagListMore = listString;
            TagActivity.startTagActivityForResult(this, TAG_MORE_REQUEST, ListUtils.listToStrarr(mTagListMore));
        }
    }

    /**
     * 改变列表样式
     */
    private void showListMode() {
        // Flips and saves the grid flag, then rebuilds the layout managers and rebinds both
        // adapters so that every cell redraws in the new style.
        mGKConfigHolder.setGridType(!mGKConfigHolder.isGridType());
        GKConfigController.getInstance().saveConfig(mGKConfigHolder);
        isGridType = mGKConfigHolder.isGridType();
        refreshGridView();
        refreshListTypeView();
        mFloderAdapter.setGrid(isGridType);
        mFloderAdapter.notifyDataSetChanged();
        mMainItemAdapter.setGrid(isGridType);
        mMainItemAdapter.notifyData();
    }

    /**
     * The save callback is moved to the main thread, where selection mode ends and the saved state
     * is shown.
     */
    private void saveImg() {
        showDialogWithState(PICK_PHOTO, getString(R.string.saving), null);
        mMainItemAdapter.saveBmp2Gallery(new MainItemAdapter.DaoDataOperateFinishBack() {
            @Override
            public void finish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        quitSelectMode();
                        showDialogWithState(1001, getString(R.string.saved), null);
                    }
                });
            }
        });
    }

    /**
     * Passes a copy of the selection, the current folder and the root folder to the picker screen,
     * then leaves selection mode 300 ms later through mHandler.
     */
    private void copyOrMove() {
        ArrayList<ImgProjDaoEntity> list = new ArrayList<>();
        list.addAll(mMainItemAdapter.getSelectSet());
        MoveOrCopySelectFloderActivity.startMoveOrCopySelectFloderActivity(this, list,
                getFloderDaoEntity(), DaoDataOperateHelper.getInstance().getMainFloder());
        mHandler.sendEmptyMessageDelayed(HANDLER_QUITSELECT, 300);
    }

    /**
     * Menu actions for the current folder itself. Rename checks the name against the parent
     * folder's children. Delete removes the folder and finishes this screen.
     */
    @Override
    public void itemClick(MidItemPopuWindow midItemPopuWindow, String itemName) {
        if (getString(R.string.rename).equals(itemName)) {
            if (mCurrentFloderRenameDialog == null) {
                // Built once. Later taps show the same dialog without resetting its text.
                mCurrentFloderRenameDialog = DialogUtils.showEditDialog(this, getString(R.string.str_rename_floder), mFloderDaoEntity.getTitle(), true, new EditSingleDialog.BtnClickBack() {
                    @Override
                    public void ok(EditSingleDialog dialog, String text) {
                        if (TextUtils.isEmpty(text)) {
                            ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameNotEmpty));
                            return;
                        } else {
                            FloderDaoEntity querryFloderByID = DaoDataOperateHelper.getInstance().querryFloderByID(mFloderDaoEntity.getParentFloderId());
                            if (DaoDataOperateHelper.getInstance().hasSameNameFloder(querryFloderByID, text.trim())) {
                                ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameHaved));
                                return;
                            } else {
                                long time = System.currentTimeMillis();
                                mFloderDaoEntity.setTitle(text);
                                mFloderDaoEntity.setUpdateDate(time);
                                DaoDataOperateHelper.getInstance().updateFloder(mFloderDaoEntity);
                                updateData();
                                dialog.dismiss();
                                midItemPopuWindow.dismiss();
                            }
                        }
                    }

                    @Override
                    public void cancle(EditSingleDialog dialog) {
                        dialog.dismiss();
                        midItemPopuWindow.dismiss();
                    }
                });
            } else {
                mCurrentFloderRenameDialog.show();
            }

        } else if (getString(R.string.delete).equals(itemName)) {
            DialogUtils.showSelectDialog(this, true, getString(R.string.str_del_floder), new SelectDialog.BtnClickBack() {
                @Override
                public void rightOk(SelectDialog dialog) {
                    dialog.dismiss();
                    DaoDataOperateHelper.getInstance().delFloder(mFloderDaoEntity, false);
                    midItemPopuWindow.dismiss();
                    RxBus.singleton().post("Refresh_UserSpace");
                    BaseMainListActivity.this.finish();
                }

                @Override
                public void leftCancle(SelectDialog dialog) {
                    dialog.dismiss();
                    midItemPopuWindow.dismiss();
                }
            });
        }
    }

    /**
     * The dialog is built once; later calls only reset its text to the given folder's title.
     * Duplicate names are checked against the child folders of the current folder. The callback
     * renames mSelectFloder, the folder picked last, since the dialog outlives the first call.
     */
    private void floderRename(FloderDaoEntity floderDaoEntity) {
        if (floderDaoEntity == null) return;
        if (mFloderRenameDialog == null) {
            mFloderRenameDialog = DialogUtils.showEditDialog(this, getString(R.string.str_rename_floder), floderDaoEntity.getTitle(), true, new EditSingleDialog.BtnClickBack() {
                @Override
                public void ok(EditSingleDialog dialog, String text) {
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameNotEmpty));
                        return;
                    } else {
                        if (DaoDataOperateHelper.getInstance().hasSameNameFloder(mFloderDaoEntity, text.trim())) {
                            ToastUtils.showNormal(getString(R.string.str_basemainlist_floderNameHaved));
                            return;
                        } else {
                            long time = System.currentTimeMillis();
                            if (mSelectFloder != null) {
                                mSelectFloder.setTitle(text);
                                mSelectFloder.setUpdateDate(time);
                                DaoDataOperateHelper.getInstance().updateFloder(mSelectFloder);
                                updateData();
                            }
                            dialog.dismiss();
                        }
                    }
                }

                @Override
                public void cancle(EditSingleDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            mFloderRenameDialog.setTitleAndHint(floderDaoEntity.getTitle());
            mFloderRenameDialog.show();
        }

    }

    /**
     * After confirmation, deletes the folder synchronously between showing and hiding the loading
     * state, reloads and posts Refresh_UserSpace.
     */
    private void floderDel(FloderDaoEntity floderDaoEntity) {
        if (floderDaoEntity == null) return;
        DialogUtils.showSelectDialog(this, true, getString(R.string.str_del_floder), new SelectDialog.BtnClickBack() {
            @Override
            public void rightOk(SelectDialog dialog) {
                showDialogWithState(PICK_PHOTO, getString(R.string.project_del_deling), null);
                if (floderDaoEntity != null) {
                    DaoDataOperateHelper.getInstance().delFloder(floderDaoEntity, false);

                    updateData();
                    RxBus.singleton().post("Refresh_UserSpace");
                    hideDialogWithState();
                }
                dialog.dismiss();
            }

            @Override
            public void leftCancle(SelectDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    private View mBtnFloatFloderMenuLock;
    private ImageView mBtnFloatFloderMenuLock_iv;
    private TextView mBtnFloatFloderMenuLock_tv;

    /**
     * Disposes the subscriptions, destroys dialogs and popups, detaches click listeners, then
     * drops pending messages and nulls mHandler. Background threads check mHandler and skip UI
     * work once it is null. super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        if (mDisposable_refreshUser != null) {
            mDisposable_refreshUser.dispose();
            mDisposable_refreshUser = null;
        }
        if (rxPickerDisposable != null && !rxPickerDisposable.isDisposed()) {
            rxPickerDisposable.dispose();
            rxPickerDisposable = null;
        }
        if (mFloderRenameDialog != null) {
            mFloderRenameDialog.onDestory();
            mFloderRenameDialog = null;
        }
        if (mCurrentFloderRenameDialog != null) {
            mCurrentFloderRenameDialog.onDestory();
            mCurrentFloderRenameDialog = null;
        }
        if (mFloatFloderPopWindow != null) {
            mFloatFloderPopWindow.onDestroy();
            mFloatFloderPopWindow = null;
        }
        if (mNewFloderDialog != null) {
            mNewFloderDialog.onDestory();
            mNewFloderDialog = null;
        }
        if (mMorePagePopWindow != null) {
            mMorePagePopWindow.onDestroy();
            mMorePagePopWindow = null;
        }
        if (mMoreBottomPopWindow != null) {
            mMoreBottomPopWindow.onDestroy();
            mMoreBottomPopWindow = null;
        }
        if (mSortWindow != null) {
            mSortWindow.onDestroy();
            mSortWindow = null;
        }
        if (mDisposable_mainAdapter != null && !mDisposable_mainAdapter.isDisposed()) {
            mDisposable_mainAdapter.dispose();
            mDisposable_mainAdapter = null;
        }
        mHideSearchRunnable = null;
        mSelectImgProj = null;
        mSelectFloder = null;
        mFloderDaoEntity = null;
        nullView(mRecyclerView);
        if (mMainItemAdapter != null) {
            mMainItemAdapter.onDestroy();
            mMainItemAdapter = null;
        }
        mMainList = null;

        nullView(mHeader);
        nullView(mEmptyLayout);
        nullView(mSearchLayout);
        nullView(mEtSearch);
        nullView(mIvCancle);
        nullView(mSearchOperateLayout);
        nullView(mTopLayout);
        nullView(mIvTakephoto);
        nullView(mBtnFloatFloderMenuRename);
        nullView(mBtnFloatFloderMenuDel);
        nullView(mBtnFloatItemMenuTag);
        nullView(mBtnFloatItemMenuRename);
        nullView(mBtnFloatItemMenuDel);
        nullView(mFloderListBottomLine);
        nullView(mChildContainer);
        nullView(mLayoutImgSrc);
        nullView(mLayoutSelectBottomMenu);
        nullView(mLayoutSelectBottomMenuBg);
        nullView(mTvSelecltModeSelectAll);
        nullView(mTvSelecltModeSelectCanale);
        nullView(mBtnBottomDelSelect);
        nullView(mLayoutSelectBottomMenuClickMask);
        nullView(mDrawer_layout);
        nullView(mFloderContainerRecycler);
        nullView(mLayoutTopTitleTag);
        mInputMethodManager = null;
        if (mVipLimitDialog != null) {
            mVipLimitDialog.onDestroy();
            mVipLimitDialog = null;
        }
        // Pending runnables and messages, such as the delayed search hide or the quit-select
        // message, are removed before the field is cleared.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();
    }

    /**
     * Only detaches the view's click listener.
     */
    public void nullView(View view) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    /**
     * Sorts by creation date, newest first: it returns 1 when the second argument is later.
     * Example: dates 5 and 9 compare as 1, so 9 sorts before 5. A null on either side counts as
     * equal.
     */
    class SortCreateTime implements Comparator<FloderDaoEntity> {

        @Override
        public int compare(FloderDaoEntity oldBox, FloderDaoEntity floderDaoEntity1) {
            if (oldBox != null && floderDaoEntity1 != null) {
                if (floderDaoEntity1.getCreateDate() > oldBox.getCreateDate()) {
                    return 1;
                } else if (floderDaoEntity1.getCreateDate().equals(oldBox.getCreateDate())) {
                    return 0;
                } else {
                    return -1;
                }
            }
            return 0;
        }
    }

    /**
     * The same ordering by update date, newest first. Equal dates return 0, and a null on either
     * side counts as equal.
     */
    class SortUpdateTime implements Comparator<FloderDaoEntity> {

        @Override
        public int compare(FloderDaoEntity oldBox, FloderDaoEntity floderDaoEntity1) {
            if (oldBox != null && floderDaoEntity1 != null) {
                if (floderDaoEntity1.getUpdateDate() > oldBox.getUpdateDate()) {
                    return 1;
                } else if (floderDaoEntity1.getUpdateDate().equals(oldBox.getUpdateDate())) {
                    return 0;
                } else {
                    return -1;
                }
            }
            return 0;
        }
    }

    private GKConfigHolder mGKConfigHolder;
    /**
     * Mirrors the saved grid setting; onCreate and showListMode set it, and most layout choices
     * read it.
     */
    private boolean isGridType = true;
    SortCreateTime mSortCreateTime = new SortCreateTime();
    SortUpdateTime mSortUpdateTime = new SortUpdateTime();

    /**
     * False while the drag pointer is over the folder strip, so that onItemMove refuses swaps and
     * canLongPress refuses new drags.
     */
    private boolean mCanImgMove = true;
    private ItemTouchHelperCallBack mItemTouchHelperCallBack;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Imports a bundled asset as a first-run sample into the root folder with an empty tag. The
     * raw bytes and the decoded bitmap go to application-level holders, the entity is marked as
     * first, compress-with-edge-finding and rotation tasks are queued, and the crop screen opens.
     * type is the card type, and every caller here passes 0.
     */
    private void guideImg(String assetName, int type) {
        ParentInfo parentInfo = new ParentInfo(DaoDataOperateHelper.getInstance().getMainFloder(), "");
        ImgDaoEntity picInfo = GKServiceOperateManager.getInstance().createEntity(parentInfo);
        GKServiceOperateManager.getInstance().setParentInfo(parentInfo);//加入父信息
        picInfo.setCardType(type);//设置卡片类型
        byte[] d = FileUtils.getImageFromAssetsFile(this, assetName);
        GKAppLication.setBytes(d);
        picInfo.isFirst = true;
        GKServiceOperateManager.getInstance().putTaskList(true, new GKServiceOperateManager.TaskListBuilder().add(TaskName.CompressFile_FindEdge, picInfo)
                .add(TaskName.RotateCamera, picInfo).bulider());

        GKAppLication.setBitmap(BitmapFactory.decodeByteArray(d, 0, d.length));
        ImgOperateActivity.startImgCropActivityWithImgDaoEntity(this, picInfo, false);

    }

    private VipLimitDialog mVipLimitDialog;

    private BannerView mBannerView;

    /**
     * Looks up the child container lazily and caches it.
     */
    protected FrameLayout getContainer() {
        if (mChildContainer == null) {
            mChildContainer = (FrameLayout) findViewById(R.id.layout_mainact_child_container);
        }
        return mChildContainer;
    }

    /**
     * When ads are on for the main screen, shows the banner and sets this activity as its click
     * handler; otherwise hides it. It runs again whenever user info is refreshed.
     */
    private void checkBannerView() {
        if (AdSwitch.isMainShowAd()) {
            mBannerView.setOnClickListener(this);
            mBannerView.setVisibility(View.VISIBLE);
        } else {
            mBannerView.setVisibility(View.GONE);
        }
    }
}
