/*
 * Lets the user place signatures on a scanned page image and saves the result back to that page's
 * record. The page image is decoded into an IMGView canvas. Saved signatures are read from
 * SharedPreferences under "SignList" and shown in a horizontal list. Tapping one adds it as an
 * image sticker whose step is changed with a SeekBar from 0 to 10. Bottom buttons switch between
 * the saved-signature panel and a handwriting panel, open a text popup, or save. Saving writes a
 * PNG mask and a JPG composite on a worker thread, updates the database row, posts the entity on
 * EventBus and finishes.
 */
package com.teltedor.gkscan.ui.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.entity.LocalSignEntity;
import com.teltedor.gkscan.ui.adapter.SignImgAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentLinearLayoutManager;
import com.teltedor.gkscan.view.picker.RxPicker;
import com.teltedor.gkscan.view.picker.bean.ImageItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import me.kareluo.imaging.IMGTextEditPopupWindow;
import me.kareluo.imaging.core.IMGMode;
import me.kareluo.imaging.core.IMGText;
import me.kareluo.imaging.core.sticker.IMGSticker;
import me.kareluo.imaging.core.sticker.IMGStickerPortrait;
import me.kareluo.imaging.view.IMGColorGroup;
import me.kareluo.imaging.view.IMGStickerImageView;
import me.kareluo.imaging.view.IMGView;

import org.greenrobot.eventbus.EventBus;

