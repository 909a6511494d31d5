/*
 * Shows the images of one document project in a swipeable pager and lets the user rename, rotate,
 * sign, watermark, annotate, share, save, print and run text recognition on the page in view.
 * onCreate loads the project's images through DaoDataOperateHelper and hands the list to
 * ImagePageAdapter, and onResume reloads it. Title and page counter follow page changes. Bitmap
 * work runs on a three-thread pool behind a loading dialog and reports back through mHandler,
 * whose HANDLER_refreshCurrent case refreshes the page and hides the dialog. For users who are not
 * VIP, a rewarded ad can buy one more recognition: showing the ad fetches an ad id, the reward
 * spends it on raising the OCR count, and ocr() then opens again.
 */
package com.teltedor.gkscan.ui.activity;

import android.animation.Animator;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.AdRewardHolder;
import com.teltedor.gkscan.bottomMenu.bottomShareMenu.BottomShareMenuFragment;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.JigsawHelper;
import com.teltedor.gkscan.helper.OcrHelper;
import com.teltedor.gkscan.helper.TypeHolder;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.EventBusEntity.DelImageDaoEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.AdSidModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.IncreaseOcrTimeModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.netNew.youtu.ErrController;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.entity.ImgDaoOperateEntity;
import com.teltedor.gkscan.ui.view.CustomPopWindow;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.ui.view.OCRCardPopuWindow;
import com.teltedor.gkscan.ui.view.TopTitleView;
import com.teltedor.gkscan.ui.view.dialog.EditBottomDialog;
import com.teltedor.gkscan.ui.view.dialog.EditSingleDialog;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.JigsawUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.LoginDialogUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.PDForTXTUtils;
import com.teltedor.gkscan.utils.PrintUtils;
import com.teltedor.gkscan.utils.TaskVipShowControlUtil;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.ImagePreviewView.adapter.ImagePageAdapter;
import com.teltedor.gkscan.view.photoview.OnScaleChangedListener;
import com.teltedor.gkscan.view.photoview.PhotoView;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.itextpdf.text.DocumentException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for the bottom menu and its "more" popup, and as the network listener
 * whose onSuccess and onFault tell requests apart by the code given to OnSuccessAndFaultSub.
 */
public class ImgPreviewActivity extends BaseActivity implements View.OnClickListener,OnSuccessAndFaultListener {
	
	/**
	 * RESULT_CODE and REQUEST_OCR also serve as mHandler message codes: the first hides the
	 * progress dialog and the second shows a loading dialog.
	 */
	public static final int RESULT_CODE = 1000;
	public static final int REQUEST_OCR = 1001;
	public static final int SHARE_LOCAL_QQ = 1002;
	public static final int SHARE_LOCAL_WX = 1003;
	public static final int SHARE_LOCAL_EMAIL = 1004;
	public static final int MSG_Rorate = 1005;
	
	/**
	 * Message codes for mHandler; worker threads send these so UI work runs on the main thread.
	 */
	public static final int HANDLER_HIDE_ANIMIMG = 1006;
	public static final int HANDLER_SHOW_VIEWPAGER = 1007;
	public static final int HANDLER_HIDE_PAGENUM = 1008;
	public static final int HANDLER_REFRESH_PHOTOVIEW = 1009;
	public static final int HANDLER_TOAST_invalid_del = 1010;
	public static final int HANDLER_TOAST_longclick_toEdit = 1011;
	public static final int HANDLER_refreshCurrent = 1012;
	
	
	/**
	 * Keys of the launch bundle built in startImgPreviewActivity; onCreate reads back the project,
	 * the index and the remark flag.
	 */
	public static final String INTENT_SELECT_IMGPROJ = "select_imgproj";
	public static final String INTENT_ANIM_URL = "anim_img_url";
	public static final String INTENT_SELECT_INDEX = "select_index";
	public static final String INTENT_IMG_ARRAY_INDEX = "pathArray_index";
	
	public static final String INTENT_SHOW_REMAKE = "show_remake";
	
	public static final String TAG = "ImgPreviewActivity";
	/**
	 * Request codes passed to OnSuccessAndFaultSub, so onSuccess and onFault can tell the ad id
	 * call from the OCR count call.
	 */
	public static final int HTTPCODE_ADSID = 1100;
	public static final int HTTPCODE_INCREASEOOCRTIMES = 1101;

	/**
	 * Made once by showToast and reused afterwards, so a new message replaces the text of the
	 * shown toast instead of queueing another.
	 */
	private Toast mToast;

	/**
	 * Event sent over RxBus; the subscriber in onCreate applies a non-empty title to the current
	 * image's name in memory and to the title bar, without writing it to the database.
	 */
	public static class TitleChange{
		String title;

		public TitleChange(String title) {
			this.title = title;
		}
		@Override
		public String toString() {
			return "TitleChange{" +
					"title='" + title + '\'' +
					'}';
		}

	}

	/**
	 * Marks the matching image as finished, which lets canOperate accept actions on it. The match
	 * comes from List.indexOf, so it follows ImgDaoEntity's equals; a null event or an unloaded
	 * list is ignored.
	 */
	@Override
	public void onImgDaoEntityChangeEvent(ImgDaoEntity imgDaoEntity) {
		super.onImgDaoEntityChangeEvent(imgDaoEntity);
		if(imgDaoEntity==null){
			return;
		}
		if(mImagePathItems==null){
			return;
		}
		int indexOf = mImagePathItems.indexOf(imgDaoEntity);
		if(indexOf>=0){
			mImagePathItems.get(indexOf).setIsFinished(true);
			if(mAdapter!=null){
				mAdapter.notifyShowViewDataSetChanged(imgDaoEntity);
			}
		}
	}

