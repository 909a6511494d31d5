/*
 * Shows the images of one scan project in a grid and runs share, OCR, copy or move, delete,
 * save-to-gallery, print, jigsaw and album import on all of them or on a selection. The project
 * arrives in the launching Intent, and each onResume calls updateData, which reloads it through
 * DaoDataOperateHelper, refills mMainList and hands that list to ProjectItemAdapter. Two RxBus
 * subscriptions and two image-service event callbacks map changed entities back to grid positions
 * and refresh single rows, either directly or through mHandler. Select mode is shown by the top
 * select bar, the bottom action bar's height and a hidden camera button, and most actions first
 * ask canOperate whether every selected item has finished processing. onDestroy disposes the
 * subscriptions, dismisses dialogs and popups, clears pending handler messages and nulls the
 * handler, which stops the import worker thread from posting further progress.
 */
package com.teltedor.gkscan.ui.activity;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuData;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuFragment;
import com.teltedor.gkscan.bottomMenu.bottomShareMenu.BottomShareMenuFragment;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.JigsawHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.netNew.entity.OCREntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.EventBusEntity.ImgServiceStateEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.service.GKImgOperateJobService;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.activity.jigsaw.JigsawResultCanMoveActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.ui.adapter.ProjectItemAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.entity.ImgDaoOperateEntity;
import com.teltedor.gkscan.ui.view.CustomPopWindow;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.LoadingSuccessFailedDialog;
import com.teltedor.gkscan.ui.view.MenuAlphaLinearLayout;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.ui.view.TopTitleView;
import com.teltedor.gkscan.ui.view.VipLimitDialog;
import com.teltedor.gkscan.ui.view.dialog.EditSingleDialog;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LoginDialogUtils;
import com.teltedor.gkscan.utils.PDForTXTUtils;
import com.teltedor.gkscan.utils.PrintUtils;
import com.teltedor.gkscan.utils.RealPathFromUriUtils;
import com.teltedor.gkscan.utils.TaskVipShowControlUtil;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.view.CircleNumTextView;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentGridLayoutManager;
import com.teltedor.gkscan.view.loadPopupWindow.LoadPopupListener;
import com.teltedor.gkscan.view.loadPopupWindow.LoadPopupWindow;
import com.teltedor.gkscan.view.picker.RxPicker;
import com.teltedor.gkscan.view.picker.bean.ImageItem;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.itextpdf.text.DocumentException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the click, touch and load-popup callbacks itself, so the bottom bar, the select bar,
 * both popup menus and the loading window all send their events to the single switch in onClick or
 * to the handlers below.
 */