/**
 * List clicks, text popup results, color changes and sticker show and dismiss events all arrive
 * here directly, so every state change passes through the fields below.
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener, SignImgAdapter.SignImgClickListener, IMGTextEditPopupWindow.Callback, RadioGroup.OnCheckedChangeListener, IMGStickerPortrait.Callback {
    /**
     * Panel states compared in tranLayout; the open one is held in mCurrentType.
     */
    public static final int TYPE_NONE = 1000;//未选中任何一个图标
    public static final int TYPE_HANDWRITE = 1001;//手绘
    public static final int TYPE_FROMIMG = 1002;//上次签名图片
    public static final int TYPE_TEXT = 1003;//文本
    public static final String INTENT_IMGDAOENTITY = "intent_imgDaoEntity";
    public static final int RESULT_CODE_SIGN = 1000;
    /**
     * Starts as TYPE_NONE; tranLayout compares the tapped type against it to decide whether a tap
     * opens a panel or closes the open one.
     */
    private int mCurrentType = TYPE_NONE;//当前选中的是哪一个
    /**
     * Set by showLayout and cleared by hideLayout as soon as the hide animation starts, so only
     * one panel is tracked at a time.
     */
    private View mCurrentView;//当前显示在底部的是哪一个
    private ImgDaoEntity mImgDaoEntity;//使用的图片实体类
    private String mImgPath;//使用的图片路径
    private Bitmap mBitmap;//使用的图片
    private View mViewMain;
    private IMGView mIMGView;
    private View mBtnBack;//返回按钮
    private View mBtnUndo;//撤销按钮

    private TextView mTvTitle;//顶部标题
    private TextView mTvSave;//保存按钮

    private View mLayoutAdd;//添加签名按钮
    private TextView mTvCountTips;//签名个数提示
    private RecyclerView mRvSign;//签名的横向滚动条
    private View mLayoutSeekBar;//操作连续性签名的SeekBar
    private View mVSeekBarXi, mVSeekBarCu;//变细、变粗按钮
    private SeekBar mSbBar;//SeekBar

    private View mLayoutImg;//显示从图片中获取签名相关操作页面
    private View mLayoutHandWrite;//显示手写签名相关操作的页面
    //底部按钮
    private View mBtnBottomBack, mBtnBottomSave, mBtnBottomText;//返回，保存按钮
    private OperateItemView mBtnBottomHandWrite, mBtnBottomFromImg;//手写按钮、从上次签名图片按钮

    /**
     * Replaced on every onResume with the list reloaded from SharedPreferences, and rewritten
     * there after each delete.
     */
    private List<LocalSignEntity> mSignList;//所有的签名
    private SignImgAdapter mSignImgAdapter;//显示所有签名的适配器
    private int mMarginRight;//签名间距离
    private MidItemPopuWindow mAddSignWindow;//添加签名的选择view
    private Disposable mRxPickerDisposable;//相册选择的订阅
    /**
     * Set when the camera or album flow starts; onResume reads it to place the newly saved
     * signature on the canvas once the list has grown.
     */
    private boolean toAddSign;//是否跳到相关页面添加签名
    private SelectDialog mSelectDialog;//长按删除弹框
    /**
     * Signature behind the sticker being edited; set in onShowing, cleared in onDismiss, and read
     * by stickerChange.
     */
    private LocalSignEntity mLocalSignEntity;//选中的上次签名
    /**
     * Read only when the shared delete dialog is confirmed, so the single dialog instance deletes
     * the entry from the latest long press.
     */
    private LocalSignEntity mDelSignEntity;//长按要删除的签名
    private IMGColorGroup mColorGroup;

    private IMGTextEditPopupWindow mTextPopupWindow;//输入文本的内容控制
    private SelectDialog mBackDialog;//返回时提示是否保存的弹框

    /**
     * The entity goes in as a Serializable extra; onCreate finishes at once if it cannot be read
     * back.
     */
    public static void launch(BaseActivity ac, ImgDaoEntity imgDaoEntity) {
        Intent intent = new Intent(ac, SignatureActivity.class);
        intent.putExtra(INTENT_IMGDAOENTITY, imgDaoEntity);
        ac.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the window from resizing when the keyboard opens for text input, so the canvas and
        // bottom panels stay in place.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.activity_signature);
        //获取、设置状态栏高度
        setTopTitleViewHeight(new View[]{findViewById(R.id.view_toptitle_top)});

        mImgDaoEntity = (ImgDaoEntity) getIntent().getSerializableExtra(INTENT_IMGDAOENTITY);
        if (mImgDaoEntity == null) {
            finish();
            return;
        }
        // Must be set before initView, because initImg decodes this path into the canvas.
        mImgPath = mImgDaoEntity.getUsefulImg();

        // Right gap added after each signature item by the RecyclerView decoration.
        mMarginRight = Utils.dip2px(10);
        initView();

        //view绘制完毕之后，显示上次签名图片的操作页面
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                tranLayout(TYPE_FROMIMG, mLayoutImg);
            }
        });
    }

    //初始化绑定控件
    private void initView() {
        mIMGView = findViewById(R.id.imgview_canvas);
        //初始化IMGView
        initImg(mIMGView);

        mViewMain = findViewById(R.id.layout_signatureact_main);
        mBtnBack = findViewById(R.id.iv_toptitle_text_back);
        mBtnBack.setOnClickListener(this);

        mTvTitle = findViewById(R.id.tv_toptitle_text_title);
        mTvTitle.setText(getString(R.string.signature));
        mTvTitle.setOnClickListener(this);

        mTvSave = findViewById(R.id.tv_toptitle_text_right);
        mTvSave.setText(getString(R.string.save));
        mTvSave.setOnClickListener(this);

        //---------------底部上次签名相关展示区----------------------
        mLayoutAdd = findViewById(R.id.layout_signatureact_add);
        mLayoutAdd.setOnClickListener(this);
        mTvCountTips = findViewById(R.id.tv_signatureact_counttips);

        mRvSign = findViewById(R.id.rv_signatureact_List);
        //初始化RecyclerView
        initRecyclerView(mRvSign);

        mLayoutSeekBar = findViewById(R.id.layout_signatureact_seekbar);
        mVSeekBarXi = findViewById(R.id.iv_signatureact_xi);
        mVSeekBarXi.setOnClickListener(this);
        mVSeekBarCu = findViewById(R.id.iv_signatureact_cu);
        mVSeekBarCu.setOnClickListener(this);
        mSbBar = findViewById(R.id.sb_signatureact);
        // Progress 50 is set against the default maximum of 100, then setMax(10) lowers it to 10.
        // The bar therefore starts at its upper end until onShowing sets it from the selected
        // signature.
        mSbBar.setProgress(50);
        mSbBar.setMax(10);
        mSbBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied here. setProgress calls from onShowing and the
                // thickness buttons arrive with fromUser false, and the buttons call stickerChange
                // themselves.
                if (fromUser) {
                    stickerChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //----------------底部选择区---------------------
        initBottomView();

        //-----------------画笔-------------------
        mColorGroup = findViewById(R.id.cg_colors);
        mColorGroup.setOnCheckedChangeListener(this);

        mBtnUndo = findViewById(R.id.btn_undo);
        mBtnUndo.setOnClickListener(this);
    }

    //初始化底部View
    private void initBottomView() {
        mLayoutImg = findViewById(R.id.layout_signatureact_img);
        mLayoutHandWrite = findViewById(R.id.layout_signatureact_handwrite);
        mBtnBottomBack = findViewById(R.id.btn_signatureact_back);
        mBtnBottomBack.setOnClickListener(this);
        mBtnBottomHandWrite = findViewById(R.id.btn_signatureact_handwrite);
        mBtnBottomHandWrite.setOnClickListener(this);

        mBtnBottomFromImg = findViewById(R.id.btn_signatureact_fromimg);
        mBtnBottomFromImg.setOnClickListener(this);

        mBtnBottomText = findViewById(R.id.btn_signatureact_text);
        mBtnBottomText.setOnClickListener(this);

        mBtnBottomSave = findViewById(R.id.btn_signatureact_save);
        mBtnBottomSave.setOnClickListener(this);
    }

    //调节连续性签名贴纸
    private void stickerChange(int progress) {
        // Both must have been set by onShowing; with no image sticker being edited, the change is
        // dropped.
        if (mIMGStickerImageView == null) {
            return;
        }
        if (mLocalSignEntity == null) {
            return;
        }
        // Each step from 0 to 10 has its own stored file returned by getSignUrl. For example,
        // progress 7 decodes the file for step 7 and swaps it into the sticker's ImageView.
        String url = mLocalSignEntity.getSignUrl(progress);
        Bitmap b = BitmapFactory.decodeFile(url);
        mIMGStickerImageView.getImageView().setImageBitmap(b);
        // Stored on the entity so that reopening this sticker in onShowing restores the same step.
        mLocalSignEntity.setSelectProgress(progress);
    }

    //初始化上次签名的横向滚动RecyclerView
    private void initRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets mMarginRight pixels on its right, including the last one.
                super.getItemOffsets(outRect, view, parent, state);
                //这只item间距
                outRect.right = mMarginRight;
            }
        });
        // Both size arguments are 50dp converted to pixels; this activity receives the click and
        // long-click callbacks.
        mSignImgAdapter = new SignImgAdapter(Utils.dip2px(50), Utils.dip2px(50), this);
        rv.setAdapter(mSignImgAdapter);
    }

    //初始化IMGView
    private void initImg(IMGView imgView) {
        // The page image is decoded at full size from mImgPath and kept in mBitmap while the
        // activity lives.
        mBitmap = BitmapFactory.decodeFile(mImgPath);
        imgView.setImageBitmap(mBitmap);
        imgView.setCallback(this);
    }

    /**
     * Both touch overrides only forward to the superclass.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    //选择一个签名
    @Override
    public void clickSign(LocalSignEntity lse) {
        if (lse == null) {
            return;
        }
        // New stickers start at step 5, the middle of the SeekBar's 0 to 10 range.
        addImgSticker(5, lse);
    }

    //长按事件
    @Override
    public boolean longClick(LocalSignEntity lse) {
        if (lse == null) {
            return false;
        }
        mDelSignEntity = lse;
        if (mSelectDialog == null) {
            // The dialog is built once and reshown on later long presses; its confirm handler
            // reads mDelSignEntity at click time, not at creation.
            mSelectDialog = DialogUtils.showSelectDialog(this, true, getString(R.string.delTheSign), new SelectDialog.BtnClickBack() {
                @Override
                public void rightOk(SelectDialog selectDialog) {
                    selectDialog.dismiss();
                    // Removing by position lets the adapter animate just that row. The whole list
                    // is then rewritten to SharedPreferences, and the entity removes its own data.
                    int i = mSignList.indexOf(mDelSignEntity);
                    mSignList.remove(i);
                    mSignImgAdapter.notifyItemRemoved(i);
                    //操作缓存
                    SharedPreferencesHelper.getInstance().putDataList("SignList", mSignList);
                    mDelSignEntity.delete();
                    mDelSignEntity = null;
                    mTvCountTips.setText(getString(R.string.signCountTips, mSignList == null ? 0 : mSignList.size()));
                    // The limit is 9 signatures; dropping below it restores full opacity on the
                    // add button, which onResume dims at 9 or more.
                    if (mSignList.size() < 9) {
                        mLayoutAdd.setAlpha(1f);
                    }
                }

                @Override
                public void leftCancle(SelectDialog selectDialog) {
                    selectDialog.dismiss();
                }
            });
        } else {
            mSelectDialog.show();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从本地缓存中获取签名列表
        List<LocalSignEntity> list = SharedPreferencesHelper.getInstance().getLocalSignEntityList("SignList");
        // A longer reloaded list after an add flow means a signature was saved. The entry at index
        // 0 is taken as the new one and placed on the canvas. The comparison uses the old
        // mSignList, which is replaced only below.
        if (toAddSign && mSignList != null && mSignList.size() < list.size()) {
            toAddSign = false;
            clickSign(list.get(0));
        }

        mSignList = list;
        mSignImgAdapter.setSignList(mSignList);
        mTvCountTips.setText(getString(R.string.signCountTips, mSignList == null ? 0 : mSignList.size()));
        // At 9 or more the add button is dimmed, and the click handler also refuses to add in that
        // case.
        if (mSignList != null && mSignList.size() >= 9) {
            mLayoutAdd.setAlpha(0.6f);
        }
    }

    @Override
    public void onBackPressed() {
        if (mIMGView != null) {
            // Ends any sticker edit before checking whether the canvas holds stickers.
            mIMGView.frontStickerViewDismiss();//让当前在编辑的执行点击空白行为
        }
        // With stickers present, the dialog offers to save through saveResult, which finishes
        // after writing, or to leave without saving. The dialog is created once and reshown.
        if (mIMGView.hasSticker()) {//有贴纸，提示用户
            if (mBackDialog == null) {
                mBackDialog = DialogUtils.showSelectDialogWithBtnText(SignatureActivity.this, true, getString(R.string.save_this_change_tips), getString(R.string.save), getString(R.string.notSave), new SelectDialog.BtnClickBack() {
                    @Override
                    public void rightOk(SelectDialog selectDialog) {
                        saveResult();
                        selectDialog.dismiss();
                    }

                    @Override
                    public void leftCancle(SelectDialog selectDialog) {
                        finish();
                        selectDialog.dismiss();
                    }
                });
            } else {
                mBackDialog.show();
            }
        } else {//没有贴纸，不用提示就可以退出
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing the picker subscription keeps its callback from launching SignaturePicActivity
        // after this activity is gone.
        if (mRxPickerDisposable != null) {
            mRxPickerDisposable.dispose();
            mRxPickerDisposable = null;
        }
        // Popup windows and dialogs are dismissed and detached here so none outlives the
        // activity's window.
        if (mAddSignWindow != null) {
            mAddSignWindow.dismiss();
            mAddSignWindow.onDestroy();
        }
        if (mBackDialog != null) {
            mBackDialog.dismiss();
            mBackDialog.onDetachedFromWindow();
            mBackDialog = null;
        }
        if (mSelectDialog != null) {
            mSelectDialog.dismiss();
            mSelectDialog.onDetachedFromWindow();
            mSelectDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (mIMGView != null && view.getId() != R.id.iv_signatureact_xi && view.getId() != R.id.iv_signatureact_cu) {
            // Any open sticker editor is closed before handling a button, so the edit is not left
            // hanging while the layout changes; the thickness buttons change that sticker.
            mIMGView.frontStickerViewDismiss();//让当前在编辑的执行点击空白行为
        }
        switch (view.getId()) {
            case R.id.iv_toptitle_text_back://返回按钮
                finish();
                break;
            case R.id.tv_toptitle_text_right://保存按钮
                saveResult();
                break;
            case R.id.btn_signatureact_back://底部返回按钮
                finish();
                break;
            case R.id.btn_signatureact_handwrite://底部手写按钮
                tranLayout(TYPE_HANDWRITE, mLayoutHandWrite);
                break;
            case R.id.btn_signatureact_fromimg://上次签名图片按钮
                tranLayout(TYPE_FROMIMG, mLayoutImg);
                break;
            case R.id.btn_signatureact_text://文本按钮
                // Created lazily and reused; the entered text comes back through onText.
                if (mTextPopupWindow == null) {
                    mTextPopupWindow = new IMGTextEditPopupWindow(this, this);
                }
                mTextPopupWindow.showAsDropDown(mViewMain, 0, 0, Gravity.TOP);
                break;
            case R.id.btn_signatureact_save://底部保存按钮
                //保存
                saveResult();
                break;
            case R.id.layout_signatureact_add://添加签名按钮
                //添加签名
                if (mSignList != null && mSignList.size() >= 9) {
                    ToastUtils.showNormal(getString(R.string.signatureAddCountLimit));
                    return;
                }
                if (mAddSignWindow == null) {
                    // Built once with album and camera entries; later taps reshow the same window
                    // centered on the main layout.
                    mAddSignWindow = MidItemPopuWindow.showAtLocation(this, getString(R.string.signature), new String[]{getString(R.string.scanWritePicAblum), getString(R.string.scanWritePicCamera)}, mViewMain, new MidItemPopuWindow.OperateBack() {
                        @Override
                        public void itemClick(MidItemPopuWindow pw, String title) {
                            pw.dismiss();
                            if (getString(R.string.handWrite).equals(title)) {
                                //手写：不做处理
                            } else if (getString(R.string.scanWritePicCamera).equals(title)) {
                                // Set before launching so that onResume places the new signature
                                // when this activity returns.
                                toAddSign = true;
                                //相机
                                CameraActivity.startCameraActivityForSign(SignatureActivity.this);
                            } else if (getString(R.string.scanWritePicAblum).equals(title)) {
                                mRxPickerDisposable = RxPicker.of().camera(false).single(true).start(SignatureActivity.this).subscribe(new Consumer<List<ImageItem>>() {
                                    @Override
                                    public void accept(List<ImageItem> strings) throws Exception {
                                        // The picker runs in single mode, so any other count is
                                        // ignored.
                                        if (strings.size() != 1) {
                                            return;
                                        }
                                        String path = strings.get(0).getPath();
                                        // If the image's recorded rotation is not a multiple of
                                        // 360, for example 90, the image is decoded and rotated.
                                        // It is written to a timestamped temp JPG at quality 77,
                                        // and that file is used instead. Both bitmaps are released
                                        // after the write.
                                        int rotate = BitmapUtils.getSystemRotate(path);
                                        if (rotate % 360 != 0) {//修正角度
                                            String filePath = FileUtils.Path_Temp + System.currentTimeMillis() + "sign_from_ablum.jpg";
                                            Bitmap originBitmap = BitmapFactory.decodeFile(path);

                                            Bitmap b = BitmapRotateUtils.adjustBitmapRotation(originBitmap, rotate);
                                            FileUtils.saveImgBitmapToPath(b, filePath, 77);
                                            BitmapUtils.destroyBitmap(originBitmap);
                                            BitmapUtils.destroyBitmap(b);
                                            path = filePath;
                                        }
                                        // The decoded bitmap is handed to SignaturePicActivity.
                                        // toAddSign is set afterwards, still before this activity
                                        // resumes.
                                        SignaturePicActivity.launch(SignatureActivity.this, BitmapFactory.decodeFile(path));
                                        toAddSign = true;
                                    }
                                });
                            }
                        }

                        @Override
                        public void dismiss(MidItemPopuWindow pw) {

                        }
                    });
                } else {
                    mAddSignWindow.showAtLocation(mViewMain, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.iv_signatureact_xi://点击连续性签名的变细按钮
                // Steps down by one and clamps at 0; for example, progress 0 gives -1, which
                // becomes 0.
                int xi = mSbBar.getProgress() - 1;
                if (xi < 0) {
                    xi = 0;
                }
                mSbBar.setProgress(xi);
                // Called directly because setProgress reports fromUser as false, and the listener
                // ignores that.
                stickerChange(mSbBar.getProgress());
                break;
            case R.id.iv_signatureact_cu://点击连续性签名的变粗按钮
                // Steps up by one and clamps at the bar's maximum of 10; for example, progress 10
                // gives 11, which becomes 10.
                int cu = mSbBar.getProgress() + 1;
                if (cu > 10) {
                    cu = 10;
                }
                mSbBar.setProgress(cu);
                stickerChange(mSbBar.getProgress());
                break;
            case R.id.btn_undo:
                onUndoClick();
                break;
        }
    }

    //保存结果
    private void saveResult() {
        // With no stickers there is nothing to write, so the page record is left unchanged.
        if (!mIMGView.hasSticker()) {
            finish();
            return;
        }
        showDialogWithState(1000, getString(R.string.loading), null);
        // Bitmap export, file writes and the database update run off the UI thread; the loading
        // dialog stays up until they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取png格式的保存
                String maskImgPath;
                // The false variant is saved as the PNG mask. An existing mask path is
                // overwritten; otherwise a new timestamped file is created and its path is stored
                // on the entity.
                Bitmap b = mIMGView.saveBitmap(false);
                maskImgPath = mImgDaoEntity.getSignMaskImgPath();
                if (TextUtils.isEmpty(maskImgPath)) {
                    maskImgPath = FileUtils.saveSignBitmapToName(b, System.currentTimeMillis() + "_sign", 77);
                } else {
                    FileUtils.savePngBitmapToPath(maskImgPath, b, 77);
                }
                mImgDaoEntity.setSignMaskImgPath(maskImgPath);
                BitmapUtils.destroyBitmap(b);

                //获取jpg格式的保存
                String signImgPath;
                // The true variant is compressed to JPG. A page without a sign image path gets one
                // built from its creation date, so repeated saves reuse the same file.
                b = mIMGView.saveBitmap(true);
                signImgPath = mImgDaoEntity.getSignImgPath();
                if (TextUtils.isEmpty(signImgPath)) {
                    signImgPath = FileUtils.Path + mImgDaoEntity.getCreateDate() + "_sign.jpg";
                }

                CompressorUtils.compressor_bitmap2destFile_jpg(SignatureActivity.this, b, signImgPath);
                mImgDaoEntity.setSignImgPath(signImgPath);
                BitmapUtils.destroyBitmap(b);

                mImgDaoEntity.setUpdateDate(System.currentTimeMillis());
                // The row is updated only after both paths and the update time are set, so
                // receivers of the EventBus post see the new files.
                DaoDataOperateHelper.getInstance().updateImg(mImgDaoEntity);
                hideDialogWithState();
                //传递更新事件
                EventBus.getDefault().post(mImgDaoEntity);
                SignatureActivity.this.finish();
            }
        }).start();
    }

    //选中手写、图片等状态，点击相同的再次点击将返回到初始状态
    private void tranLayout(int type, View targetView) {
        // Every panel other than handwriting puts the canvas in NONE mode. Handwriting toggles
        // DOODLE on and off, in step with its panel opening and closing.
        switch (type) {
            case TYPE_FROMIMG:
            case TYPE_TEXT:
            case TYPE_NONE:
                mIMGView.setMode(IMGMode.NONE);
                break;
            case TYPE_HANDWRITE:
                if (mIMGView.getMode() != IMGMode.DOODLE)
                    mIMGView.setMode(IMGMode.DOODLE);
                else
                    mIMGView.setMode(IMGMode.NONE);
                break;
        }
        // Tapping the open panel's button closes it: with FROMIMG open, tapping FROMIMG hides
        // mLayoutImg and sets TYPE_NONE. Otherwise the open panel hides and the target panel
        // slides in.
        boolean isSame = type == mCurrentType;
        if (!isSame) {//与当前的type不同，隐藏其他，显示当前的
            hideLayout(mCurrentView);
            showLayout(targetView);
            mCurrentType = type;
        } else {//type和当前的type相同，没有目标了
            hideLayout(mCurrentView);
            mCurrentType = TYPE_NONE;
        }
    }

    //将当前view隐藏
    private void hideLayout(View view) {
        if (view == null) {
            return;
        }
        // The button highlight is reset only for the two panels that have toggle buttons.
        if (view == mLayoutImg) {
            mBtnBottomFromImg.setAnotherState(false);
        } else if (view == mLayoutHandWrite) {
            mBtnBottomHandWrite.setAnotherState(false);
        }
        // Cleared before the animation starts, so a new panel can be recorded while this one is
        // still fading.
        mCurrentView = null;
        // Slides and fades out; GONE is set only when the fade ends, so the animation stays
        // visible.
        ViewAnimationUtils.translationY(view, 150, 0, 50);
        ViewAnimationUtils.alpha(view, 150, 1f, 0f, new ViewAnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
    }

    //显示
    private void showLayout(View view) {
        if (view == null) {
            return;
        }
        // Highlights the matching bottom button; other targets change no button state.
        if (view == mLayoutImg) {
            mBtnBottomFromImg.setAnotherState(true);
        } else if (view == mLayoutHandWrite) {
            mBtnBottomHandWrite.setAnotherState(true);
        }
        mCurrentView = view;
        // Made VISIBLE when the animation starts, because a GONE view would not show the slide and
        // fade.
        ViewAnimationUtils.translationY(view, 150, 50, 0);
        ViewAnimationUtils.alpha(view, 150, 0f, 1f, new ViewAnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * 添加贴纸
     */
    private void addImgSticker(int progress, LocalSignEntity lse) {
        // The entity is passed along with the file for the chosen step.
        String url = lse.getSignUrl(progress);
        mIMGView.addStickerImage(url, lse);
    }

    @Override
    public void onText(IMGText text) {
        // A null result from the popup adds nothing.
        if (text != null) {
            mIMGView.addStickerText(text);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (mIMGView == null || mColorGroup == null) {
            return;
        }
        // A checked color of 0 switches the canvas to mosaic; any other color switches to doodle
        // with that pen color.
        if (mColorGroup.getCheckColor() == 0) {
            mIMGView.setMode(IMGMode.MOSAIC);
        } else {
            mIMGView.setMode(IMGMode.DOODLE);
            mIMGView.setPenColor(mColorGroup.getCheckColor());
        }
    }

    /**
     * Undo the operation performed by the user.
     */
    public void onUndoClick() {
        if (mIMGView == null || mColorGroup == null) {
            return;
        }
        IMGMode mode = mIMGView.getMode();
        // Undo falls back to the other layer when the current one is empty: in DOODLE an empty
        // doodle stack undoes mosaic, and the reverse holds in MOSAIC. In other modes nothing is
        // undone.
        if (mode == IMGMode.DOODLE) {
            if (mIMGView.isDoodleEmpty())
                mIMGView.undoMosaic();
            else
                mIMGView.undoDoodle();
        } else if (mode == IMGMode.MOSAIC) {
            if (mIMGView.isMosaicEmpty())
                mIMGView.undoDoodle();
            else
                mIMGView.undoMosaic();
        }
    }


    /**
     * Image sticker being edited; set in onShowing, cleared in onDismiss, and read by
     * stickerChange.
     */
    private IMGStickerImageView mIMGStickerImageView;

    @Override
    public <V extends View & IMGSticker> void onDismiss(V stickerView) {
        // Clearing both fields makes stickerChange ignore later SeekBar changes; hiding the bar is
        // posted to the UI thread.
        mIMGStickerImageView = null;
        mLocalSignEntity = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutSeekBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public <V extends View & IMGSticker> void onShowing(V stickerView) {
        // Only image stickers update the fields; for other stickers they keep their values, so the
        // bar shows only if both are already set.
        if (stickerView instanceof IMGStickerImageView) {
            mIMGStickerImageView = (IMGStickerImageView) stickerView;
            mLocalSignEntity = (LocalSignEntity) stickerView.getTag();
        }
        if (mIMGStickerImageView != null && mLocalSignEntity != null) {
            // The bar shows the step last stored on this signature.
            mSbBar.setProgress(mLocalSignEntity.getSelectProgress());
            mLayoutSeekBar.setVisibility(View.VISIBLE);
        } else {
            mLayoutSeekBar.setVisibility(View.GONE);
        }
    }

    @Override
    public <V extends View & IMGSticker> boolean onRemove(V stickerView) {
        // Hides the thickness bar on the UI thread, then returns false.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutSeekBar.setVisibility(View.GONE);
            }
        });
        return false;
    }
}