	/**
	 * Packs the start index, image path, project and remark flag into the intent. From Lollipop
	 * on, when a view is given, it is used as a shared element named vp_imgpreact_crop; otherwise
	 * the activity starts without a transition. The flag is stored as a boxed Boolean, which
	 * getBooleanExtra reads back unchanged.
	 */
	public static void startImgPreviewActivity(BaseActivity activity,
											   View viewanim, int index,
											   ImgProjDaoEntity imgProjDaoEntity, String imgPath,boolean showRemake) {
		Intent intent = new Intent(activity, ImgPreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(INTENT_SELECT_INDEX, index);
		bundle.putString(INTENT_ANIM_URL, imgPath);
		bundle.putSerializable(INTENT_SELECT_IMGPROJ, imgProjDaoEntity);
		bundle.putSerializable(INTENT_SHOW_REMAKE, showRemake);
		intent.putExtras(bundle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP&&viewanim!=null) {
			ActivityOptions options = ActivityOptions
					.makeSceneTransitionAnimation(activity, viewanim, "vp_imgpreact_crop" );
			activity.startActivity(intent, options.toBundle());
		} else {
			activity.startActivity(intent);
		}
	}

	private ViewPager mVpImgs;
	private ImagePageAdapter mAdapter;
	/**
	 * Same list object that the adapter and the page listener index into; it is refilled in place
	 * with clear and addAll, never replaced while the activity lives.
	 */
	private ArrayList<ImgDaoEntity> mImagePathItems;
	private TextView mImgNum;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private View mLayoutBottomMenu;
	private View mVRotateRight;
	private View mVRotateLeft;
	private View mVSignature;
	private View mVOcr;
	private View mVShare;
	private View mTopView;
	private View mContentView;
	private MaterialDialog mProgressMaterialDialog;
	/**
	 * Image that was on screen when the OCR menu opened; the menu's callbacks act on it, and each
	 * ocr() call refreshes it.
	 */
	private ImgDaoEntity mTranOcrImgDaoEntity;
	/**
	 * Bitmaps released in onDestroy.
	 */
	private List<Bitmap> mTranBitmap = new ArrayList<>();
	private TopTitleView mTopTitleView;
	/**
	 * Set when leaving for the edit or signature screen; onResume clears it.
	 */
	private boolean mToEditPage = false;

	private View mMaskView;
	/**
	 * Start page read from the intent; it positions the pager and picks the image for the first
	 * remark dialog.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Created as a field with no looper argument, so it runs on the main thread that builds the
	 * activity. Pool jobs send it messages. onDestroy clears it and sets it to null, so senders
	 * copy the field and check for null first.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				// RESULT_CODE and MSG_Rorate both close the progress dialog.
				case RESULT_CODE:
					hideDialogWithState();
					break;
				case REQUEST_OCR:
					showDialogWithState(1000, getString(R.string.loading), null);
					break;
				case HANDLER_HIDE_ANIMIMG:
					mIvJumpAnim.setVisibility(View.GONE);
					break;
				case HANDLER_SHOW_VIEWPAGER:
					mVpImgs.setVisibility(View.VISIBLE);
					break;
				case MSG_Rorate:
					hideDialogWithState();
					break;
				case HANDLER_REFRESH_PHOTOVIEW:
					mAdapter.refeshCurrentPhotoView();
					break;

				case HANDLER_TOAST_invalid_del:
					showToast(getString(R.string.invalid_del));
					break;

				case HANDLER_TOAST_longclick_toEdit:
					showToast(getString(R.string.longclick_toEdit));
					break;

				// Sent after each runToThreadPool job: it reloads the current item's data, redraws
				// its PhotoView and then closes the dialog opened for the job.
				case HANDLER_refreshCurrent:
					if (mAdapter != null) {
						mAdapter.refeshCurrentItemData();
						mAdapter.refeshCurrentPhotoView();
					}
					hideDialogWithState();
					break;
			}
		}
	};
	private GKImageView mIvJumpAnim;
	/**
	 * True from the start of a rotation until its pool job ends; the rotate entries ignore taps
	 * while it is set.
	 */
	private boolean isRotating = false;
	private Disposable mDisposable_refreshData;
	private View mVMore;
	private CustomPopWindow mMoreBottomPopWindow;
	/**
	 * Watermark input dialog, built on first use and shown again on later uses.
	 */
	private EditSingleDialog mDialog;
	private OCRCardPopuWindow mOCRCardPopuWindow;
	private boolean isTabletDevice = false;
	private MidItemPopuWindow mRevisePopupWindow;
	private MidItemPopuWindow mOcrPopupWindow;
	private MidItemPopuWindow mMoreYoutuPopupWindow;
	/**
	 * Built only for users who are not VIP, 150 ms after onCreate; checkVipLimit shows its ad only
	 * when it exists.
	 */
	private AdRewardHolder mAdRewardHolder;
	/**
	 * Null until onSuccess receives a valid ad id; increaseOcrTimes fetches the id first while
	 * this is empty.
	 */
	private String mAdSid = null;
	private ImgProjDaoEntity mImgProjDaoEntity;
	private Disposable mDisposable_titleChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets get a layout without the bottom menu; initView adds the actions as title bar
		// buttons there instead.
		isTabletDevice = DeviceUtils.isTabletDevice(this);
		if(isTabletDevice){
			setContentView(R.layout.activity_img_preview_table);
		}else{
			setContentView(R.layout.activity_img_preview);
		}

		mTopView = findViewById(R.id.view_imgpreact_top);
		
		setTopTitleViewHeight(new View[]{mTopView}, ContextCompat.getColor(this,R.color.titleColor));

		Intent intent = getIntent();
		// Without an intent, onCreate returns before the views are bound and before the pool
		// exists.
		if (intent == null)
			return;
		mImgProjDaoEntity = (ImgProjDaoEntity) intent
				.getSerializableExtra(INTENT_SELECT_IMGPROJ);
		mShowRemake = intent.getBooleanExtra(INTENT_SHOW_REMAKE, false);
		mCurrentPosition = intent.getIntExtra(INTENT_SELECT_INDEX, 0);
		// The pool is created before initView, so it exists before any button can queue work.
		mExecutorService = Executors.newFixedThreadPool(3);
		// initView builds the adapter while mImagePathItems is still null; the list is created
		// next and given to the adapter through setData.
		initView();
		if(mImagePathItems==null){
			mImagePathItems = new ArrayList<>();
		}
		ArrayList<ImgDaoEntity> projImg = DaoDataOperateHelper.getInstance().getProjImg(mImgProjDaoEntity);
		// An empty stored list or an empty database query both mean the document has no pages: the
		// project is deleted, a toast is shown and the activity finishes.
		if(mImgProjDaoEntity.getImgList()==null||mImgProjDaoEntity.getImgList().size()<=0||projImg==null||projImg.size()<=0){
			//传进来的集合或从数据库查询出来的集合为空时该文档无效
			DaoDataOperateHelper.getInstance().delImgProj(mImgProjDaoEntity);
			ToastUtils.showNormal(getString(R.string.document_empty_err));
			finish();
			return;
		}
		
		// Refilling the existing list instead of assigning a new one keeps the adapter and the
		// listeners on the same object.
		mImagePathItems.clear();
		mImagePathItems.addAll(projImg);
		mAdapter.setData(mImagePathItems);
		mVpImgs.setCurrentItem(mCurrentPosition, false);
		// Shows the page as 1-based. Start index 2 in a five-page document shows "3/5";
		// onPageSelected later uses the same format with padding spaces.
		mImgNum.setText((mCurrentPosition+1) + "/" + mAdapter.getCount());
		// Subscribed on the main thread because it touches the title view; it names whatever page
		// is current when the event arrives.
		mDisposable_titleChange = RxBus.singleton().toObservable(TitleChange.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TitleChange>() {
			@Override
			public void accept(TitleChange titleChange) throws Exception {
				if(!TextUtils.isEmpty(titleChange.title)) {
					mImagePathItems.get(mVpImgs.getCurrentItem()).setName(titleChange.title);
					mTopTitleView.setEditTitle(titleChange.title);
				}
			}
		});
		// An unnamed image gets a hint title instead of empty text.
		if(TextUtils.isEmpty(mImagePathItems.get(mVpImgs.getCurrentItem()).getName())){
			mTopTitleView.setHintTitle(getString(R.string.img_emptyName));
		}else{
			mTopTitleView.setEditTitle(mImagePathItems.get(mVpImgs.getCurrentItem()).getName());
		}
		mIvJumpAnim = (GKImageView) findViewById(R.id.iv_imgpreact_anim);
	
		// 订阅编辑完保存后的事件
		mDisposable_refreshData = RxBus.singleton().toObservable(ImgDaoEntity.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<ImgDaoEntity>() {
					@Override
					public void accept(ImgDaoEntity imgDaoEntity) throws Exception {
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				});
		// When the launch flag asks for it, the remark dialog for the start image opens at once.
		if(mShowRemake){
			showRemake(mImagePathItems.get(mCurrentPosition));
		}
		if(!UserInfoController.getInstance().isVip()){
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Reward flow: onAdShow starts fetching the ad id early. rewardAdSuccess opens
					// a progress dialog and calls increaseOcrTimes, and onSuccess carries on from
					// there.
					mAdRewardHolder = new AdRewardHolder(ImgPreviewActivity.this, new AdRewardHolder.AdBackListener() {
						@Override
						public void rewardAdSuccess() {
							// Locks the same monitor as onSuccess, so creating the dialog and
							// checking the ad id do not interleave with a network reply.
							synchronized (ImgPreviewActivity.this){
								if(mProgressMaterialDialog==null){
									mProgressMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(ImgPreviewActivity.this,"正在请求...",true).show();
								}else{
									mProgressMaterialDialog.show();
								}
								increaseOcrTimes();
							}
						}
						@Override
						public void rewardAdFailed() {
							if(mProgressMaterialDialog!=null){
								mProgressMaterialDialog.dismiss();
							}
						}
						@Override
						public void rewardAdComplete() {
						}
						@Override
						public void rewardAdcancle() {
						}
						@Override
						public void onAdShow() {
							getAdSid();
						}
					});
				}
			},150);
		}
	}

	/**
	 * The toast sits at the bottom, lifted by 50 dp; only the text changes between calls.
	 */
	private void showToast(String string) {
		if (mToast == null) {
			mToast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.BOTTOM, 0, Utils.dip2px(50));
		}
		mToast.setText(string);
		mToast.show();
	}

	private void initView() {
		mContentView = findViewById(R.id.layout_imgpreact_main);

		mVpImgs = (ViewPager) findViewById(R.id.vp_imgpreact_crop);
		mImgNum = (TextView) findViewById(R.id.tv_imgpreact_imgnum);
		// 设置左右有间隔
		initViewPager(mVpImgs);
		
		mMaskView = findViewById(R.id.layout_imgpreact_mask);

		// 设置添加顶部标题
		mTopTitleView = (TopTitleView) findViewById(R.id.ttv_imgpre_title);
		// Right-hand title buttons dispatch on btnTag. "edit" exists on every device, and the
		// others are added only on tablets. Every action first passes canOperate.
		mTopTitleView.setTopBtnClick(new TopTitleView.TopBtnClick() {

			@Override
			public void leftClick(View mIbLeft) {
				finish();
			}

			@Override
			public void rightClick(View mIbRight, TopTitleView.RightBtnHolder holder) {
				if (!canOperate())
					return;
				if(holder==null)
					return;
				switch (holder.btnTag){
					case "edit":
						// Opens the crop screen for the current image and sets mToEditPage; the
						// edits appear when onResume reloads the list.
						ImgOperateActivity.startImgCropActivityWithImgDaoEntity(ImgPreviewActivity.this,mImagePathItems.get(mVpImgs.getCurrentItem()),false);
						mToEditPage = true;
						break;
					case "Right":
						rotateRight();
						break;
					case "Sign":
						signature(false);
						break;
					case "Ocr":
						ocr();
						break;
					case "Share":
						share();
						break;
					case "Save":
						save();
						break;
				}

			}

			@Override
			public void titleClick(View mTvTitle) {
			
			}
		});
		// Saves the new name of the current image at once. An empty name is also stored, and the
		// title then falls back to the hint.
		mTopTitleView.setRenameBack(new TopTitleView.RenameBack() {
			@Override
			public void rename(String newName) {
				ImgDaoEntity imgDaoEntity = mImagePathItems.get(mVpImgs.getCurrentItem());
				if(TextUtils.isEmpty(newName)){
					mTopTitleView.setHintTitle(getString(R.string.img_emptyName));
				}else{
					mTopTitleView.setEditTitle(newName);
				}
				imgDaoEntity.setName(newName);
				DaoDataOperateHelper.getInstance().updateImg(imgDaoEntity);
			}
		});
		mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(getString(R.string.edit),"edit",getString(R.string.tip_reedit)));
		// Phones wire up the bottom menu; tablets get rotate, sign, OCR, share and save as title
		// buttons. The phone signature button opens the revise menu, while the tablet "Sign"
		// button goes straight to signing.
		if(!isTabletDevice){
			mLayoutBottomMenu = findViewById(R.id.layout_imgpreact_bottom_menu);
			mVRotateRight = findViewById(R.id.layout_imgpreact_bottom_menu_rotateRight);
			mVRotateRight.setOnClickListener(this);

			mVRotateLeft = findViewById(R.id.layout_imgpreact_bottom_menu_rotateLeft);
			mVRotateLeft.setOnClickListener(this);

			mVSignature = findViewById(R.id.layout_imgpreact_bottom_menu_signature);
			mVSignature.setOnClickListener(this);

			mVOcr = findViewById(R.id.layout_imgpreact_bottom_menu_orc);
			mVOcr.setOnClickListener(this);

			mVShare = findViewById(R.id.layout_imgpreact_bottom_menu_share);
			mVShare.setOnClickListener(this);

			mVMore = findViewById(R.id.layout_imgpreact_bottom_menu_more);
			mVMore.setOnClickListener(this);
		}else{
			mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.cropact_bottom_rotate_right_white,"Right",getString(R.string.rightRotate)));
			mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.cropact_bottom_sign_white,"Sign",getString(R.string.signature)));
			mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.ocr_flag,"Ocr",getString(R.string.ocr)));
			mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.share_white,"Share",getString(R.string.share)));
			mTopTitleView.addRightBtn(new TopTitleView.RightBtnHolder(R.mipmap.save_to_ablum,"Save",getString(R.string.save)));
		}
	}

	/**
	 * Rereads the project's images on every resume, so changes saved by the edit or signature
	 * screens appear here. Refilling the same list keeps indexes valid for the adapter.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<ImgDaoEntity> projImg = DaoDataOperateHelper.getInstance().getProjImg(mImgProjDaoEntity);
		mImagePathItems.clear();
		mImagePathItems.addAll(projImg);
		mAdapter.setData(mImagePathItems);
		mAdapter.notifyDataSetChanged();
		if(mToEditPage){
			mToEditPage = false;
		}
	}

	/**
	 * Rotates by +90; the left rotate entry in onClick passes -90. A tap during a running rotation
	 * is ignored.
	 */
	private void rotateRight() {
		if (!canOperate())
			return;
		int rotate = 90;
		if (!isRotating) {
			rotateImage(rotate);
		}
	}

	/**
	 * Clears the watermark text first. With a signature mask, the base result image is redrawn
	 * with the mask stretched over its whole size and written to the signed path on the pool.
	 * Without a mask, the signed file is deleted on the calling thread. Both branches save the
	 * entity and request HANDLER_refreshCurrent.
	 */
	private void removeWatermark(ImgDaoEntity imgDaoEntity) {
		// 有签章蒙版时用原图重新合成签章图，否则直接删除签章图
		imgDaoEntity.setWaterStr("");
		if(!TextUtils.isEmpty(imgDaoEntity.getSignMaskImgPath())){
			runToThreadPool(new Runnable() {
				@Override
				public void run() {
					Bitmap decodeFile = BitmapFactory.decodeFile(imgDaoEntity.getResultPath());
					// Decoded bitmaps are immutable unless asked otherwise, and Canvas needs a
					// mutable one, so the pixels are copied and the decoded original is released.
					Bitmap finalBitmap = decodeFile.copy(decodeFile.getConfig(), true);
					BitmapUtils.destroyBitmap(decodeFile);
					Canvas canvas = new Canvas(finalBitmap);
					// Turns on anti-aliasing and bitmap filtering, so the mask stays smooth when
					// it is stretched to the RectF.
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setDither(true);
					Bitmap bitmap = BitmapFactory.decodeFile(imgDaoEntity.getSignMaskImgPath());
					// A null source rect with a target of the full bitmap scales the mask to cover
					// the result image whatever its own size.
					canvas.drawBitmap(bitmap, null, new RectF(0, 0, finalBitmap.getWidth(), finalBitmap.getHeight()), paint);
					BitmapUtils.destroyBitmap(bitmap);
					// Writes the composite as JPEG over the old signed path and stores the path
					// returned.
					String s = CompressorUtils.compressor_bitmap2destFile_jpg(ImgPreviewActivity.this, finalBitmap,
							imgDaoEntity.getSignImgPath());
					imgDaoEntity.setUpdateDate(System.currentTimeMillis());
					imgDaoEntity.setSignImgPath(s);
					DaoDataOperateHelper.getInstance().updateImg(imgDaoEntity);
					BitmapUtils.destroyBitmap(finalBitmap);
					// Reads mHandler into a local because onDestroy may set the field to null
					// while this job runs.
					Handler handler = mHandler;
					if(handler!=null) {
						handler.sendEmptyMessage(HANDLER_refreshCurrent);
					}
				}
			});
		}else{
			// No mask to reapply, so removing the watermark is just dropping the signed file.
			FileUtils.deleteFile(imgDaoEntity.getSignImgPath());
			imgDaoEntity.setSignImgPath("");
			imgDaoEntity.setUpdateDate(System.currentTimeMillis());
			DaoDataOperateHelper.getInstance().updateImg(imgDaoEntity);
			mHandler.sendEmptyMessage(HANDLER_refreshCurrent);
		}
	}

	/**
	 * Asks for watermark text in a dialog built once. Empty text shows a toast and leaves the
	 * dialog open; other text starts the drawing.
	 */
	private void addWaterMark() {
		if(!canOperate()){
			return;
		}
		if (mDialog == null) {
			mDialog = DialogUtils.showEditDialog(this, getString(R.string.addWaterMark), getString(R.string.inputWaterMark),false, new EditSingleDialog.BtnClickBack() {
				@Override
				public void ok(EditSingleDialog dialog, String content) {
					if (TextUtils.isEmpty(content)) {
						ToastUtils.showNormal(getString(R.string.watermark_empty_err));
						return;
					} else {
						dialog.dismiss();
						showDialogWithState(1000,getString(R.string.loading),null);
						// addWaterMake only queues the drawing through runToThreadPool, so this
						// task ends, and hides the dialog, right after queuing.
						// HANDLER_refreshCurrent closes the dialog that the queued job reopened.
						mExecutorService.execute(new Runnable() {
							@Override
							public void run() {
								addWaterMake(true, content);
								hideDialogWithState();
							}
						});
					}
				}

				@Override
				public void cancle(EditSingleDialog dialog) {
					dialog.dismiss();
				}
			});
		} else {
			mDialog.show();
		}
	}

	/**
	 * With removeSign, the signature is removed from the current image. Otherwise
	 * SignatureActivity opens for it and the current PhotoView zoom is reset to 1.
	 */
	private void signature(boolean removeSign) {
		if (!canOperate())
			return;
			if (removeSign) {
				ImgDaoEntity currentImgDaoEntity = mAdapter.getCurrentImgDaoEntity();
				// With watermark text present, the watermark is rebuilt from the plain result
				// image; that path also deletes the mask, which removes the signature and keeps
				// the text.
				if(!TextUtils.isEmpty(currentImgDaoEntity.getWaterStr())){//有文字水印的 用原图重新生成水印图以去除签章
					addWaterMake(false, currentImgDaoEntity.getWaterStr());
				}else{
					FileUtils.deleteFile(currentImgDaoEntity.getSignImgPath());//签章
					FileUtils.deleteFile(currentImgDaoEntity.getSignMaskImgPath());//签章 蒙版图
					currentImgDaoEntity.setSignImgPath("");
					currentImgDaoEntity.setSignMaskImgPath("");
					currentImgDaoEntity.setUpdateDate(System.currentTimeMillis());
					DaoDataOperateHelper.getInstance().updateImg(currentImgDaoEntity);
					mHandler.sendEmptyMessage(HANDLER_refreshCurrent);
				}
				// Posted at once; in the watermark branch the rebuild is still running on the pool
				// at that moment.
				EventBus.getDefault().post(mAdapter.getCurrentImgDaoEntity());
			} else {
				mToEditPage = true;
				SignatureActivity.launch(this, mAdapter.getCurrentImgDaoEntity());

				PhotoView photoView = mAdapter.getCurrentPhotoView();
				if(photoView!=null)
					photoView.setScale(1);
			}
	}

	/**
	 * Shares only the image in view; an unnamed image uses the project title as the share name.
	 */
	private void share() {
		if (!canOperate())
			return;
		ImgDaoEntity imgDaoEntity = mImagePathItems.get(mVpImgs
				.getCurrentItem());

		ArrayList<ImgDaoEntity> list = new ArrayList<ImgDaoEntity>();
		list.add(imgDaoEntity);


		String name = imgDaoEntity.getName();
		BottomShareMenuFragment.showMenu(this,TextUtils.isEmpty(name)?mImgProjDaoEntity.getTitle():name, list,
				null, null);
	}

	/**
	 * Runs on the pool and reads the current page when the job starts, not when it is queued.
	 * Adding draws the text on the image from getUsefulImg; the remove-signature path draws it on
	 * the plain result image and deletes the mask. Output goes to a file named from the creation
	 * date plus "_sign", then the entity records the path, the text and the update time.
	 */
	private void addWaterMake(boolean isAddWaterMark, String content) {
		runToThreadPool(new Runnable() {
			@Override
			public void run() {
				ImgDaoEntity imgDaoEntity = mImagePathItems
						.get(mVpImgs.getCurrentItem());
				String resultPath = imgDaoEntity.getUsefulImg();
				// False means a signature is being removed, so the plain result is used as the
				// source and the old signature is not carried into the new image.
				if(!isAddWaterMark){
					resultPath = imgDaoEntity.getResultPath();
					FileUtils.deleteFile(imgDaoEntity.getSignMaskImgPath());
					imgDaoEntity.setSignMaskImgPath("");
				}

				Bitmap decodeFile = BitmapFactory.decodeFile(resultPath);
				Bitmap markBitmap = JigsawUtils
						.watermark_bitmap(
								decodeFile,
								content, true);
				String path = FileUtils.saveImgBitmapToName(markBitmap,
						imgDaoEntity.getCreateDate() + "_sign", 77);
				imgDaoEntity.setSignImgPath(path);
				imgDaoEntity.setUpdateDate(System.currentTimeMillis());
				BitmapUtils.destroyBitmap(decodeFile);
				BitmapUtils.destroyBitmap(markBitmap);
				imgDaoEntity.setWaterStr(content);
				DaoDataOperateHelper.getInstance().updateImg(imgDaoEntity);
			}
		});
	}

	/**
	 * The menu is rebuilt on each call. A card item comes first when the image has a non-zero card
	 * type, the full-page item is always added, and a show-result item follows when the image was
	 * already recognised. A recognised card image therefore gets three items.
	 */
	private void ocr() {
		if (!canOperate())
			return;
		TaskVipShowControlUtil.isShowvip();
		mTranOcrImgDaoEntity = mImagePathItems.get(mVpImgs.getCurrentItem());

		List<String> ocrList = new ArrayList<>();

		if(mTranOcrImgDaoEntity.getCardType().intValue()!=0){//如果是证件类业务
			//显示该项业务的识别菜单
				ocrList.add(getCardOcrItem(mTranOcrImgDaoEntity.getCardType().intValue()));
		}
		ocrList.add(getString(R.string.ocrPage));
		if(mTranOcrImgDaoEntity.hasOcred()){
			ocrList.add(getString(R.string.showOCRResult));
		}

		String[] ocrItems = new String[ocrList.size()];
		ocrList.toArray(ocrItems);
		// The popup is built on first use and then reused with fresh items; its callback reads
		// mTranOcrImgDaoEntity, which each call refreshes.
		if(mOcrPopupWindow==null){
			mOcrPopupWindow = MidItemPopuWindow.showAtLocation(this, getString(R.string.ocr), ocrItems, mContentView, new MidItemPopuWindow.OperateBack() {
				@Override
				public void itemClick(MidItemPopuWindow ocrPopupWindow, String title) {
					ocrPopupWindow.dismiss();
					if (getString(R.string.showOCRResult).equals(title)) {
						LogUtils.e("1111","ocr imgpreview ocrresult");
						// Images with card fields open the card result screen; the rest open the
						// text result screen.
						if (mTranOcrImgDaoEntity.getCardItemList() != null && mTranOcrImgDaoEntity.getCardItemList().size() > 0) {
							OcrCardResultActivity.startOcrCardResultActivity(ImgPreviewActivity.this, mTranOcrImgDaoEntity);
							return;
						}
						OcrResultActivity.startOcrResultActivity(ImgPreviewActivity.this, mTranOcrImgDaoEntity);
					} else{
						// canOcr returning 0 means no recognitions remain, so the VIP or ad dialog
						// appears; -1 sends the user to log in; any other value proceeds.
						int i = UserInfoController.getInstance().canOcr();
						if (i == 0) {
							checkVipLimit();
							return;
						}else if(i==-1){
							LoginDialogUtils.toLogin(ImgPreviewActivity.this);
							return;
						}
						// The full-page item recognises with type 0, and the business item opens
						// the type list. Any other title is the card item from getCardOcrItem,
						// recognised with the image's card type.
						if(getString(R.string.ocrPage).equals(title)){
							gotoOcr();
						}else if(getString(R.string.businessIdentification).equals(title)){
							showMoreYoutu();
						}else{
							gotoYoutuOcr(mTranOcrImgDaoEntity.getCardType());
						}
					}
				}

				@Override
				public void dismiss(MidItemPopuWindow ocrPopupWindow) {

				}
			}) ;
		}else{
			mOcrPopupWindow.setItems(ocrItems);
			mOcrPopupWindow.showAtLocation(mContentView,Gravity.CENTER,0,0);
		}
	}

	/**
	 * Shows recognition types from JigsawHelper. The titles are read once when the popup is first
	 * built, and a clicked title maps back to its type by matching the array index.
	 */
	private void showMoreYoutu() {
		if(mMoreYoutuPopupWindow==null){
			List<TypeHolder> typeHolderList = JigsawHelper.getTypeHolderList(true);
			String[] ocrItems = new String[typeHolderList.size()];
			for (int i = 0; i < typeHolderList.size(); i++) {
				ocrItems[i] = typeHolderList.get(i).getTitle();
			}
			mMoreYoutuPopupWindow = MidItemPopuWindow.showAtLocation(this, getString(R.string.ocr), ocrItems, mContentView, new MidItemPopuWindow.OperateBack(){
				@Override
				public void itemClick(MidItemPopuWindow ocrPopupWindow, String title) {
					ocrPopupWindow.dismiss();
					for (int i = 0; i < ocrItems.length; i++) {
						if (ocrItems[i].equals(title)) {
							gotoYoutuOcr(typeHolderList.get(i).getType());
						}
					}
				}

				@Override
				public void dismiss(MidItemPopuWindow ocrPopupWindow) {

				}
			});
		}else{
			mMoreYoutuPopupWindow.showAtLocation(mContentView,Gravity.CENTER,0,0);
		}
	}

	/**
	 * Copies the displayed image file into the configured save folder. The name is the image name,
	 * or its creation time formatted for sharing, plus ".jpg", so an image named "page" becomes
	 * "page.jpg". A missing source file ends the call silently.
	 */
	private void save() {
		if(!canOperate())
			return ;
		ImgDaoEntity imgDaoEntity = mImagePathItems.get(mVpImgs.getCurrentItem());
		String usefulImgPath = imgDaoEntity.getUsefulImg();

		if(!new File(usefulImgPath).exists()){//不存在
			return;
		}
		String name = TextUtils.isEmpty(imgDaoEntity.getName())?TimeUtils.stampToStr_Second_toShare(imgDaoEntity.getCreateDate()):imgDaoEntity.getName();
		String savePath = GKConfigController.getInstance().getConfig().getFilesavePath() + name + ".jpg";
		FileUtils.copyFile(usefulImgPath,savePath);
		ToastUtils.showNormal(getString(R.string.savedTo) + savePath);
		// The media scanner broadcast makes the copied file show up in the gallery.
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.fromFile(new File(savePath))));
	}

	/**
	 * Handles the bottom menu, the "more" popup items and taps on the pager.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_imgpreact_bottom_menu_more:
			showBottomMore(v);
			break;
		case R.id.layout_imgpreact_bottom_menu_rotateRight:
			if (!canOperate())
				return;
			rotateRight();
			break;
		case R.id.layout_imgpreact_bottom_menu_rotateLeft:
			if (!canOperate())
				return;
			// Left rotation passes -90 to the same path that rotateRight uses with +90.
			int rotateLeft = -90;
			if (!isRotating) {
				rotateImage(rotateLeft);
			}
			break;

		case R.id.layout_imgpreact_bottom_menu_signature:
			if (!canOperate())
				return;
			// On phones the signature button opens the revise menu, which covers both signatures
			// and watermarks.
			revise();
			break;

		case R.id.layout_imgpreact_bottom_menu_share:
			if (!canOperate())
				return;
			share();
			break;

		case R.id.layout_imgpreact_bottom_menu_orc:
			if (!canOperate())
				return;
			ocr();
			break;
		// Each "more" popup item closes the popup before running.
		case R.id.layout_imgpremore_save:
			if (!canOperate())
				return;
			if (mMoreBottomPopWindow != null) {
				mMoreBottomPopWindow.dissmiss();
			}
			save();
			break;
			case R.id.layout_imgpremore_remake:
				if (!canOperate())
					return;
				if (mMoreBottomPopWindow != null) {
					mMoreBottomPopWindow.dissmiss();
				}
				showRemake(mImagePathItems.get(mVpImgs.getCurrentItem()));
				break;
		case R.id.layout_imgpremore_print:
					if (!canOperate())
						return;
			if (mMoreBottomPopWindow != null) {
				mMoreBottomPopWindow.dissmiss();
			}
			ArrayList<ImgDaoEntity> arrayListDao = new ArrayList<ImgDaoEntity>();
			arrayListDao.add(mImagePathItems.get(mVpImgs
					.getCurrentItem()));
			// Builds a PDF of the current image in FileUtils.Path_Share, named by the current time
			// in milliseconds, and hands it to printing; a failure while building shows a toast.
			try {
				PrintUtils.printPdf(ImgPreviewActivity.this, PDForTXTUtils.createPdfText(
						FileUtils.Path_Share, System.currentTimeMillis()+".pdf", PDForTXTUtils
								.createTextContent(ImgPreviewActivity.this, "", arrayListDao)));
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtils.showNormal("传输文件生成失败");
			} catch (DocumentException e) {
				e.printStackTrace();
				ToastUtils.showNormal("传输文件生成失败");
			}
			break;
		// A tap on the pager toggles the title bar and the bottom menu.
		case R.id.vp_imgpreact_crop:
			onImageSingleTap(!isOnImageTopShow);
			break;
		}
	}

	/**
	 * Built once with listeners on four items. It is placed above and to the right of the anchor:
	 * the x offset is the anchor width and the y offset is minus the popup height plus 20, so a
	 * popup 300 px high sits at -320.
	 */
	private void showBottomMore(View parent) {
		if (mMoreBottomPopWindow == null) {
			mMoreBottomPopWindow = new CustomPopWindow.PopupWindowBuilder(
					this).setView(R.layout.layout_imgpre_bottom_more)
					.setFocusable(true).setShadow(false)
					.setViewListener(new CustomPopWindow.ViewListener() {
						@Override
						public void viewHandler(View view) {
							view.findViewById(R.id.layout_imgpremore_save)
									.setOnClickListener(ImgPreviewActivity.this);
							view.findViewById(R.id.layout_imgpremore_pdfview)
									.setOnClickListener(ImgPreviewActivity.this);
							view.findViewById(R.id.layout_imgpremore_print)
									.setOnClickListener(ImgPreviewActivity.this);
							view.findViewById(R.id.layout_imgpremore_remake)
									.setOnClickListener(ImgPreviewActivity.this);
						}
					}).setOutsideTouchable(true).setShowStateListener(new CustomPopWindow.ShowStateListener() {
						@Override
						public void hide() {

						}

						@Override
						public void show() {

						}
					})
					.create();
			
			mMoreBottomPopWindow.showAsDropDown(this,
					parent,parent.getWidth(),-(mMoreBottomPopWindow.getHeight()+20));
			
		} else {
			mMoreBottomPopWindow.showAsDropDown(this,
					parent,parent.getWidth(),-(mMoreBottomPopWindow.getHeight()+20));
			return;
		}
	}


	/**
	 * The first item becomes remove signature when a mask path is set. The second becomes remove
	 * watermark only when there is watermark text and the signed file exists. Watermark text with
	 * a signed file and no mask gives [signature, remove watermark].
	 */
	private void revise() {//修改图片
		ImgDaoEntity imgDaoEntity = mImagePathItems.get(mVpImgs.getCurrentItem());
		String[] strings = new String[]{getString(R.string.signature), getString(R.string.addWaterMark)};
		if(!(TextUtils.isEmpty(imgDaoEntity.getWaterStr())||!FileUtils.exists(imgDaoEntity.getSignImgPath()))){
			strings[1] = getString(R.string.removeWatermark);
		}
		if(!TextUtils.isEmpty(mAdapter.getCurrentImgDaoEntity().getSignMaskImgPath())){
			strings[0] = getString(R.string.removeSignature);
		}
		if(mRevisePopupWindow==null){
			mRevisePopupWindow = MidItemPopuWindow.showAtLocation(this, getString(R.string.revise), strings, mContentView, new MidItemPopuWindow.OperateBack() {
				@Override
				public void itemClick(MidItemPopuWindow window, String title) {
					window.dismiss();
					if (getString(R.string.signature).equals(title)) {

						signature(false);//添加签章

					} else if (getString(R.string.removeSignature).equals(title)) {

						signature(true);//去除签章

					} else if (getString(R.string.addWaterMark).equals(title)) {//添加水印文字
						addWaterMark();
					} else if (getString(R.string.removeWatermark).equals(title)) {//删除水印文字
						ImgDaoEntity imgDaoEntity = mImagePathItems.get(mVpImgs.getCurrentItem());
						removeWatermark(imgDaoEntity);
					}
				}

				@Override
				public void dismiss(MidItemPopuWindow window) {

				}
			});
		}else{
			mRevisePopupWindow.setItems(strings);
			mRevisePopupWindow.showAtLocation(mContentView,Gravity.CENTER,0,0);
		}
	}

	/**
	 * The title view sees every touch first and consumes it when checkTouch returns true. If that
	 * throws, for example while mTopTitleView is still null after onCreate returned early, the
	 * exception is ignored and normal dispatch follows.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (mTopTitleView.checkTouch(ev)) {// 检测编辑点击事件
				return true;
			}
		} catch (Exception e) {
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}

	/**
	 * Holds the page shown when a rotation starts; it only decides whether the rotation runs.
	 */
	PhotoView photoViewShow;

	/**
	 * Shows a dialog and sets isRotating. If a page is shown, saveCurrentImg runs on the pool;
	 * that job then clears the flag, hides the dialog, posts the entity on EventBus and asks
	 * mHandler to redraw. Without a page the flag and dialog are reset at once.
	 */
	private void rotateImage(final int rotate) {
		showDialogWithState(1000,getString(R.string.rotating),null);
		isRotating = true;
		photoViewShow = mAdapter.getCurrentPhotoView();
		if (photoViewShow != null) {
			mExecutorService.execute(new Runnable() {
						@Override
						public void run() {
							saveCurrentImg(rotate);
							isRotating = false;
							hideDialogWithState();
							if(mAdapter!=null) {
								EventBus.getDefault().post(mAdapter.getCurrentImgDaoEntity());
							}
							if(mHandler!=null) {
								mHandler.sendEmptyMessage(HANDLER_REFRESH_PHOTOVIEW);
							}
						}
					});

		}else{
			isRotating = false;
			hideDialogWithState();
		}
	}

	/**
	 * Rotates and saves the files of the current page. An angle of 0 or any multiple of 360,
	 * including -360, returns before any file or database work; 450 is not such a multiple and is
	 * passed on as it stands.
	 */
	private void saveCurrentImg(int rotate){
		int currentItem = mVpImgs.getCurrentItem();
		final ImgDaoEntity imgEntity = mImagePathItems.get(currentItem);
		if(rotate==0)
			return;
		if(rotate%360==0){
			return;
		}
		// Without a signed image only the base result file is rotated and overwritten in place.
		// With one, the signed image is rotated here and the result file and the signature mask are
		// rotated at the same time on another pool thread, so all stay in the same orientation.
		if(!FileUtils.exists(imgEntity.getSignImgPath())){//签名文件不存在 直接用原始文件进行修改
			Bitmap decodeFile = BitmapFactory.decodeFile(imgEntity.getResultPath());
			Bitmap bitmap = BitmapRotateUtils.adjustBitmapRotation(decodeFile, rotate);
			String path = FileUtils.saveImgBitmapToPath(bitmap, imgEntity.getResultPath(), 77);
			imgEntity.setResultPath(path);
			BitmapUtils.destroyBitmap(decodeFile);
			BitmapUtils.destroyBitmap(bitmap);
		}else {//如果原始文件和水印文件都存在的话 就将这两个文件都进行更改
			Bitmap decodeFile = BitmapFactory.decodeFile(imgEntity.getSignImgPath());
			Bitmap bitmap = BitmapRotateUtils.adjustBitmapRotation(decodeFile, rotate);
			String path = FileUtils.saveImgBitmapToPath(bitmap, imgEntity.getSignImgPath(), 77);
			imgEntity.setSignImgPath(path);
			BitmapUtils.destroyBitmap(decodeFile);
			BitmapUtils.destroyBitmap(bitmap);
			// Runs on its own pool thread at the same time as this method. The updateImg call
			// below does not wait for it, so the database write can happen before the result path
			// is updated.
			mExecutorService.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap decodeFile = BitmapFactory.decodeFile(imgEntity.getResultPath());
					Bitmap bitmap = BitmapRotateUtils.adjustBitmapRotation(decodeFile, rotate);
					String path = FileUtils.saveImgBitmapToPath(bitmap, imgEntity.getResultPath(), 77);
					imgEntity.setResultPath(path);
					BitmapUtils.destroyBitmap(decodeFile);
					BitmapUtils.destroyBitmap(bitmap);
					if (FileUtils.exists(imgEntity.getSignMaskImgPath())) {
						Bitmap mask = BitmapFactory.decodeFile(imgEntity.getSignMaskImgPath());
						Bitmap rotatedMask = BitmapRotateUtils.adjustBitmapRotation(mask, rotate);
						// The mask is saved with 100 as the last argument, while the images above
						// use 77.
						FileUtils.saveImgBitmapToPath(rotatedMask, imgEntity.getSignMaskImgPath(), 100);
						BitmapUtils.destroyBitmap(mask);
						BitmapUtils.destroyBitmap(rotatedMask);
					}
				}
			});

		}
		// Saves the entity and posts an ImgDaoOperateEntity with code 1000 for other RxBus
		// subscribers.
		DaoDataOperateHelper.getInstance().updateImg(imgEntity);
		RxBus.singleton().post(new ImgDaoOperateEntity(imgEntity,1000));
	}

	/**
	 * Both recognition entries send the base result path of the current page to OcrHelper; results
	 * arrive in its callbacks. The general entry below uses type 0.
	 */
	private void gotoYoutuOcr(int type) {
		getOcrHelper().startOcr(mImagePathItems
				.get(mVpImgs.getCurrentItem()).getResultPath(),type);
	}

	private void gotoOcr() {
		getOcrHelper().startOcr(mImagePathItems
				.get(mVpImgs.getCurrentItem()).getResultPath(),0);
	}

	/**
	 * Saves an edited title when its trimmed text is non-empty and differs from the stored name;
	 * the untrimmed text is stored. " A " against the name "A" trims to an equal value, so nothing
	 * is saved. saveCurrentImg(0) returns without changes, then the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		String editTitle = mTopTitleView.getEditTitle();
		ImgDaoEntity imgDaoEntity = mImagePathItems.get(mVpImgs.getCurrentItem());
		if (imgDaoEntity != null && !TextUtils.isEmpty(editTitle.trim()) && !editTitle.trim().equals(imgDaoEntity.getName())) {
			imgDaoEntity.setUpdateDate(System.currentTimeMillis());
			imgDaoEntity.setName(editTitle);
			DaoDataOperateHelper.getInstance().updateImg(imgDaoEntity);
		}

		saveCurrentImg(0);

		finish();
	}

	/**
	 * Tears down the pool, the handler, the OCR helper, the popups, the dialogs, the RxBus
	 * subscriptions, the adapter, the pager and any cached bitmaps before the base class.
	 */
	@Override
	protected void onDestroy() {

		ViewNullUtils.nullView(mContentView);

		ViewNullUtils.nullView(mContentView);

		if (mMoreBottomPopWindow != null) {
			mMoreBottomPopWindow.dissmiss();
			mMoreBottomPopWindow.onDestroy();
			mMoreBottomPopWindow = null;
		}

		if(mExecutorService!=null){
			// shutdownNow drops queued jobs and interrupts running ones. Jobs still running find
			// mHandler null below and send nothing.
			mExecutorService.shutdownNow();
			mExecutorService = null;
		}
		if(mHandler!=null){
			// Passing null removes every pending message and callback on this handler.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if(mOcrHelper!=null){
			mOcrHelper.onDestory();
		}

		if(mDialog!=null){
			mDialog.dismiss();
			mDialog.onDestory();
			mDialog = null;
		}
		if(mRevisePopupWindow!=null){
			mRevisePopupWindow.dismiss();
			mRevisePopupWindow.onDestroy();
			mRevisePopupWindow = null;
		}
		if(mOcrPopupWindow!=null){
			mOcrPopupWindow.dismiss();
			mOcrPopupWindow = null;
		}
		if(mMoreYoutuPopupWindow!=null){
			mMoreYoutuPopupWindow.dismiss();
			mMoreYoutuPopupWindow = null;
		}
		if(mOCRCardPopuWindow!=null){
			mOCRCardPopuWindow.dismiss();
			mOCRCardPopuWindow = null;
		}
		if (mDisposable_refreshData != null && !mDisposable_refreshData.isDisposed()) {
			mDisposable_refreshData.dispose();
			mDisposable_refreshData = null;
		}
		if(mDisposable_titleChange!=null&&!mDisposable_titleChange.isDisposed()){
			mDisposable_titleChange.dispose();
			mDisposable_titleChange = null;
		}

		ViewNullUtils.nullView(mContentView);

		ViewNullUtils.nullView(mImgNum);
		ViewNullUtils.nullView(mVRotateRight);
		ViewNullUtils.nullView(mVRotateLeft);
		ViewNullUtils.nullView(mVOcr);
		ViewNullUtils.nullView(mVSignature);
		ViewNullUtils.nullView(mVShare);

		if(mAdapter!=null) {
			mAdapter.setOnScaleChangedListener(null);
			mAdapter.setPhotoViewClickListener(null);
			mAdapter.onDestroy();
			mAdapter = null;
		}
		if (mVpImgs != null) {
			mVpImgs.setAdapter(null);
			mVpImgs.setOnClickListener(null);
			mOnPageChangeListener = null;
			mVpImgs.addOnPageChangeListener(null);
			mVpImgs = null;
		}
		ViewNullUtils.nullView(mVpImgs);

		mImagePathItems = null;
		mImgProjDaoEntity = null;

		mTopView = null;

		ViewNullUtils.nullView(mLayoutBottomMenu);
		// Releases every bitmap kept in mTranBitmap.
		if(mTranBitmap!=null){
			for (Bitmap bitmap : mTranBitmap) {
				BitmapUtils.destroyBitmap(bitmap);
			}
		}
		super.onDestroy();
	}

	/**
	 * Passes the deleted image on to the adapter so its page goes away.
	 */
	@Override
	public void onImgDaoEntityDelEvent(DelImageDaoEntity delImageDaoEntity) {
		super.onImgDaoEntityDelEvent(delImageDaoEntity);
		mAdapter.delImgDaoEntity(delImageDaoEntity.getImgDaoEntity());
	}

	/**
	 * Wires the adapter and pager. When the scale is within 0.05 of 1, or below 1, the chrome
	 * shows; when zooming in further, it hides. For example, scale 1.03 shows it, while scale 2.0
	 * with a factor of 1.1 hides it. A tap toggles the chrome, and each page change updates the
	 * title and counter. Pages are spaced 20 dp apart.
	 */
	private void initViewPager(ViewPager mVpImgs2) {

		mAdapter = new ImagePageAdapter(this, mImagePathItems,
				1000);
		mAdapter
				.setOnScaleChangedListener(new OnScaleChangedListener() {

					@Override
					public void onScaleChange(float scaleFactor,
											  float focusX, float focusY) {
						PhotoView photoView = mAdapter.getCurrentPhotoView();
						if ((photoView.getScale() - 1) < 0.05) {
							onImageSingleTap(true);
						}else if(scaleFactor>1.0){
							onImageSingleTap(false);
						}
					}
				});
		mAdapter
				.setPhotoViewClickListener(new ImagePageAdapter.PhotoViewClickListener() {
					@Override
					public void onPhotoSingleTap(View view, float x, float y) {

					}

					@Override
					public void OnPhotoTap(View view, float x, float y) {

						onImageSingleTap(!isOnImageTopShow);

					}
				});
		mVpImgs2.setOnClickListener(this);
		if(mOnPageChangeListener==null){
			mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Range check keeps a stale position from reading past the list after a reload
					// or a deletion.
					if(mImagePathItems!=null&&position<mImagePathItems.size()&&position>=0){
						if(TextUtils.isEmpty(mImagePathItems.get(position).getName())){
							mTopTitleView.setHintTitle(getString(R.string.img_emptyName));
						}else{
							mTopTitleView.setEditTitle(mImagePathItems.get(position).getName());
						}
					}
					if(mImgNum != null&&mAdapter!=null) {
						mImgNum.setText(" " + (position + 1) + "/" + (mAdapter.getCount()) + " ");
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			};
		}
		mVpImgs2.addOnPageChangeListener(mOnPageChangeListener);
		mVpImgs2.setAdapter(mAdapter);
		mVpImgs2.setPageMargin(Utils.dip2px(20));

	}


	/**
	 * True while the title bar and bottom menu are shown; onImageSingleTap keeps it current.
	 */
	boolean isOnImageTopShow = true;
	private ExecutorService mExecutorService;
	private boolean mShowRemake;
	/**
	 * Opens the text result screen; it is set when general recognition returns words, cleared by
	 * each getOcrHelper call and run by the show callback.
	 */
	private Runnable mRunnable;

	/**
	 * Does nothing when the requested state is already current. Hiding slides the title from 0 to
	 * -200 and the bottom menu from 0 to 200; showing reverses both. The top view changes at the
	 * start of hiding and at the end of showing, and reads the flag at that moment, so a quick
	 * second toggle wins.
	 */
	public void onImageSingleTap(boolean isShowTop) {
		if (isOnImageTopShow == isShowTop) {
			return;
		} else {
			isOnImageTopShow = isShowTop;
		}

		if (!isShowTop) {
			ViewAnimationUtils.translationY(mTopTitleView, 200, 0, -200);
			if (mLayoutBottomMenu != null)
				ViewAnimationUtils.translationY(mLayoutBottomMenu, 200, 0, 200,
						new ViewAnimationUtils.SimpleAnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
								super.onAnimationStart(animation);
								if (mTopView != null) {
									if (!isOnImageTopShow) {
										mTopView.setVisibility(View.GONE);
									} else {
										mTopView.setVisibility(View.VISIBLE);
									}
								}
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationStart(animation);

							}
						});
		} else {
			ViewAnimationUtils.translationY(mTopTitleView, 200, -200, 0);

			if (mLayoutBottomMenu != null)
				ViewAnimationUtils.translationY(mLayoutBottomMenu, 200, 200, 0,
						new ViewAnimationUtils.SimpleAnimatorListener() {

							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationStart(animation);
								if (mTopView != null) {
									if (isOnImageTopShow) {
										mTopView.setVisibility(View.VISIBLE);
									} else {
										mTopView.setVisibility(View.GONE);
									}
								}
							}
						});
		}
	}



	/**
	 * Asks for an ad id with the user's token and tourist id; the reply goes to onSuccess or
	 * onFault under HTTPCODE_ADSID.
	 */
	private void getAdSid() {
		BasicSubscribe.getAdsid(UserInfoController.getInstance().getAvailableUserInfo().getToken(), BasicSubscribe.getTouristid(), new OnSuccessAndFaultSub(HTTPCODE_ADSID,this,AdSidModel.class));
	}

	/**
	 * Without an ad id it fetches one first, and onSuccess calls back here while the progress
	 * dialog is still shown.
	 */
	private void increaseOcrTimes() {
		if(TextUtils.isEmpty(mAdSid)){
			getAdSid();
			return;
		}
		BasicSubscribe.increaseOcrTimes(mAdSid, new OnSuccessAndFaultSub(HTTPCODE_INCREASEOOCRTIMES, this, IncreaseOcrTimeModel.class));
	}

	/**
	 * Acts only while the progress dialog is shown, so a failure after the user closed it stays
	 * silent.
	 */
	private void increaseFailed() {
		if(mProgressMaterialDialog!=null&&mProgressMaterialDialog.isShowing()){
			mProgressMaterialDialog.dismiss();
			ToastUtils.showNormal("抱歉，获取本次资格失败，请检查您的网络");
		}
	}

	/**
	 * Locked on the activity like rewardAdSuccess. A status of 1000 with a result whose state is 1
	 * counts as success. A new ad id continues the count raise only while the progress dialog
	 * waits. A raised count stores the new totals, saves the user info, closes the dialog and
	 * reopens the OCR menu, where canOcr now lets recognition run. Other replies end in
	 * increaseFailed.
	 */
	@Override
	public void onSuccess(int httpCode, Object obj) {
		synchronized (this){
			if(httpCode==HTTPCODE_ADSID){
				if(obj!=null&&obj instanceof AdSidModel){
					AdSidModel adSidModel = (AdSidModel) obj;
					if(adSidModel.getStatus()==1000&&adSidModel.getResult()!=null&&adSidModel.getResult().getState()==1){
						mAdSid = adSidModel.getResult().getAdsid();
						if(mProgressMaterialDialog!=null&&mProgressMaterialDialog.isShowing()){
							increaseOcrTimes();
						}
						return;
					}
				}
				increaseFailed();
			}else if(HTTPCODE_INCREASEOOCRTIMES==httpCode){
				if(obj!=null&&obj instanceof IncreaseOcrTimeModel){
					IncreaseOcrTimeModel increaseOcrTimeModel = (IncreaseOcrTimeModel) obj;
					if(increaseOcrTimeModel.getStatus()==1000&&increaseOcrTimeModel.getResult()!=null&&increaseOcrTimeModel.getResult().getState()==1){
						UserInfoController.getInstance().getAvailableUserInfo().setOcrtimes(increaseOcrTimeModel.getResult().getOcrtimes());
						UserInfoController.getInstance().getAvailableUserInfo().setTotalocrtimes(increaseOcrTimeModel.getResult().getTotalocrtimes());
						UserInfoController.getInstance().saveUserInfo();
						mProgressMaterialDialog.dismiss();
						ocr();
						return;
					}
				}
				increaseFailed();
			}
		}
	}

	/**
	 * An ad id failure is reported only while the reward dialog waits; a count-raise failure
	 * always goes to increaseFailed.
	 */
	@Override
	public void onFault(int errorCode, String message) {
		if(errorCode==HTTPCODE_ADSID){
			//获取adsid失败
			if(mProgressMaterialDialog!=null&&mProgressMaterialDialog.isShowing()){
				increaseFailed();
			}
		}else if(HTTPCODE_INCREASEOOCRTIMES==errorCode){
			increaseFailed();
		}
	}

	/**
	 * Shows a loading dialog, runs the job on the pool, then sends HANDLER_refreshCurrent to
	 * redraw the page and close the dialog. If the job throws, the message is not sent.
	 */
	private void runToThreadPool(final Runnable runnable) {
		showDialogWithState(1000,getString(R.string.loading),null);
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				runnable.run();
				Handler handler = mHandler;
				if(handler!=null) {
					handler.sendEmptyMessage(HANDLER_refreshCurrent);
				}
			}
		});
	}

	/**
	 * Returns false for a page index outside the list, so an empty list always fails. It also
	 * returns false for a null entry, and for an image not yet finished, which also shows the
	 * "operating" toast.
	 */
	private boolean canOperate(){

		int currentItem = mVpImgs.getCurrentItem();
		if(currentItem<0||currentItem>=mImagePathItems.size()){
			return false;
		}
		if(mImagePathItems.get(mVpImgs.getCurrentItem())==null){
			return false;
		}
		if(!mImagePathItems.get(mVpImgs.getCurrentItem()).getIsFinished()){
			ToastUtils.showNormal(getString(R.string.operating));
			return false;
		}
		return true;
	}

	/**
	 * Reads the system's available memory through ActivityManager and formats it as a readable
	 * size.
	 */
	private String getAvailMemory() {// 获取android当前可用内存大小

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		return Formatter.formatFileSize(this, mi.availMem);// 将获取的内存大小规格化
	}
	/**
	 * Image whose remark dialog is open; the dialog's save button writes into it.
	 */
	ImgDaoEntity showRemakeImgDaoEntity = null;
	private void showRemake(final ImgDaoEntity currentImgDaoEntity) {
		if(currentImgDaoEntity==null)
			return;
		showRemakeImgDaoEntity = currentImgDaoEntity;
		DialogUtils.showEditBottomDialog(this, getString(R.string.str_basemainlist_remake), getString(R.string.cancle), getString(R.string.save), getString(R.string.remakeTips), currentImgDaoEntity.getRemake(), new EditBottomDialog.CallBack() {
			@Override
			public void leftClick(Dialog dialog, String Content) {
				dialog.dismiss();
			}

			@Override
			public void rightClick(Dialog dialog, String Content) {
				dialog.dismiss();
				// The remark is set on showRemakeImgDaoEntity, while updateImg receives the image
				// on the current page; they are the same object as long as the page has not
				// changed.
				if(showRemakeImgDaoEntity!=null){
					showRemakeImgDaoEntity.setRemake(Content);
					DaoDataOperateHelper.getInstance().updateImg(mImagePathItems.get(mVpImgs.getCurrentItem()));
				}
			}
		});
	}

	/**
	 * The positive button opens the VIP screen, the negative one plays the rewarded ad when the
	 * holder exists, and the neutral one only closes the dialog.
	 */
	private void checkVipLimit() {
		MaterialDialogUtils.showBasicDialog(this,"提示","已没有多余的识别次数，您可以通过成为会员获得此特权。\n"+"也可以通过看广告免费使用本次。").positiveText("开通VIP会员").negativeText("看广告获取本次权益").neutralText("取消").onAny(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				switch (which){
					case POSITIVE:
						GetOrRenewVipActivity.launch(ImgPreviewActivity.this);
						break;
					case NEGATIVE:
						if(mAdRewardHolder!=null){
							mAdRewardHolder.showTTAd();
						}
						break;
				}
			}
		}).show();
	}


	/**
	 * Joins the card type's title with the identification suffix; ocr() lists this label and
	 * routes it through its last branch.
	 */
	private String getCardOcrItem(int type) {
		TypeHolder typeHolder = JigsawHelper.getType(type);
		return typeHolder.getTitle()+getString(R.string.identification);
	}

	/**
	 * Created once and kept; its callbacks read the page current when the result arrives.
	 */
	OcrHelper mOcrHelper = null;
	private OcrHelper getOcrHelper() {
		mRunnable = null;
		if(mOcrHelper==null){
			mOcrHelper = new OcrHelper(this, new OcrHelper.OCRBack() {
				@Override
				public void resultGoogle(GeneralResult mGeneralResult) {
					LogUtils.e("1111","imgpreview result google");
					if(mImagePathItems==null){
						return;
					}
					// No words sets OCR state 2 with a toast. Otherwise state 1 is set and
					// mRunnable is prepared to open the result screen. In both cases the words are
					// joined with a newline each, so "A" and "B" give "A\nB\n". Null entries are
					// skipped, card fields are cleared and the image is saved.
					if (mGeneralResult.getWordsResultNumber() <= 0) {
						ToastUtils.showNormal(getString(R.string.ocrNoContent));
						mImagePathItems.get(mVpImgs
								.getCurrentItem()).setOcrStates(2);
					} else {
						mRunnable = new Runnable() {
							@Override
							public void run() {
								LogUtils.e("1111","ocr imgpreview ocrresult");
								if(mVpImgs==null)
									return;
								OcrResultActivity.startOcrResultActivity(
										ImgPreviewActivity.this, mImagePathItems
												.get(mVpImgs.getCurrentItem()));
							}
						};
						mImagePathItems.get(mVpImgs
								.getCurrentItem()).setOcrStates(1);
					}
					List<? extends WordSimple> list = mGeneralResult.getWordList();
					StringBuffer buffer = new StringBuffer();
					for(int i = 0; i < list.size(); i++){
						if(list.get(i)!=null) {
							buffer.append(list.get(i).getWords());
							buffer.append("\n");
						}
					}
					mImagePathItems.get(mVpImgs
							.getCurrentItem()).setOcrEntityStr(buffer.toString());
					mImagePathItems.get(mVpImgs
							.getCurrentItem()).setCardItemList(null);
					DaoDataOperateHelper.getInstance()
							.updateImg(mImagePathItems.get(mVpImgs
									.getCurrentItem()));
				}

				@Override
				public void resultYoutu(GeneralResult generalResult) {
					if(generalResult==null){
						ToastUtils.showNormal(ErrController.getInstance().getDefaultErr().getErrMessage());
						return;
					}
					if(mImagePathItems==null){
						return;
					}
					if (generalResult.getWordsResultNumber() <= 0) {
						ToastUtils.showNormal(getString(R.string.ocrNoContent));
						mImagePathItems.get(mVpImgs
								.getCurrentItem()).setOcrStates(2);
					}
					DaoDataOperateHelper.getInstance()
							.updateImg(mImagePathItems.get(mVpImgs
									.getCurrentItem()));
				}

				@Override
				public void failed(String content) {
					if(!TextUtils.isEmpty(content)){
						ToastUtils.showNormal(content);
					}
				}

				// Runs a pending result-screen opener on the UI thread when one was prepared.
				@Override
				public void show() {
					if(mRunnable!=null){
						LogUtils.e("1111","imgpreview ocr show");
						runOnUiThread(mRunnable);
					}
				}

			});
		}
		return mOcrHelper;
	}
}