public class ProjectActivity extends BaseActivity
        implements View.OnClickListener, View.OnTouchListener,
        LoadPopupListener {

    /**
     * Intent extra keys for the Serializable project entity and the optional bottom operation menu
     * data; onCreate and checkBottomOperateMenuData read them back with getSerializableExtra.
     */
    public static final String TAG_IMGPROJ = "tag_imgproj";
    public static final String TAG_BottomOperateMenuDATA = "tag_BottomOperateMenu_data";
    /**
     * PICK_PHOTO has two uses: it is the state passed to showDialogWithState while work runs, and
     * the handler message that hides that dialog again.
     */
    public static final int PICK_PHOTO = 1000;
    /**
     * MOVE is the request type passed to MoveOrCopySelectImgProjActivity for moving images; the
     * copy branch of the copy-or-move popup passes the literal 1000 instead.
     */
    public static final int MOVE = 1001;
    /**
     * COPY also serves as the handler message that carries import progress, with arg1 as the
     * zero-based image index and arg2 as the total count.
     */
    public static final int COPY = 1002;
    public static final int SHARE_LOCAL_QQ = 1003;
    public static final int SHARE_LOCAL_WX = 1004;
    public static final int SHARE_LOCAL_EMAIL = 1005;
    public static final int REQUEST_CODE_OCR_MANG = 1006;
    public static final int REQUEST_CODE_ALBUM = 1007;
    /**
     * Shares the value 1007 with REQUEST_CODE_ALBUM; the two never meet, because one is a Handler
     * message code and the other an activity request code.
     */
    public static final int MSG_NotifyItemChanged = 1007;
    public static final String TAG = "ProjectActivity";
    /**
     * Handled by reloading everything through updateData on the handler's thread.
     */
    public static final int MSG_INPTU_FINISH = 1008;

    /**
     * The project shown here; updateData replaces it with a fresh database copy each time, and the
     * bottom delete path sets it to null once the last image is gone.
     */
    private ImgProjDaoEntity mImgProjDaoEntity;

    private RecyclerView mRecyclerView;
    private RecyclerView.ItemDecoration mItemDecoration;
    private ProjectItemAdapter mAdapter;
    private View mLayoutSelectTop;
    private View mLayout_more;
    private TopTitleView mTopTitleView;
    private CustomPopWindow mMorePopWindow;
    private CustomPopWindow mMoreBottomPopWindow;
    private View mBtnTakePhoto;
    private View mBtnMidTakePhoto;
    private View mBtnFromAlbum;
    private View mBtnSelect;
    private View mBtnSort;
    private View mBtnEmail, mBtnPrinter;
    private View mBtnPDFPre;
    private View mBtnOrc;
    private View mBtnSave;
    private View mBtnJigsaw;
    private View mBtnCopy;
    private View mBtnDel;
    private TextView mBtnSelectCancle;
    private TextView mBtnSelectAll;
    private View mBtnShare;
    private MidItemPopuWindow mOperatePopuWindiw;
    private View mContentView;
    private MidItemPopuWindow mEmailPopupWindow;
    private EditSingleDialog mEmialDialog;
    private VipLimitDialog mVipOcrMultLimitDialog;
    private VipLimitDialog mVipOcrTimeLimitDialog;
    private ArrayList<Dialog> mDialogList;
    private MenuAlphaLinearLayout mLayoutBottom;
    private View mBtnBottomShare;
    private View mBtnBottomOcr;
    private View mBtnBottomCopy;
    private View mBtnBottomDel;
    private View mBtnBottomMore;
    private View mBtnBottomSave;

    /**
     * Grid cell width in pixels, column count and gap between cells, all computed by adjustAdapter
     * before initView builds the layout manager and adapter from them.
     */
    private int mAdapterWidth;
    private int mAdapterCount;
    private int mPadding, mItemPadding;
    private InputMethodManager mInputMethodManager;
    /**
     * Guard that keeps toCameraAct from starting the camera twice on quick repeated taps; onResume
     * clears it when the user returns.
     */
    private boolean isStartCameraAct;
    private LoadPopupWindow mLoadPopupWindow;

    private GKImageView mToRechargeClose, mToRecharge;
    /**
     * Cache from image id to grid position for the RxBus ImgDaoEntity subscription; updateData
     * sets it to null so it is rebuilt lazily against the new list.
     */
    private Map<Long, Integer> mIndexMap;
    private BottomOperateMenuData mBottomOperateMenuData;
    /**
     * The list object passed to the adapter in setList; the event callbacks look up positions in
     * it with indexOf, and updateData clears and refills it instead of replacing it.
     */
    private ArrayList<ImgDaoEntity> mMainList;
    private Disposable mDisposable_refreshUI;
    private Disposable mDisposable_refreshImg;
    private Disposable mRxPickerDisposable;
    boolean isTabletDevice = false;

    /**
     * Static because the launchers set it before startActivity rather than putting it in the
     * Intent; the next updateData of any instance consumes it once and resets it to false.
     */
    private static boolean mCheckFinish;
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * album import worker thread run their UI updates on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PICK_PHOTO:
                    hideDialogWithState();
                    break;
                case COPY:
                    // arg1 is zero-based, so after the third of ten images (arg1 = 2, arg2 = 10)
                    // the dialog reads "3 / 10".
                    updateDialogText((msg.arg1 + 1) + " / " + msg.arg2);
                    break;
                case MSG_NotifyItemChanged:
                    int index = msg.arg1;
                    // The index was computed when the message was sent, up to 100 ms earlier; the
                    // bounds check skips it if the adapter's item count has since dropped below
                    // it.
                    if (index >= 0 && index < mAdapter.getItemCount())
                        mAdapter.notifyItemChanged(index);
                    break;
                case MSG_INPTU_FINISH:
                    updateData();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 启动此Activity
     *
     * @param checkFinish  是否即进即检查Finish数据
     */
    public static void startProjectActivity(BaseActivity baseActivity, ImgProjDaoEntity item, boolean checkFinish, BottomOperateMenuData data) {
        Intent intent = new Intent(baseActivity, ProjectActivity.class);
        intent.putExtra(TAG_IMGPROJ, item);
        intent.putExtra(TAG_BottomOperateMenuDATA, data);
        // Because the flag is static, it applies to whichever ProjectActivity next runs
        // updateData, not only to the one this Intent starts.
        ProjectActivity.mCheckFinish = checkFinish;
        baseActivity.startActivity(intent);
    }

    /**
     * 启动此Activity
     *
     * @param checkFinish  是否即进即检查Finish数据
     */
    public static void startProjectActivity(BaseActivity baseActivity, long imgProjID, boolean checkFinish, BottomOperateMenuData data) {
        // Looks the project up by id; if the query yields null the extra is null and onCreate
        // finishes the new activity straight away.
        ImgProjDaoEntity item = DaoDataOperateHelper.getInstance().querryImgProjByID(imgProjID);
        Intent intent = new Intent(baseActivity, ProjectActivity.class);
        intent.putExtra(TAG_IMGPROJ, item);
        intent.putExtra(TAG_BottomOperateMenuDATA, data);
        ProjectActivity.mCheckFinish = checkFinish;
        baseActivity.startActivity(intent);
    }

    @Override
    public void onImgDaoEntityServiceEvent(ImgServiceStateEntity msgEntity) {
        super.onImgDaoEntityServiceEvent(msgEntity);
        if (msgEntity == null) return;
        ImgDaoEntity eventImgDaoEntity = msgEntity.getImgDaoEntity();
        if (eventImgDaoEntity == null) return;

        if (mMainList != null) {
            int index = mMainList.indexOf(eventImgDaoEntity);
            if (index >= 0) {
                Message ms = mHandler.obtainMessage();
                ms.what = MSG_NotifyItemChanged;
                ms.arg1 = index;
                // The row refresh is delayed by 100 ms; the bounds check in handleMessage covers a
                // list that changed in the meantime.
                mHandler.sendMessageDelayed(ms, 100);
            }
        }
    }

    @Override
    public void onImgDaoEntityChangeEvent(ImgDaoEntity msgEntity) {
        super.onImgDaoEntityChangeEvent(msgEntity);
        if (msgEntity == null) return;
        if (mMainList != null) {
            int index = mMainList.indexOf(msgEntity);
            if (index >= 0) {
                Message ms = mHandler.obtainMessage();
                ms.what = MSG_NotifyItemChanged;
                ms.arg1 = index;
                mHandler.sendMessage(ms);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The tablet flag decides in initView whether every action gets its own top button or
            // most of them go into the More popup.
            isTabletDevice = DeviceUtils.isTabletDevice(this);
            setContentView(R.layout.activity_project);
            setTopTitleViewHeight(new View[]{findViewById(R.id.view_projectact_topview)});
            mDialogList = new ArrayList<>();

            mImgProjDaoEntity = (ImgProjDaoEntity) getIntent().getSerializableExtra(TAG_IMGPROJ);
            // Must run before initView, which builds the grid layout manager from mAdapterCount
            // and the adapter from mAdapterWidth and mPadding.
            adjustAdapter();
            initView();
            // Views are built before this check, so a missing project extra still finishes cleanly
            // instead of failing on null views.
            if (mImgProjDaoEntity == null) {
                finish();
                return;
            }

            // Opens the bottom operation menu when the Intent carries menu data, for example after
            // an album import relaunches this screen.
            checkBottomOperateMenuData(getIntent());

            // Starts empty here; onResume calls updateData to fill it, so events arriving before
            // then find no match.
            mMainList = new ArrayList<>();
            // Listens for edited image entities: it searches mMainList by id, copies the new data
            // into the existing entity with updata, refreshes that row and stops at the first
            // match.
            mDisposable_refreshUI = RxBus.singleton().toObservable(ImgDaoOperateEntity.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ImgDaoOperateEntity>() {
                        @Override
                        public void accept(ImgDaoOperateEntity imgEntity) throws Exception {
                            for (int i = 0; i < mMainList.size(); i++) {
                                // Compares the ids by numeric difference, so two separate id
                                // objects holding the same value still match.
                                if (mMainList.get(i).getId() - imgEntity.getImgDaoEntity().getId() == 0) {
                                    mMainList.get(i).updata(imgEntity.getImgDaoEntity());
                                    mAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    });

            // Listens for changed image entities and refreshes the row found through mIndexMap,
            // building the map from mMainList on first use.
            mDisposable_refreshImg = RxBus.singleton().toObservable(ImgDaoEntity.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ImgDaoEntity>() {
                        @Override
                        public void accept(ImgDaoEntity imgBilldaoEntity) throws Exception {

                            if (mIndexMap == null) {
                                mIndexMap = new HashMap<>();
                                for (int i = 0; i < mMainList.size(); i++) {
                                    ImgDaoEntity kImgDaoEntity = mMainList.get(i);
                                    mIndexMap.put(kImgDaoEntity.getId(), i);
                                }
                            }
                            Integer index = mIndexMap.get(imgBilldaoEntity.getId());
                            // On a miss the map is rebuilt once from the current list and the
                            // lookup retried; for example an image appended at position 5 after
                            // the map was built is found on the retry, while an id from another
                            // project stays null and is ignored.
                            if (index == null) {
                                mIndexMap.clear();
                                for (int i = 0; i < mMainList.size(); i++) {
                                    ImgDaoEntity kImgDaoEntity = mMainList.get(i);
                                    mIndexMap.put(kImgDaoEntity.getId(), i);
                                }
                                index = mIndexMap.get(imgBilldaoEntity.getId());
                            }
                            if (index != null) {
                                mAdapter.notifyItemChanged(index);
                            }
                        }
                    });

            // Shows the stored project title in the editable title field; renames flow back
            // through the RenameBack callback set in initView.
            mTopTitleView.setEditTitle(mImgProjDaoEntity.getTitle());

        } catch (Exception e) {
            // Any failure during setup ends the screen rather than leaving it half built.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        checkBottomOperateMenuData(intent);
    }

    /**
     * Reads the bottom menu data from the Intent and keeps it in mBottomOperateMenuData; with no
     * data it returns, otherwise it shows BottomOperateMenuFragment and routes the menu's actions
     * back into this activity.
     */
    private void checkBottomOperateMenuData(Intent intent) {
        mBottomOperateMenuData = (BottomOperateMenuData) intent.getSerializableExtra(TAG_BottomOperateMenuDATA);
        if (mBottomOperateMenuData == null) return;

        BottomOperateMenuFragment.showMenu(ProjectActivity.this, mBottomOperateMenuData)
                .setBottomOperateMenuListener(new BottomOperateMenuFragment.BottomOperateMenuListener() {
                    @Override
                    public void dismiss(int type, ImgProjDaoEntity newProjectEntity, List<ImgDaoEntity> list) {
                        // Shows the title of the project the menu reports on dismissal;
                        // newProjectEntity itself is not null-checked.
                        if (mTopTitleView != null)
                            mTopTitleView.setTitle(newProjectEntity.getTitle());
                    }

                    @Override
                    public void shareAction(List<ImgDaoEntity> list) {
                        // Passes the menu's list through mAdapter.tranRealList before handing it
                        // to share.
                        share(mAdapter.tranRealList(list));
                    }

                    @Override
                    public void toCamera() {
                        toCameraAct();
                    }

                    @Override
                    public void toAblum() {
                        if (!canOperate()) return;
                        fromAlbum();
                    }

                    @Override
                    public void toResult(List<ImgDaoEntity> list) {
                        // Opens the preview at position 0 with the first adapter item's
                        // getUsefulImg, whatever list the menu passed.
                        ImgPreviewActivity.startImgPreviewActivity(ProjectActivity.this, null, 0,
                                mImgProjDaoEntity, mAdapter.getList().get(0).getUsefulImg(), false);

                    }

                    @Override
                    public void toOcr(List<ImgDaoEntity> list) {
                        // For one image canOcr decides: 0 shows the time-limit dialog, -1 opens
                        // login and any other value starts OCR. For several images -1 opens login,
                        // and OCR then needs both login and ordinary() returning 1007; otherwise
                        // the multi-image limit dialog appears.
                        if (!canOperate()) return;
                        int selectCount = list.size();
                        if (selectCount == 1) {
                            int canOcr = UserInfoController.getInstance().canOcr();
                            if (canOcr == 0) {
                                // Each limit dialog is created once and reused, and is added to
                                // mDialogList on every show so onDestroy dismisses it.
                                if (mVipOcrTimeLimitDialog == null)
                                    mVipOcrTimeLimitDialog = new VipLimitDialog(ProjectActivity.this, getString(R.string.vip_limit_ocr_title1), getString(R.string.vip_limit_ocr_title2));
                                mVipOcrTimeLimitDialog.show();
                                mDialogList.add(mVipOcrTimeLimitDialog);
                                return;
                            } else if (canOcr == -1) {
                                LoginDialogUtils.toLogin(ProjectActivity.this);
                                return;
                            } else {

                                List<ImgDaoEntity> realSelectList = mAdapter.tranRealList(list);
                                mAdapter.startOcr(realSelectList);
                            }
                        } else {
                            if (UserInfoController.getInstance().canOcr() == -1) {
                                LoginDialogUtils.toLogin(ProjectActivity.this);
                                return;
                            }
                            boolean isLogin = UserInfoController.getInstance().isLogin();
                            boolean isVip = UserInfoController.getInstance().isLogin() && UserInfoController.getInstance().ordinary() == 1007;
                            if (isLogin && isVip) {
                                List<ImgDaoEntity> realSelectList = mAdapter.tranRealList(list);
                                mAdapter.startOcr(realSelectList);
                            } else {
                                if (mVipOcrMultLimitDialog == null)
                                    mVipOcrMultLimitDialog = new VipLimitDialog(ProjectActivity.this, getString(R.string.vip_limit_ocrmore_title1), getString(R.string.vip_limit_ocrmore_title2));
                                mVipOcrMultLimitDialog.show();
                                mDialogList.add(mVipOcrMultLimitDialog);
                            }
                        }
                    }
                });
    }

    /**
     * Example with a 1080 px screen at density 3: dip2px(40) = 120 and dip2px(190) = 570, so width
     * = min(960 / 2, 570) = 480, count = 960 / 480 = 2 and padding = (1080 - 960) / 3 = 40. A 2048
     * px screen at density 2 gives width 380, count 5 and padding 24.
     */
    private void adjustAdapter() {
        int mTotalPadding = 40;
        // Cell width is capped at half the available width and at 190 dp, so narrow screens get
        // two columns and wider screens get more.
        mAdapterWidth = Math.min((GKAppLication.mScreenWidth - Utils.dip2px(mTotalPadding)) / 2, Utils.dip2px(190));
        mAdapterCount = (GKAppLication.mScreenWidth - Utils.dip2px(mTotalPadding)) / mAdapterWidth;
        // The space the cells leave over is split into count + 1 equal gaps across the full screen
        // width, using float math and then truncating to int.
        mPadding = (int) ((GKAppLication.mScreenWidth - mAdapterWidth * 1.0f * mAdapterCount) / (mAdapterCount + 1));
    }

    /**
     * Binds the bottom action bar, the select bar, the grid with its adapter callbacks and the top
     * title buttons; it runs before the project null check in onCreate, so it must not depend on
     * mImgProjDaoEntity.
     */
    private void initView() {
        mContentView = findViewById(R.id.layout_projectact_main);
        //底部Bar
        mLayoutBottom = (MenuAlphaLinearLayout) findViewById(R.id.layout_project_bottom);
        mBtnBottomShare = findViewById(R.id.otv_project_bottom_share);
        mBtnBottomShare.setOnClickListener(this);
        mBtnBottomOcr = findViewById(R.id.otv_project_bottom_ocr);
        mBtnBottomOcr.setOnClickListener(this);
        mBtnBottomCopy = findViewById(R.id.otv_project_bottom_copy);
        mBtnBottomCopy.setOnClickListener(this);
        mBtnBottomDel = findViewById(R.id.otv_project_bottom_del);
        mBtnBottomDel.setOnClickListener(this);
        mBtnBottomMore = findViewById(R.id.otv_project_bottom_more);
        mBtnBottomMore.setOnClickListener(this);

        mLayoutSelectTop = findViewById(R.id.layout_projectact_top_select);
        mBtnSelectCancle = (TextView) findViewById(R.id.tv_projectact_top_select_menuright);
        mBtnSelectCancle.setOnClickListener(this);
        mBtnSelectAll = (TextView) findViewById(R.id.tv_projectact_top_select_menuleft);
        mBtnSelectAll.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rcv_projectact_main);
        // The grid has mAdapterCount columns, taken from adjustAdapter.
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(this, mAdapterCount);
        mRecyclerView.setLayoutManager(layoutManager);

        // The loading popup is created before the adapter because the adapter receives it in its
        // constructor, and the activity registers as its listener to handle cancel.
        mLoadPopupWindow = LoadPopupWindow.create(this);
        mLoadPopupWindow.setLoadPopupListener(this);

        mAdapter = new ProjectItemAdapter(this, mAdapterWidth, mPadding, mLoadPopupWindow);
        // When the adapter reports that its real selection has become empty, the bottom actions
        // are disabled again through select0.
        mAdapter.setSelect0Listener(new ProjectItemAdapter.Select0Listener() {
            @Override
            public void select_0() {
                if (mAdapter.getRealSelectListEntity().size() <= 0)
                    select0();
            }
        });
        // A long press enters select mode and selects the pressed item at once, passing the item's
        // number badge to the adapter.
        mAdapter.setItemLongClickListener(new ProjectItemAdapter.ItemLongClickListener() {
            @Override
            public void itemLongClick(CircleNumTextView chooseIndexTv, int index, List<ImgDaoEntity> list) {
                enterSelectMode();
                mAdapter.selectIndex(index, chooseIndexTv);
            }
        });
        // In select mode a tap updates the select-all label and enables or disables the actions
        // according to the size of the passed list; outside select mode it opens the preview for
        // the tapped position.
        mAdapter.setItemClickListener(new ProjectItemAdapter.ItemClickListener() {
            @Override
            public void itemClick(View v, int index, List<ImgDaoEntity> list, boolean expearItem) {

                if (mAdapter.isSelectMode()) {

                    if (mAdapter.isSelectAll())
                        mBtnSelectAll.setText(getString(R.string.select_all_cancle));
                    else
                        mBtnSelectAll.setText(getString(R.string.select_all));

                    if (list.size() > 0)
                        selectMore();
                    else select0();
                } else {
                    ImgPreviewActivity.startImgPreviewActivity(ProjectActivity.this, v, index,
                            mImgProjDaoEntity, mAdapter.getList().get(index).getUsefulImg(), expearItem);
                }

            }

            @Override
            public void showOcr(View view, int position, ImgDaoEntity info) {
                if (info == null)
                    return;
                TaskVipShowControlUtil.isShowvip();
                if (info.getCardItemList() != null && info.getCardItemList().size() > 0)
                    OcrCardResultActivity.startOcrCardResultActivity(ProjectActivity.this, info);
                else
                    OcrResultActivity.startOcrResultActivity(ProjectActivity.this, info);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Applies half of mPadding to each side of the grid, while the adapter receives the full
        // mPadding for its cells.
        mRecyclerView.setPadding(mPadding / 2, 0, mPadding / 2, 0);

        mTopTitleView = (TopTitleView) findViewById(R.id.ttv_projectact_top);
        mTopTitleView.setTopBtnClick(new TopTitleView.TopBtnClick() {
            @Override
            public void leftClick(View v) {
                finish();
            }

            @Override
            public void titleClick(View v) {

            }

            @Override
            public void rightClick(View v, TopTitleView.RightBtnHolder rightBtnHolder) {
                if (rightBtnHolder == null) return;
                switch (rightBtnHolder.btnTag) {
                    case "Jigsaw":
                        if (!canOperate())
                            return;
                        toJigsaw();
                        break;
                    case "Share":
                        if (!canOperate()) return;
                        share(mAdapter.getSelectListEntity());
                        break;

                    case "Pdf":
                        break;
                    case "Email":
                        break;
                    case "More":
                        if (!canOperate())
                            return;
                        showMore(v);
                        break;
                    case "Fromablum":
                        if (!canOperate()) return;
                        fromAlbum();
                        break;
                    case "SaveToAblum":
                        if (!canOperate()) return;
                        saveToAblum();
                        break;
                    case "Ocr":
                        if (!canOperate())
                            return;
                        ocr();
                        break;
                    case "Select":
                        enterSelectMode();
                        break;
                    case "JigSaw":
                        if (!canOperate())
                            return;
                        toJigsaw();
                        break;
                    case "Printer":
                        if (!canOperate())
                            return;
                        print();
                        break;
                    case "PDFPre":
                        break;
                    default:
                        break;
                }
            }
        });

        mBtnMidTakePhoto = findViewById(R.id.iv_mainact_takephoto);
        mBtnMidTakePhoto.setOnClickListener(this);
        mBtnMidTakePhoto.setOnTouchListener(this);
        mToRechargeClose = (GKImageView) findViewById(R.id.iv_mainact_torecharge_close);
        mToRechargeClose.setOnClickListener(this);

        mToRecharge = (GKImageView) findViewById(R.id.iv_mainact_torecharge);
        mToRecharge.setOnClickListener(this);

        // Tablets get eight top buttons; phones get only Share and More, and the other actions are
        // reached through the popup built in showMore.
        if (isTabletDevice) {
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.share_white, "Share", getString(R.string.tip_share)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.project_menu_fromablum_table, "Fromablum", getString(R.string.tip_fromablum)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.project_menu_save_table, "SaveToAblum", getString(R.string.tip_saveToAblum)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.project_menu_orc_table, "Ocr", getString(R.string.tip_ocr)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.project_menu_select_table, "Select", getString(R.string.tip_select)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.ic_printer_white, "Printer", getString(R.string.print)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.ic_jigsaw_white, "JigSaw", getString(R.string.jigsaw)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.ic_pdfview_white, "PDFPre", getString(R.string.pdfView)));
        } else {
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.share_white, "Share", getString(R.string.tip_share)));
            mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.page_more, "More", getString(R.string.tip_more)));
        }
        // A blank title puts the stored title back into the field; any other title is saved to the
        // database with the current time as its update date.
        mTopTitleView.setRenameBack(new TopTitleView.RenameBack() {
            @Override
            public void rename(String title) {
                if (mImgProjDaoEntity != null) {
                    if (!TextUtils.isEmpty(title.trim())) {
                        mImgProjDaoEntity.setUpdateDate(System.currentTimeMillis());
                        mImgProjDaoEntity.setTitle(title);
                        DaoDataOperateHelper.getInstance().updateImgProj(mImgProjDaoEntity);
                    } else {
                        mTopTitleView.setEditTitle(mImgProjDaoEntity.getTitle());
                    }
                }
            }
        });
    }


    @Override
    public void onBackPressed() {

        if (mLoadPopupWindow != null && mLoadPopupWindow.isShowing()) {
            mAdapter.notifyDataSetChanged();
            mAdapter.cancleScanALLOCR();
            return;
        }

        String editTitle = mTopTitleView.getEditTitle();
        // The trimmed text is compared with the stored title, but the untrimmed text is what gets
        // saved.
        if (mImgProjDaoEntity != null && !TextUtils.isEmpty(editTitle.trim()) && !editTitle.trim().equals(mImgProjDaoEntity.getTitle())) {
            mImgProjDaoEntity.setUpdateDate(System.currentTimeMillis());
            mImgProjDaoEntity.setTitle(editTitle);
            DaoDataOperateHelper.getInstance().updateImgProj(mImgProjDaoEntity);
        }

        // The bottom bar's height marks select mode, since it animates between 0 and 50 dp; any
        // height over 10 px, including a bar partway through opening, counts as select mode.
        if (mLayoutBottom.getHeight() > 10) {
            quitSelectMode();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            v.setAlpha(0.4f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            v.setAlpha(1f);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (mLoadPopupWindow != null) {
            mLoadPopupWindow.dismiss();
            mLoadPopupWindow = null;
        }
        if (mEmialDialog != null) {

            mEmialDialog.dismiss();
            mEmialDialog.onDestory();
            mEmialDialog = null;
        }
        if (mOperatePopuWindiw != null) {
            mOperatePopuWindiw.onDestroy();
            mOperatePopuWindiw = null;
        }
        if (mMorePopWindow != null) {
            mMorePopWindow.onDestroy();
            mMorePopWindow = null;
        }
        if (mRxPickerDisposable != null)
            mRxPickerDisposable.dispose();
        if (mVipOcrMultLimitDialog != null) {
            mVipOcrMultLimitDialog.onDestroy();
            mVipOcrMultLimitDialog = null;
        }
        if (mVipOcrTimeLimitDialog != null) {
            mVipOcrTimeLimitDialog.onDestroy();
            mVipOcrTimeLimitDialog = null;
        }
        // Dismisses every dialog recorded in mDialogList, including the delete confirmations and
        // the limit dialogs.
        for (Dialog dialog : mDialogList) {
            if (dialog != null)
                dialog.dismiss();
        }
        if (mDisposable_refreshUI != null && !mDisposable_refreshUI.isDisposed()) {
            mDisposable_refreshUI.dispose();
            mDisposable_refreshUI = null;
        }
        if (mDisposable_refreshImg != null && !mDisposable_refreshImg.isDisposed()) {
            mDisposable_refreshImg.dispose();
            mDisposable_refreshImg = null;
        }
        if (mAdapter != null) {
            mAdapter.setItemClickListener(null);
            mAdapter.setItemLongClickListener(null);
            mAdapter.setSelect0Listener(null);
            mAdapter.onDestroy();
            mAdapter = null;
        }
        // Removes pending row-refresh and progress messages; nulling the field makes the import
        // thread, which reads mHandler into a local and checks it for null, stop posting progress
        // and skip its final relaunch.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mRecyclerView != null) {
            mItemDecoration = null;
            mRecyclerView.setLayoutManager(null);
            mRecyclerView.addItemDecoration(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
        mLayoutSelectTop = null;
        mBtnSelectCancle = null;
        mBtnSelectAll = null;
        mBtnTakePhoto = null;
        mBtnFromAlbum = null;
        mBtnShare = null;
        mBtnOrc = null;
        mBtnSave = null;
        mBtnCopy = null;
        mBtnDel = null;

        mInputMethodManager = null;

        mMainList = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isStartCameraAct = false;
        mToRecharge.setVisibility(View.VISIBLE);
        mToRechargeClose.setVisibility(View.VISIBLE);

        updateData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTopTitleView != null && mTopTitleView.checkTouch(ev))
            return false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reloads the project by id; if it no longer exists, or its image list is non-null and empty,
     * the screen finishes, while a null image list lets loading go on. It then refills mMainList
     * from getProjImg, drops the position cache and gives the list to the adapter with the project
     * and parent folder ids.
     */
    public void updateData() {
        if (mImgProjDaoEntity == null) return;
        mImgProjDaoEntity = DaoDataOperateHelper.getInstance().querryImgProjByID(mImgProjDaoEntity.getId());
        // Example: an image list of size 0 finishes the screen; a null list does not.
        if (mImgProjDaoEntity == null || (mImgProjDaoEntity.getImgList() != null && !(mImgProjDaoEntity.getImgList().size() > 0))) {
            finish();
            return;
        }

        if (mMainList == null)
            mMainList = new ArrayList<>();
        else
            mMainList.clear();
        mMainList.addAll(DaoDataOperateHelper.getInstance().getProjImg(mImgProjDaoEntity));
        mIndexMap = null;
        if (mAdapter != null) mAdapter.setList(mImgProjDaoEntity.getId(),
                mImgProjDaoEntity.getParentFloderId(), mMainList);

        // Runs the adapter's finish check only on the first load after a launcher asked for it,
        // then clears the static flag so later resumes skip it.
        if (mCheckFinish) {
            mAdapter.checkFinish();
            mCheckFinish = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (mMorePopWindow != null) mMorePopWindow.dissmiss();
        switch (v.getId()) {
            case R.id.iv_mainact_torecharge:
                GetOrRenewVipActivity.launch(ProjectActivity.this);
                break;
            case R.id.iv_mainact_torecharge_close:
                mToRecharge.setVisibility(View.GONE);
                mToRechargeClose.setVisibility(View.GONE);
                break;
            case R.id.iv_mainact_takephoto:
                toCameraAct();
                break;
            case R.id.layout_project_menu_del:
                // Delete from the More popup: a confirmation, then a state dialog while the
                // adapter deletes, then a second state dialog (state 1001) whose end callback
                // closes the screen once mMainList is empty.
                SelectDialog selectDialog = DialogUtils.showSelectDialog(ProjectActivity.this, true, getString(R.string.project_del_comfin), new SelectDialog.BtnClickBack() {
                    @Override
                    public void rightOk(SelectDialog dialog) {

                        showDialogWithState(PICK_PHOTO, getString(R.string.project_del_deling), null);
                        mAdapter.delSelect(new ProjectItemAdapter.DelFinishBack() {
                            @Override
                            public void finish() {

                                showDialogWithState(1001, getString(R.string.project_del_deling), new LoadingSuccessFailedDialog.PromptEnd() {
                                    @Override
                                    public void finish(int resultCode) {
                                        if (mMainList.size() <= 0) {
                                            FloderDaoEntity parentFloderDaoEntity = DaoDataOperateHelper.getInstance().querryFloderByID(
                                                    mImgProjDaoEntity.getParentFloderId());
                                            // Removes the emptied project's id from its parent
                                            // folder and saves the folder before the screen
                                            // closes.
                                            parentFloderDaoEntity.getImgProjList().remove(mImgProjDaoEntity.getId());
                                            DaoDataOperateHelper.getInstance().updateFloder(parentFloderDaoEntity);
                                            ProjectActivity.this.finish();
                                        }
                                    }
                                });

                            }
                        });
                        dialog.dismiss();
                    }

                    @Override
                    public void leftCancle(SelectDialog dialog) {
                        dialog.dismiss();
                    }
                });
                mDialogList.add(selectDialog);
                break;
            case R.id.layout_more_jigsaw:
                if (!canOperate())
                    return;
                toJigsaw();
                break;
            case R.id.layout_projectmore_jigsaw:
                if (!canOperate())
                    return;
                if (mMoreBottomPopWindow != null)
                    mMoreBottomPopWindow.dissmiss();
                toJigsaw();

                break;
            case R.id.layout_more_printer:
                if (!canOperate())
                    return;
                print();
                break;
            case R.id.layout_projectmore_print:
                if (!canOperate())
                    return;
                if (mMoreBottomPopWindow != null)
                    mMoreBottomPopWindow.dissmiss();
                print();
                break;
            case R.id.layout_more_select:
                enterSelectMode();
                break;
            case R.id.layout_more_sort:
                sort();
                break;
            case R.id.layout_more_save:
                if (!canOperate()) return;
                saveToAblum();
                break;
            case R.id.layout_projectmore_save:
                if (!canOperate()) return;
                if (mMoreBottomPopWindow != null)
                    mMoreBottomPopWindow.dissmiss();
                saveToAblum();

                break;

            case R.id.layout_more_ocr:
            case R.id.otv_project_bottom_ocr:
                if (!canOperate())
                    return;
                ocr();

                break;
            case R.id.layout_more_takephoto:
                toCameraAct();
                break;

            case R.id.otv_project_bottom_share:
                if (!canOperate()) return;
                share(mAdapter.getSelectListEntity());
                break;
            case R.id.layout_more_album:
                fromAlbum();
                break;
            // Copy or move: the popup is built once with two entries and shown again on later
            // taps; its callbacks read the adapter's selection at the moment an entry is chosen.
            case R.id.otv_project_bottom_copy:
                if (!canOperate()) return;
                List<ImgDaoEntity> temList = new ArrayList<>();
                temList.addAll(mAdapter.getSelectListEntity());
                if (mOperatePopuWindiw == null) {
                    mOperatePopuWindiw = MidItemPopuWindow.showAtLocation(ProjectActivity.this,
                            getString(R.string.str_basemainlist_copyOrMove),
                            new String[]{
                                    getString(R.string.common_copy),
                                    getString(R.string.common_move),
                            },
                            mContentView, new MidItemPopuWindow.OperateBack() {

                                @Override
                                public void itemClick(MidItemPopuWindow popupWindow, String item) {
                                    if (item.equals(getString(R.string.common_copy))) {
                                        // Copy passes 1000 as the request type and move passes
                                        // MOVE; both start in the main folder and dismiss the
                                        // popup afterwards.
                                        MoveOrCopySelectImgProjActivity.startMoveOrCopySelectImgProjActivity(ProjectActivity.this,
                                                1000, mAdapter.getSelectListEntity(), mImgProjDaoEntity, DaoDataOperateHelper.getInstance().getMainFloder());
                                        popupWindow.dismiss();
                                    } else if (item.equals(getString(com.teltedor.gkscan.R.string.common_move))) {
                                        MoveOrCopySelectImgProjActivity.startMoveOrCopySelectImgProjActivity(ProjectActivity.this,
                                                MOVE, mAdapter.getSelectListEntity(), mImgProjDaoEntity, DaoDataOperateHelper.getInstance().getMainFloder());
                                        popupWindow.dismiss();
                                    }
                                }

                                @Override
                                public void dismiss(MidItemPopuWindow popupWindow) {
                                }

                            });
                } else
                    mOperatePopuWindiw.showAtLocation(mContentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            case R.id.otv_project_bottom_del:
                // Delete from the bottom bar: no state dialog is shown, and the check after
                // deleting closes the screen only when mMainList, the list given to the adapter,
                // is null or empty.
                SelectDialog selectDialog2 = DialogUtils.showSelectDialog(ProjectActivity.this, true, getString(R.string.project_del_comfin), new SelectDialog.BtnClickBack() {

                    @Override
                    public void rightOk(SelectDialog dialog) {
                        mAdapter.delSelect(new ProjectItemAdapter.DelFinishBack() {
                            @Override
                            public void finish() {
                                if (mMainList == null || !(mMainList.size() > 0)) {
                                    if (mImgProjDaoEntity != null) {
                                        FloderDaoEntity parentFloderDaoEntity = DaoDataOperateHelper.getInstance().querryFloderByID(mImgProjDaoEntity.getParentFloderId());
                                        parentFloderDaoEntity.getImgProjList().remove(mImgProjDaoEntity.getId());
                                        DaoDataOperateHelper.getInstance().updateFloder(parentFloderDaoEntity);
                                    }
                                    // With the project set to null, updateData returns at once and
                                    // onBackPressed skips saving the title while the screen
                                    // closes.
                                    mImgProjDaoEntity = null;
                                    finish();
                                }
                            }
                        });
                        dialog.dismiss();
                    }


                    @Override
                    public void leftCancle(SelectDialog dialog) {
                        dialog.dismiss();
                    }
                });
                mDialogList.add(selectDialog2);

                break;
            case R.id.otv_project_bottom_more:
                // The bottom More popup is built once with save, jigsaw, PDF view and print
                // entries, all routed to onClick.
                if (mMoreBottomPopWindow == null) {
                    mMoreBottomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                            .setView(R.layout.layout_projact_bottom_more)
                            .setFocusable(true)//是否获取焦点
                            .setShadow(false)
                            .setViewListener(new CustomPopWindow.ViewListener() {

                                @Override
                                public void viewHandler(View view) {
                                    view.findViewById(R.id.layout_projectmore_save).setOnClickListener(ProjectActivity.this);
                                    view.findViewById(R.id.layout_projectmore_jigsaw).setOnClickListener(ProjectActivity.this);
                                    view.findViewById(R.id.layout_projectmore_pdfview).setOnClickListener(ProjectActivity.this);
                                    view.findViewById(R.id.layout_projectmore_print).setOnClickListener(ProjectActivity.this);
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
                    // Shifts the popup up by its own height plus 20 px so it appears above the
                    // anchor button instead of below it.
                    mMoreBottomPopWindow.showAsDropDown(this, v, v.getWidth(), -(mMoreBottomPopWindow.getHeight() + 20));
                } else {
                    mMoreBottomPopWindow.showAsDropDown(this, v, v.getWidth(), -(mMoreBottomPopWindow.getHeight() + 20));
                }
                break;
            case R.id.layout_more_pdfView:
            case R.id.layout_projectmore_pdfview:
                break;
            // Select-all toggles: when everything is selected it clears the selection and disables
            // the actions, otherwise it selects all and enables them, updating the label each way.
            case R.id.tv_projectact_top_select_menuleft:
                if (mAdapter.isSelectAll()) {
                    mBtnSelectAll.setText(getString(R.string.select_all));
                    mAdapter.clearSelectAll();
                    select0();
                } else {
                    mAdapter.setSelectAll();
                    mBtnSelectAll.setText(getString(R.string.select_all_cancle));
                    selectMore();
                }

                break;
            case R.id.tv_projectact_top_select_menuright:
                quitSelectMode();

                break;

        }
    }

    /**
     * Sets the guard before launching, so repeated taps before onResume start the camera only
     * once; the camera receives this project as the parent for new pages.
     */
    private void toCameraAct() {
        if (!isStartCameraAct) {
            isStartCameraAct = true;
            ParentInfo pFloderDaoEntity = new ParentInfo(mImgProjDaoEntity);
            CameraActivity.startCameraActivity(this, pFloderDaoEntity);
        }
    }

    /**
     * Uses the selection in select mode, otherwise every image. If fewer local OCR results exist
     * than images, a confirmation leads to the permission checks and a network scan of all images;
     * if every image has a local result, the share menu opens for the selection.
     */
    private void ocr() {
        List<OCREntity> ocrlist = new ArrayList<>();
        List<ImgDaoEntity> selectList = new ArrayList<>();
        if (mAdapter.isSelectMode()) {
            selectList.addAll(mAdapter.getSelectListEntity());
            ocrlist.addAll(mAdapter.getSelectOCREntityFromLocal());
        } else {
            selectList.addAll(mMainList);
            ocrlist.addAll(mAdapter.getAllOCREntityFromLocal());
        }

        // Example: four images selected with three local results gives 3 < 4, so the confirmation
        // appears; four results skip it.
        if (ocrlist.size() < selectList.size()) {
            SelectDialog selectDialog = DialogUtils.showSelectDialog(ProjectActivity.this, true, getString(R.string.ocr_data_notfull), new SelectDialog.BtnClickBack() {
                @Override
                public void rightOk(SelectDialog dialog) {
                    dialog.dismiss();
                    // The single or multiple decision counts getSelectListEntity, not selectList,
                    // so outside select mode it depends on what the adapter returns for an empty
                    // selection.
                    int selectCount = mAdapter.getSelectListEntity().size();
                    if (selectCount == 1) {
                        int canOcr = UserInfoController.getInstance().canOcr();
                        if (canOcr == 0) {
                            if (mVipOcrTimeLimitDialog == null)
                                mVipOcrTimeLimitDialog = new VipLimitDialog(ProjectActivity.this, getString(R.string.vip_limit_ocr_title1), getString(R.string.vip_limit_ocr_title2));
                            mVipOcrTimeLimitDialog.show();
                            mDialogList.add(mVipOcrTimeLimitDialog);
                            return;
                        } else if (canOcr == -1) {
                            LoginDialogUtils.toLogin(ProjectActivity.this);
                            return;
                        } else {
                            // Both allowed branches start the network scan and then leave select
                            // mode.
                            mAdapter.scanAllOCREntityFromNet();
                            quitSelectMode();
                        }
                    } else {
                        if (UserInfoController.getInstance().canOcr() == -1) {
                            LoginDialogUtils.toLogin(ProjectActivity.this);
                            return;
                        }
                        boolean isLogin = UserInfoController.getInstance().isLogin();
                        boolean isVip = UserInfoController.getInstance().isLogin() && UserInfoController.getInstance().ordinary() == 1007;
                        if (isLogin && isVip) {
                            mAdapter.scanAllOCREntityFromNet();
                            quitSelectMode();
                        } else {
                            if (mVipOcrMultLimitDialog == null)
                                mVipOcrMultLimitDialog = new VipLimitDialog(ProjectActivity.this, getString(R.string.vip_limit_ocrmore_title1), getString(R.string.vip_limit_ocrmore_title2));
                            mVipOcrMultLimitDialog.show();
                            mDialogList.add(mVipOcrMultLimitDialog);
                        }
                    }
                }

                @Override
                public void leftCancle(SelectDialog dialog) {
                    dialog.dismiss();
                }
            });
            mDialogList.add(selectDialog);
        } else {
            share(mAdapter.getSelectListEntity());
        }
    }

    private void toJigsaw() {
        // Opens the jigsaw screen with the default layout type and the current selection.
        JigsawResultCanMoveActivity.launch(this, mImgProjDaoEntity, JigsawHelper.getDefaultType(), mAdapter.getSelectListEntity());
    }

    private void print() {
        // A one-element array so the anonymous callback can assign the PDF path built in run and
        // read it in finish.
        final String[] pdfPath = {""};
        startRxThread(true, true, "正在处理数据...", new RxBack() {
            @Override
            public void run() {
                List<ImgDaoEntity> selectListEntity = mAdapter.getSelectListEntity();
                try {
                    // Writes the selected images into a PDF in the temp folder, named with the
                    // current time in milliseconds.
                    pdfPath[0] = PDForTXTUtils.createPdfImg(FileUtils.LocalPath_TEMP, System.currentTimeMillis() + ".pdf", selectListEntity);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an IO or PDF error a toast shows and pdfPath keeps its initial value,
                    // which finish still passes to printPdf.
                    ToastUtils.showNormal("传输文件生成失败");
                } catch (DocumentException e) {
                    e.printStackTrace();
                    ToastUtils.showNormal("传输文件生成失败");
                }


            }

            @Override
            public void finish() {
                PrintUtils.printPdf(ProjectActivity.this, pdfPath[0]);
            }
        });

    }

    /**
     * Shows a saving dialog while the adapter writes the images to the gallery; the end callback
     * posts onto mHandler so the toast naming the save folder and the dialog hiding run there, and
     * both are skipped once onDestroy has nulled the handler.
     */
    private void saveToAblum() {
        showDialogWithState(PICK_PHOTO, getString(R.string.saving), null);
        mAdapter.saveBmp2Gallery(new ProjectItemAdapter.SaveFinishBack() {
            @Override
            public void finish() {
                if (mHandler != null)
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showNormal(getString(R.string.savedTo) + " " + GKConfigController.getInstance().getConfig().getFilesavePath());
                            hideDialogWithState();
                        }
                    });
            }
        });
    }

    private void fromAlbum() {
        // A config value of 1 uses the system picker, whose single result returns through
        // onActivityResult with REQUEST_CODE_ALBUM; any other value uses RxPicker with multiple
        // selection and no camera.
        if (GKConfigController.getInstance().getConfig().getUseSystemAlbum() == 1) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } else {
            mRxPickerDisposable = RxPicker.of()
                    .camera(false)
                    .single(false)
                    .start(ProjectActivity.this)
                    .subscribe(new Consumer<List<ImageItem>>() {
                        @Override
                        public void accept(List<ImageItem> imageItems) throws Exception {
                            // One picked image: checks that the path exists, creates an entity
                            // under this project, queues FileToFile then RotateCamera, writes a
                            // thumbnail at the service's thumbnail size with quality 77 and opens
                            // the crop screen.
                            if (imageItems.size() == 1) {
                                String path = imageItems.get(0).getPath();
                                if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
                                    ToastUtils.showNormal(getString(R.string.invalid_img));
                                    return;
                                }
                                ParentInfo pFloderDaoEntity = new ParentInfo(mImgProjDaoEntity);
                                ImgDaoEntity imgDaoEntity = GKServiceOperateManager.getInstance().createEntity(pFloderDaoEntity);
                                GKServiceOperateManager.getInstance().setParentInfo(pFloderDaoEntity);
                                imgDaoEntity.inputImgPath = path;
                                int rotation = BitmapUtils.getSystemRotate(path);
                                // Only a rotation that is not a multiple of 360 is recorded; for
                                // example 90 sets the flag and orientation, while 0 or 360 leaves
                                // the entity untouched.
                                if (rotation % 360 != 0) {
                                    imgDaoEntity.rotatePointInRotateCamera = true;
                                    imgDaoEntity.cameraOrientation = rotation;
                                }
                                GKServiceOperateManager.getInstance().putTaskList(true,
                                        new GKServiceOperateManager.TaskListBuilder()
                                                .add(TaskName.FileToFile, imgDaoEntity)
                                                .add(TaskName.RotateCamera, imgDaoEntity).bulider());
                                CompressorUtils.compressJPG_destPath(
                                        ProjectActivity.this,
                                        path,
                                        imgDaoEntity.getThumbSrcPath(),
                                        GKImgOperateJobService.mThumb_w,
                                        GKImgOperateJobService.mThumb_h,
                                        77);
                                ImgOperateActivity.startImgCropActivityWithImgDaoEntity(ProjectActivity.this, imgDaoEntity, false);

                                hideDialogWithState();
                            } else if (imageItems.size() > 1) {
                                showDialogWithState(PICK_PHOTO, getString(R.string.ablum_img_saving), null);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<ImgDaoEntity> list = new ArrayList<>();
                                        for (int i = 0; i < imageItems.size(); i++) {
                                            String path = imageItems.get(i).getPath();
                                            // Empty paths are skipped without a progress message,
                                            // so the shown count can jump past them.
                                            if (TextUtils.isEmpty(path))
                                                continue;
                                            ParentInfo projectDaoEntityParent = new ParentInfo(mImgProjDaoEntity);
                                            String fileName = FileUtils.getFileNameNoSuffix(path);

                                            ImgDaoEntity imgDaoEntity = GKServiceOperateManager.getInstance().createEntity(projectDaoEntityParent, fileName);
                                            ImgDaoEntity saveImgDaoEntity = GKServiceOperateManager.getInstance().createSaveEntity(projectDaoEntityParent, imgDaoEntity, fileName);

                                            // Compresses the picked file into the save entity's
                                            // source path, then rotates that copy in place when
                                            // the image carries a rotation.
                                            CompressorUtils.compressor_srcPath2destPath_jpg(ProjectActivity.this, path, saveImgDaoEntity.getSrcPath());
                                            int rotation = BitmapUtils.getSystemRotate(path);
                                            if (rotation % 360 != 0) {
                                                // Decodes the compressed copy, rotates it, writes it
                                                // back at quality 77 and frees both bitmaps.
                                                Bitmap bitmap = BitmapFactory.decodeFile(saveImgDaoEntity.getSrcPath());
                                                Bitmap adjustBitmap = BitmapRotateUtils.adjustBitmapRotation(bitmap, rotation);
                                                FileUtils.saveImgBitmapToPath(adjustBitmap, saveImgDaoEntity.getSrcPath(), 77);
                                                BitmapUtils.destroyBitmap(bitmap);
                                                BitmapUtils.destroyBitmap(adjustBitmap);
                                            }
                                            // The thumbnail paths are set to empty on the save
                                            // entity before its tasks are queued.
                                            saveImgDaoEntity.setThumbCropPath("");
                                            saveImgDaoEntity.setThumbSrcPath("");


                                            // With auto trim set to 1, edge finding and cropping
                                            // are queued; otherwise the source is copied unchanged
                                            // to the result path so the filter step has input.
                                            if (GKConfigController.getInstance().getConfig().getAutoTrim() == 1) {
                                                GKServiceOperateManager.getInstance().putTask(TaskName.FindEdge, saveImgDaoEntity);
                                                GKServiceOperateManager.getInstance().putTask(TaskName.CropFile, saveImgDaoEntity);
                                            } else {
                                                FileUtils.copyFile(saveImgDaoEntity.getSrcPath(), saveImgDaoEntity.getResultPath());
                                            }
                                            // Applies the configured auto filter, then queues the
                                            // filter and save tasks for this image.
                                            saveImgDaoEntity.setFliter(GKConfigController.getInstance().getConfig().getAutoFliter());
                                            GKServiceOperateManager.getInstance().putTask(TaskName.Fliter, saveImgDaoEntity);
                                            GKServiceOperateManager.getInstance().putTask(TaskName.Save, saveImgDaoEntity);

                                            // Copies mHandler into a local so a null set by
                                            // onDestroy between the check and the send cannot
                                            // break this step.
                                            Handler progressHandler = mHandler;
                                            if (progressHandler != null) {
                                                Message ms = progressHandler.obtainMessage();
                                                ms.what = COPY;
                                                ms.arg1 = i;
                                                ms.arg2 = imageItems.size();
                                                ms.obj = saveImgDaoEntity;
                                                progressHandler.sendMessage(ms);
                                            }


                                            list.add(saveImgDaoEntity);
                                        }
                                        // Queues CloseService after all images so the service
                                        // stops after the last save task.
                                        GKServiceOperateManager.getInstance().putTask(TaskName.CloseService, null);
                                        Handler finishHandler = mHandler;
                                        if (finishHandler != null) {
                                            finishHandler.sendEmptyMessage(PICK_PHOTO);
                                            BottomOperateMenuData bottomOperateMenuData = new BottomOperateMenuData(
                                                    2, mImgProjDaoEntity, list);
                                            // Hides the dialog and starts ProjectActivity again
                                            // from the worker thread, with menu data of type 2
                                            // holding the new entities and the finish-check flag
                                            // off.
                                            startProjectActivity(ProjectActivity.this, mImgProjDaoEntity, false, bottomOperateMenuData);
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SHARE_LOCAL_QQ:
                break;
            case REQUEST_CODE_ALBUM:
                if (data != null) {
                    Uri sourcePath = data.getData();
                    // Resolves the returned content Uri to a file path; an empty result shows the
                    // invalid image toast.
                    String path = RealPathFromUriUtils.getRealPathFromUri(this, sourcePath);
                    if (!TextUtils.isEmpty(path)) {
                        ParentInfo pFloderDaoEntity = new ParentInfo(mImgProjDaoEntity);

                        ImgDaoEntity imgDaoEntity = GKServiceOperateManager.getInstance().createEntity(pFloderDaoEntity);
                        GKServiceOperateManager.getInstance().setParentInfo(pFloderDaoEntity);
                        imgDaoEntity.inputImgPath = path;

                        // Same task chain as a single RxPicker image, but without rotation flags
                        // or a thumbnail written here.
                        GKServiceOperateManager.getInstance().putTaskList(true,
                                new GKServiceOperateManager.TaskListBuilder()
                                        .add(TaskName.FileToFile, imgDaoEntity)
                                        .add(TaskName.RotateCamera, imgDaoEntity).bulider());
                        ImgOperateActivity.startImgCropActivityWithImgDaoEntity(this, imgDaoEntity, false);

                    } else {
                        Toast.makeText(this, getString(R.string.invalid_img), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * The More popup is built once; viewHandler stores its entries in fields, hides the copy and
     * delete entries and keeps mLayout_more for toggleSelectOperateView, and every later call only
     * shows it again.
     */
    private void showMore(View v) {
        if (mMorePopWindow == null) {
            mMorePopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(R.layout.layout_project_more)
                    .setFocusable(true)//是否获取焦点
                    .setShadow(false)
                    .setViewListener(new CustomPopWindow.ViewListener() {

                        @Override
                        public void viewHandler(View view) {
                            mLayout_more = view.findViewById(R.id.layout_more);
                            mBtnTakePhoto = view.findViewById(R.id.layout_more_takephoto);
                            mBtnTakePhoto.setOnClickListener(ProjectActivity.this);
                            mBtnFromAlbum = view.findViewById(R.id.layout_more_album);
                            mBtnFromAlbum.setOnClickListener(ProjectActivity.this);
                            mBtnSelect = view.findViewById(R.id.layout_more_select);
                            mBtnSelect.setOnClickListener(ProjectActivity.this);
                            mBtnSort = view.findViewById(R.id.layout_more_sort);
                            mBtnSort.setOnClickListener(ProjectActivity.this);
                            mBtnEmail = view.findViewById(R.id.layout_more_email);
                            mBtnEmail.setOnClickListener(ProjectActivity.this);
                            mBtnPDFPre = view.findViewById(R.id.layout_more_pdfView);
                            mBtnPDFPre.setOnClickListener(ProjectActivity.this);
                            mBtnPrinter = view.findViewById(R.id.layout_more_printer);
                            mBtnPrinter.setOnClickListener(ProjectActivity.this);
                            mBtnOrc = view.findViewById(R.id.layout_more_ocr);
                            mBtnOrc.setOnClickListener(ProjectActivity.this);
                            mBtnSave = view.findViewById(R.id.layout_more_save);
                            mBtnSave.setOnClickListener(ProjectActivity.this);
                            mBtnJigsaw = view.findViewById(R.id.layout_more_jigsaw);
                            mBtnJigsaw.setOnClickListener(ProjectActivity.this);
                            mBtnCopy = view.findViewById(R.id.layout_more_copy);
                            mBtnCopy.setOnClickListener(ProjectActivity.this);
                            mBtnCopy.setVisibility(View.GONE);
                            mBtnDel = view.findViewById(R.id.layout_more_del);
                            mBtnDel.setOnClickListener(ProjectActivity.this);
                            mBtnDel.setVisibility(View.GONE);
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
            //根据触发条件显示位置
            mMorePopWindow.showAsDropDown(ProjectActivity.this, v, v.getWidth(), -v.getHeight());

        } else {
            //显示PopupWindow
            mMorePopWindow.showAsDropDown(ProjectActivity.this, v, v.getWidth(), -v.getHeight());
        }
    }

    /**
     * Refuses to share while any non-null entity is still unfinished, showing a toast; an empty
     * list counts as finished. The share menu gets its own copy of the list, and its dismissal
     * reloads the grid.
     */
    private void share(List<ImgDaoEntity> selectList) {
        boolean finish = true;
        for (ImgDaoEntity imgDaoEntity : selectList) {
            if (imgDaoEntity != null && !imgDaoEntity.getIsFinished()) {
                finish = false;
                break;
            }
        }
        if (!finish) {
            ToastUtils.showNormal("图片正在处理...请稍后");
            return;
        }
        BottomShareMenuFragment.showMenu(ProjectActivity.this, mImgProjDaoEntity.getTitle(), new ArrayList<>(selectList), null, new BottomShareMenuFragment.BottomShareMenuCreateListener() {
            @Override
            public void bottomShareMenuCreated(BottomShareMenuFragment newShareMenuFragment) {
                newShareMenuFragment.setBottomShareMenuListener(new BottomShareMenuFragment.BottomShareMenuListener() {
                    @Override
                    public void bottomShareMenuDismiss(BottomShareMenuFragment bottomShareMenuFragment) {
                        updateData();
                    }
                });
            }
        });
    }

    /**
     * Does nothing when the select bar is already visible. Otherwise the bottom bar grows from 0
     * to 50 dp in 300 ms, the camera button fades out in 180 ms and is hidden at the end, and the
     * actions start disabled until something is selected.
     */
    private void enterSelectMode() {
        if (mLayoutSelectTop.getVisibility() != View.VISIBLE) {
            ViewAnimationUtils.changeHeight(mLayoutBottom, 300, 0, Utils.dip2px(50));
            mLayoutBottom.setTouchable(false);
            ViewAnimationUtils.alpha(mBtnMidTakePhoto, 180, 1, 0, new ViewAnimationUtils.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mBtnMidTakePhoto.setVisibility(View.GONE);
                }
            });
            mBtnSelectAll.setText(getString(R.string.select_all));
            mLayoutSelectTop.setVisibility(View.VISIBLE);
            mAdapter.setSelectMode(true);
            select0();
        }


    }

    /**
     * Opens the sort screen for this project; onResume reloads the new order on return.
     */
    private void sort() {
        SortActivity.launchImgPro(this, mImgProjDaoEntity);
    }

    /**
     * Reverses enterSelectMode: the camera button becomes visible when its fade-in starts, so the
     * fade can be seen, and the selection is cleared before the adapter leaves select mode.
     */
    private void quitSelectMode() {
        if (mLayoutSelectTop.getVisibility() != View.GONE) {

            ViewAnimationUtils.changeHeight(mLayoutBottom, 300, Utils.dip2px(50), 0);
            ViewAnimationUtils.alpha(mBtnMidTakePhoto, 180, 0, 1, new ViewAnimationUtils.SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mBtnMidTakePhoto.setVisibility(View.VISIBLE);
                }
            });
            mAdapter.clearSelectList();
            mLayoutSelectTop.setVisibility(View.GONE);
            mAdapter.setSelectMode(false);

            toggleSelectOperateView(1.0f, true);
        }
    }

    /**
     * Used while nothing is selected: the bottom bar stops taking touches and the More popup's
     * entries turn 50% transparent and stop taking clicks.
     */
    private void select0() {

        mLayoutBottom.setTouchable(false);
        toggleSelectOperateView(0.5f, false);
    }

    private void selectMore() {
        mLayoutBottom.setTouchable(true);
        toggleSelectOperateView(1.0f, true);
    }

    /**
     * Only touches the More popup, and only after showMore has built it and set mLayout_more.
     */
    private void toggleSelectOperateView(float alpha, boolean clickable) {
        if (mLayout_more != null) {
            mLayout_more.setAlpha(alpha);
            mLayout_more.setClickable(clickable);
        }

    }

    /**
     * Every item in the selection must have finished processing; if not, a toast says work is
     * still running and callers abort the action.
     */
    private boolean canOperate() {
        if (mAdapter.isSelectAllFinish()) {
            return true;
        }
        ToastUtils.showNormal(getString(R.string.operating));
        return false;

    }

    @Override
    public void onLoadPopupCancle() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.cancleScanALLOCR();
        }
    }

    @Override
    public void onAdClose() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
