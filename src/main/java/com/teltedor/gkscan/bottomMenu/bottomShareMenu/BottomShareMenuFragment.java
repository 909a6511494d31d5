/*
 * Shows a bottom-anchored dialog that shares either scanned images or a block of text to chat
 * apps, email or the system share sheet, as images, a PDF or text. The static entry point checks
 * storage permission and passes the title, entities and text as fragment arguments. onViewCreated
 * reads them and picks the default file type. onResume then copies the images to temp files on a
 * background thread, filling the path list and path-to-entity map that selection, sharing and OCR
 * read. Sharing images as text needs each selected image recognized first, through a batch OCR
 * gated by login, VIP status and remaining uses.
 */
package com.teltedor.gkscan.bottomMenu.bottomShareMenu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.adtoutiaolibrary.ReturnInterfaceAdHelper;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.app.PermissionCompat;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.MultImgOcrHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.ui.activity.PdfPreviewActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.VipLimitDialog;
import com.teltedor.gkscan.utils.AppAvilibleUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LoginDialogUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.TaskVipShowControlUtil;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.XRadioGroup;
import com.teltedor.gkscan.view.loadPopupWindow.LoadPopupListener;
import com.teltedor.gkscan.view.loadPopupWindow.LoadPopupWindow;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, popup-cancel listener and file-type option listener, so all view
 * callbacks land in this one instance.
 */
public class BottomShareMenuFragment extends DialogFragment implements View.OnClickListener, LoadPopupListener, ShareRadioItemView.ShareRadioItemListener {

    private TextView mTvTitle;
    private TextView mTvContent;
    private Window window;

    /**
     * Argument keys written by show and read back in onViewCreated; the list is stored with
     * putSerializable.
     */
    public static final String DATA_LIST = "BottomShareMenuFragment_list";
    public static final String DATA_TEXT = "BottomShareMenuFragment_text";
    public static final String DATA_TITLE = "BottomShareMenuFragment_title";

    /**
     * Entities from the arguments; may be null when the caller passed none.
     */
    private ArrayList<ImgDaoEntity> mList;
    /**
     * Paths of the temp copies made by makeData, in the same order as mList; the adapter shows
     * these, and its selection is drawn from them.
     */
    private ArrayList<String> mImgList = new ArrayList<>();
    /**
     * Maps each temp copy path back to its entity so selections can be turned into entities for
     * OCR and text sharing; a path missing from it yields null.
     */
    private Map<String, ImgDaoEntity> mDataMap = new HashMap<>();
    private RecyclerView mRvImgs;

    private BottomShareMenuImgAdapter mAdapter;
    private TextView mTvCancle;
    private LinearLayout mLlQq;
    private LinearLayout mLlWx;
    private LinearLayout mLlDd;
    private LinearLayout mLlEmail;
    private LinearLayout mLlMore;
    private XRadioGroup mXRGFileType;
    private ShareRadioItemView mSrivImg;
    private ShareRadioItemView mSrivPdf;
    private ShareRadioItemView mSrivTxt;
    private View frView;
    private MaterialDialog mProgressMaterialDialog;
    private LoadPopupWindow mLoadPopupWindow;
    private MultImgOcrHelper mMultImgOcrHelper;
    private VipLimitDialog mVipOcrMultLimitDialog;
    /**
     * Non-empty means text mode: the menu shares this text and ignores images.
     */
    private String mStrContent;
    /**
     * Name used for the PDF preview and share; starts as the title argument and is replaced by the
     * rename dialog.
     */
    private String mStrTitle;

    /**
     * Called by a file-type option when its operate text is tapped. "txt" runs OCR on the
     * unrecognized selected images. "pdf" previews a PDF of the selection when
     * TaskVipShowControlUtil.isShowVip() is true; otherwise it opens the VIP screen and resets the
     * app-wide task counter. Other values do nothing.
     */
    @Override
    public void operateClick(String operateType) {
        if ("txt".equals(operateType)) {
            scanAllOCREntityFromNet();
        } else if ("pdf".equals(operateType)) {
            if (TaskVipShowControlUtil.isShowVip()) {
                previewPdf();
            } else {
                GetOrRenewVipActivity.launch(GKAppLication.mCurrentActivity, 7);
                GKAppLication.taskCount = 0;
            }

        }
    }

    /**
     * Told once per dismissal, from onDismiss.
     */
    private BottomShareMenuListener bottomShareMenuListener;

    public interface BottomShareMenuListener {
        void bottomShareMenuDismiss(BottomShareMenuFragment frg);
    }

    /**
     * Entry point for callers. An empty or null title is replaced by the current epoch
     * milliseconds as a string. With storage permission the menu is shown at once and lis is told
     * synchronously; otherwise lis is told only after the user grants it, and on refusal a toast
     * appears and no menu is created.
     */
    public static void showMenu(final BaseActivity activity, String title, final ArrayList<ImgDaoEntity> list, final String text, final BottomShareMenuCreateListener lis) {
        if (TextUtils.isEmpty(title)) {
            title = System.currentTimeMillis() + "";
        }
        // Copied to a final local so the permission callback can capture it.
        final String finalTitle = title;
        if (PermissionCompat.INSTANCE.checkStorePermission(activity)) {
            BottomShareMenuFragment frg = show(activity, finalTitle, list, text);
            if (lis != null) {
                lis.bottomShareMenuCreated(frg);
            }

        } else {
            PermissionCompat.INSTANCE.requestStorePermission(activity, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        BottomShareMenuFragment frg = show(activity, finalTitle, list, text);
                        if (lis != null) {
                            lis.bottomShareMenuCreated(frg);
                        }
                    } else {
                        ToastUtils.showNormal(activity.getString(R.string.permissionMiss));
                    }
                }
            });

        }
    }

    /**
     * Hands callers the created instance so they can, for example, set a BottomShareMenuListener
     * on it.
     */
    public static interface BottomShareMenuCreateListener {
        void bottomShareMenuCreated(BottomShareMenuFragment frg);
    }


    /**
     * Arguments go in a Bundle rather than fields so they are available again if the fragment is
     * recreated; the dialog is shown under the tag "DF".
     */
    private static BottomShareMenuFragment show(BaseActivity activity, String title, ArrayList<ImgDaoEntity> list, String text) {
        BottomShareMenuFragment frg = new BottomShareMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATA_LIST, list);
        args.putString(DATA_TEXT, text);
        args.putString(DATA_TITLE, title);
        frg.setArguments(args);
        frg.show(activity.getSupportFragmentManager(), "DF");
        return frg;

    }

    public void setBottomShareMenuListener(BottomShareMenuListener bottomShareMenuListener) {
        this.bottomShareMenuListener = bottomShareMenuListener;
    }

    /**
     * Runs on a background thread behind a cancelable progress dialog, then updates views on the
     * main thread in finish. Each entity's usable image is copied into the temp folder as
     * name.jpg, or epoch-millis.jpg when the name is empty. If two entities share a name they copy
     * to the same path: the later one replaces the earlier in mDataMap, while the path appears
     * twice in mImgList.
     */
    private void makeData() {
        startRxThread(true, true, "正在处理数据...", new BaseActivity.RxBack() {
            @Override
            public void run() {
                // Text mode copies nothing, so mImgList stays empty and onResume repeats this pass
                // on every resume.
                if (!TextUtils.isEmpty(mStrContent)) return;
                // Cleared so a repeated run does not append duplicates.
                mImgList.clear();
                if (mList != null && mList.size() > 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        // The folder is created on first use; mkdirs also creates missing parents.
                        File f = new File(FileUtils.getMinuteTempFile());
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        String fileName = System.currentTimeMillis() + ".jpg";
                        if (!TextUtils.isEmpty(mList.get(i).getName())) {
                            fileName = mList.get(i).getName() + ".jpg";
                        }
                        String tempPath = FileUtils.copyFile(mList.get(i).getUsefulImg(), f.getAbsolutePath() + "/" + fileName);
                        mImgList.add(tempPath);
                        mDataMap.put(tempPath, mList.get(i));
                        try {
                            // Pausing a millisecond keeps consecutive time-based fallback names
                            // from colliding.
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void finish() {
                if (!TextUtils.isEmpty(mStrContent)) {//文字数据：显示文字并选中txt选项
                    mTvContent.setText(mStrContent);
                    mSrivTxt.setBoolChecked(true);
                } else {//图片数据：显示图片列表
                    mAdapter.setList(mImgList);
                }
                // Refreshes the txt option's labels now that the list or text is in place.
                checkOcrd();
            }
        });
    }

    /**
     * Returns true when any selected image has not been recognized yet, and sets the txt option's
     * labels to match. Selected paths with no entry in mDataMap are skipped. In text mode it
     * returns true without looking at the selection and only clears the txt option's operate text.
     */
    private boolean checkOcrd() {
        if (!TextUtils.isEmpty(mStrContent)) {
            mSrivTxt.setStrOperateText("");
            return true;
        }
        // Stops at the first unrecognized selected image; e.g. with three selected and the second
        // unrecognized, it returns true after two lookups.
        boolean hasUnorcd = false;
        List<String> listSelected = mAdapter.getSelectList();
        for (String path : listSelected) {
            ImgDaoEntity entity = mDataMap.get(path);
            if (entity != null && !entity.hasOcred()) {
                hasUnorcd = true;
                break;
            }
        }

        if (hasUnorcd) {
            mSrivTxt.setStrOperateText("去全部识别");
            mSrivTxt.setStrTips("需要提前识别");
        } else {
            mSrivTxt.setStrOperateText("");
            mSrivTxt.setStrTips("已全部识别");
        }
        return hasUnorcd;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be removed before the dialog's content is set, so this runs
        // before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept in frView because the OCR progress popup is anchored to it.
        frView = inflater.inflate(R.layout.dialog_fr_bottom_share, null);
        mTvTitle = (TextView) frView.findViewById(R.id.tv_bottomshare_title);
        mTvTitle.setOnClickListener(this);
        mTvCancle = (TextView) frView.findViewById(R.id.tv_bottomshare_cancle);
        mTvCancle.setOnClickListener(this);
        mTvContent = (TextView) frView.findViewById(R.id.tv_bottomshare_textcontent);
        mRvImgs = (RecyclerView) frView.findViewById(R.id.rv_bottomshare_imglist);
        // The adapter is created here, so mAdapter exists before onViewCreated, onResume and any
        // click use it.
        initView(mRvImgs);
        mLlQq = (LinearLayout) frView.findViewById(R.id.ll_bottomshare_qq);
        mLlQq.setOnClickListener(this);
        mLlWx = (LinearLayout) frView.findViewById(R.id.ll_bottomshare_wx);
        mLlWx.setOnClickListener(this);
        mLlDd = (LinearLayout) frView.findViewById(R.id.ll_bottomshare_dingding);
        mLlDd.setOnClickListener(this);
        mLlEmail = (LinearLayout) frView.findViewById(R.id.ll_bottomshare_email);
        mLlEmail.setOnClickListener(this);
        mLlMore = (LinearLayout) frView.findViewById(R.id.ll_bottomshare_more);
        mLlMore.setOnClickListener(this);
        mXRGFileType = (XRadioGroup) frView.findViewById(R.id.xrg_bottomshare_fileType);
        mSrivImg = (ShareRadioItemView) frView.findViewById(R.id.sriv_bottomshare_img);
        mSrivImg.setShareRadioItemListener(this);
        mSrivPdf = (ShareRadioItemView) frView.findViewById(R.id.sriv_bottomshare_pdf);
        mSrivPdf.setShareRadioItemListener(this);
        mSrivTxt = (ShareRadioItemView) frView.findViewById(R.id.sriv_bottomshare_txt);
        mSrivTxt.setShareRadioItemListener(this);
        return frView;
    }

    /**
     * Lays the images out as a horizontal strip and reacts to selection changes. Nine or fewer
     * selected images keep the image option usable; ten or more disable it and switch to PDF, e.g.
     * selecting a tenth image moves the check from img to pdf. Either way the txt labels are
     * refreshed.
     */
    private void initView(final RecyclerView mRvImgs) {
        mRvImgs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new BottomShareMenuImgAdapter();
        mAdapter.setBottomShareMenuImgAdapterListener(new BottomShareMenuImgAdapter.BottomShareMenuImgAdapterListener() {
            @Override
            public void bottomShareMenuImgSelectBack(int selectCount) {
                if (selectCount <= 9) {
                    mSrivImg.setAvaiable(true);
                    mSrivImg.setBoolShowLine(true);
                } else {
                    mSrivImg.setAvaiable(false);
                    mSrivPdf.setBoolChecked(true);
                }
                checkOcrd();
            }
        });
        mRvImgs.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is built on resume, after onViewCreated has read the arguments into mList and
        // mStrContent; in image mode the first pass fills mImgList, so later resumes skip it.
        if (mImgList.size() <= 0) {
            makeData();
        }
    }

    /**
     * Window attributes are set here, once the dialog window exists, to anchor it to the bottom
     * with full screen width, a transparent background and the bottomDialog animation.
     */
    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.bottomDialog);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
    }

    /**
     * Reads the arguments and picks the default file type. With no list, or more than nine images,
     * the image option is disabled and PDF is checked; e.g. 12 images start on PDF, 3 start on
     * images.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        mList = (ArrayList<ImgDaoEntity>) bundle.getSerializable(DATA_LIST);
        mStrContent = bundle.getString(DATA_TEXT);
        mStrTitle = bundle.getString(DATA_TITLE);
        if (!TextUtils.isEmpty(mStrContent)) {//如果是文字数据显示文字view不显示图片，同时隐藏图片和pdf share选项
            mRvImgs.setVisibility(View.GONE);
            mSrivImg.setVisibility(View.GONE);
            mSrivPdf.setVisibility(View.GONE);
        } else {
            if (mList != null && mList.size() <= 9) {
                mSrivImg.setAvaiable(true);
                mSrivImg.setBoolChecked(true);
            } else {
                mSrivImg.setAvaiable(false);
                mSrivPdf.setBoolChecked(true);
            }
        }
        mTvTitle.setText(mStrTitle);
    }

    /**
     * Share targets that depend on an installed app are checked first and show a toast if the app
     * is missing; email and more go straight to shareFileType. The null check on the selection
     * runs before the switch, so it also blocks the title and cancel clicks.
     */
    @Override
    public void onClick(View v) {
        final List<String> selectList = mAdapter.getSelectList();
        if (selectList == null || selectList.size() < 0) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_bottomshare_qq:
                if (AppAvilibleUtils.isQQClientAvailable(getContext())) {
                    shareFileType(selectList, SHARE_MEDIA.QQ);
                } else {
                    ToastUtils.showNormal("未安装QQ");
                }
                break;

            case R.id.ll_bottomshare_wx:
                if (AppAvilibleUtils.isWeixinAvilible(getContext())) {
                    shareFileType(selectList, SHARE_MEDIA.WEIXIN);
                } else {
                    ToastUtils.showNormal("未安装微信");
                }
                break;

            case R.id.ll_bottomshare_dingding:
                if (AppAvilibleUtils.isDingAvilible(getContext())) {
                    shareFileType(selectList, SHARE_MEDIA.DINGTALK);
                } else {
                    ToastUtils.showNormal("未安装钉钉");
                }
                break;

            case R.id.ll_bottomshare_email:
                shareFileType(selectList, SHARE_MEDIA.EMAIL);
                break;
            case R.id.ll_bottomshare_more:
                shareFileType(selectList, SHARE_MEDIA.MORE);
                break;

            case R.id.tv_bottomshare_title:
                // The rename dialog is prefilled with the shown title and its input callback does
                // nothing. The new name is read from the edit text only when the positive button
                // is pressed, so cancel keeps the old title.
                final String oldTitle = mTvTitle.getText().toString();
                MaterialDialogUtils.showInputDialog(getActivity(), "重命名", "对外分享的pdf或txt文件名字")
                        .input(oldTitle, oldTitle, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mStrTitle = dialog.getInputEditText().getText().toString();
                        mTvTitle.setText(mStrTitle);
                    }
                }).show();
                break;
            case R.id.tv_bottomshare_cancle:
                dismiss();
                break;
        }
    }

    /**
     * Builds a PDF from the selected image paths under mStrTitle and opens the preview screen with
     * it.
     */
    private void previewPdf() {

        PdfPreviewActivity.launch(getActivity(), mStrTitle, PdfSharer.makePDf(mStrTitle, mAdapter.getSelectList()));

    }

    /**
     * Releases everything this fragment creates lazily and nulls the fields, so a later startOcr
     * or startRxThread builds fresh instances; a running OCR is cancelled. The dismiss listener is
     * told after the VIP dialog is released and before the progress dialog, popup and OCR helper
     * are.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mVipOcrMultLimitDialog != null) {
            mVipOcrMultLimitDialog.dismiss();
            mVipOcrMultLimitDialog.onDestroy();
            mVipOcrMultLimitDialog = null;
        }
        if (bottomShareMenuListener != null) {
            bottomShareMenuListener.bottomShareMenuDismiss(BottomShareMenuFragment.this);
        }
        if (mProgressMaterialDialog != null) {
            mProgressMaterialDialog.dismiss();
            mProgressMaterialDialog.cancel();
            mProgressMaterialDialog = null;
        }
        if (mLoadPopupWindow != null) {
            mLoadPopupWindow.dismiss();
            mLoadPopupWindow.destory();
            mLoadPopupWindow = null;
        }
        if (mMultImgOcrHelper != null) {
            mMultImgOcrHelper.cancleOcr();
            mMultImgOcrHelper = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * The branch follows the tag of the checked file-type option: "img", "pdf" or "txt". An empty
     * selection only shows a toast, unless a text is shared.
     */
    public void shareFileType(List<String> selectList, SHARE_MEDIA share_media) {
        if ((selectList == null || selectList.size() <= 0) && TextUtils.isEmpty(mStrContent)) {
            ToastUtils.showNormal("没有选中项");
            return;
        }
        // Image and PDF sharing dismiss the menu after handing off; jumpThisTime is called on each
        // share path except text-mode text.
        if ("img".equals(mXRGFileType.getCheckedRadioButtonTag())) {
            ImgSharer.shareImg(getActivity(), selectList, share_media);
            ReturnInterfaceAdHelper.getInstance().jumpThisTime();
            dismiss();
        } else if ("pdf".equals(mXRGFileType.getCheckedRadioButtonTag())) {
            TaskVipShowControlUtil.isShowvip();
            PdfSharer.sharePdf(getActivity(), mStrTitle, selectList, share_media);
            ReturnInterfaceAdHelper.getInstance().jumpThisTime();
            dismiss();

        } else if ("txt".equals(mXRGFileType.getCheckedRadioButtonTag())) {
            if (!TextUtils.isEmpty(mStrContent)) {//如果是文字数据直接进入分享txt分支
                shareTxt(share_media);
                // Text mode returns without dismissing, so the menu stays open after sharing text.
                return;
            }
            // checkOcrd also refreshes the txt labels; with unrecognized images the user is
            // offered OCR instead of a share.
            if (checkOcrd()) {
                MaterialDialogUtils.showBasicDialog(getContext(), "提示", "含有未识别的内容，请先去识别")
                        .positiveText("去识别").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        scanAllOCREntityFromNet();
                    }
                }).show();
            } else {
                shareTxt(share_media);
                dismiss();
            }
        }
    }

    /**
     * Text mode shares the raw text. Otherwise each selected path is turned back into its entity
     * through mDataMap, keeping selection order, and the entity list is handed to TxtSharer.
     */
    private void shareTxt(SHARE_MEDIA share_media) {
        if (!TextUtils.isEmpty(mStrContent)) {//如果是文字数据直接进入分享txt分支
            TxtSharer.shareTxt(getActivity(), mStrContent, share_media);
            return;
        }
        List<String> selectList = mAdapter.getSelectList();
        ArrayList<ImgDaoEntity> listTmp = new ArrayList<>();
        for (String path : selectList) {
            listTmp.add(mDataMap.get(path));
        }
        ReturnInterfaceAdHelper.getInstance().jumpThisTime();
        TxtSharer.shareTxt(getActivity(), listTmp, share_media);
    }

    /**
     * Runs rxBack.run on a new thread and rxBack.finish on the main thread. The progress dialog is
     * built once and reused, with only its title changed on later calls. It is closed after
     * finish, or on error; an exception thrown in run reaches the error consumer and finish is not
     * called. The isFinishing check keeps dismiss from running on a finishing activity.
     */
    public void startRxThread(boolean showProgressDialog, boolean cancleAble, String strProgressDialog, final BaseActivity.RxBack rxBack) {
        if (showProgressDialog) {
            if (mProgressMaterialDialog == null) {
                mProgressMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(getActivity(), strProgressDialog, true).cancelable(cancleAble).build();
            } else {
                mProgressMaterialDialog.setTitle(strProgressDialog);
            }
            mProgressMaterialDialog.show();
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (rxBack != null) {
                    rxBack.run();
                }
                // The single emitted value only signals that run has returned; its content is
                // unused.
                emitter.onNext(1);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (rxBack != null) {
                    rxBack.finish();
                }
                if (mProgressMaterialDialog != null && mProgressMaterialDialog.isShowing() && !getActivity().isFinishing()) {
                    mProgressMaterialDialog.dismiss();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressMaterialDialog != null && mProgressMaterialDialog.isShowing()) {
                    mProgressMaterialDialog.dismiss();
                }
            }
        });
    }


    /**
     * Collects the selected entities that are not recognized yet and hands them to startOcr; e.g.
     * three selected with one already recognized passes two.
     */
    public void scanAllOCREntityFromNet() {
        List<String> selectList = mAdapter.getSelectList();
        List<ImgDaoEntity> listAllSelected = new ArrayList<>();
        for (String str : selectList) {
            listAllSelected.add(mDataMap.get(str));
        }
        ArrayList<ImgDaoEntity> listNeedOcrd = new ArrayList<>();
        for (int i = 0; i < listAllSelected.size(); i++) {
            if (!listAllSelected.get(i).hasOcred()) {
                listNeedOcrd.add(listAllSelected.get(i));
            }
        }
        startOcr(listNeedOcrd);
    }

    /**
     * 开始识别入口
     * 识别多张需要已登录且为VIP用户
     */
    private void startOcr(List<ImgDaoEntity> list) {
        // A canOcr result of -1 sends the user to login before any other check.
        if (UserInfoController.getInstance().canOcr() == -1) {
            LoginDialogUtils.toLogin(getActivity());
            return;
        }
        if (list.size() > 1) {//识别多张图
            boolean isLogin = UserInfoController.getInstance().isLogin();
            // VIP here means logged in with ordinary() equal to 1007; a single image skips this
            // gate.
            boolean isVip = UserInfoController.getInstance().isLogin() && UserInfoController.getInstance().ordinary() == 1007;
            if (!isLogin || !isVip) {
                if (mVipOcrMultLimitDialog == null) {
                    mVipOcrMultLimitDialog = new VipLimitDialog(getActivity(), getString(R.string.vip_limit_ocrmore_title1), getString(R.string.vip_limit_ocrmore_title2));
                }
                mVipOcrMultLimitDialog.show();
                return;
            }
        }
        // The remaining count must cover the whole batch, e.g. two images with one use left shows
        // a toast and starts nothing.
        if (UserInfoController.getInstance().getOCRTimes() < list.size()) {
            ToastUtils.showNormal("当前识别剩余次数不足");
            return;
        }

        // The progress popup and OCR helper are created on first use and reused until onDismiss
        // clears them.
        if (mLoadPopupWindow == null) {
            mLoadPopupWindow = LoadPopupWindow.create(getActivity(), frView);
            mLoadPopupWindow.setLoadPopupListener(this);
        }
        if (mMultImgOcrHelper == null) {
            mMultImgOcrHelper = new MultImgOcrHelper();
            mMultImgOcrHelper.setMultOcrProgressBack(new MultImgOcfProgressBack());
        }
        // setList comes before startOcr because the progress callbacks read the list back for the
        // count.
        mMultImgOcrHelper.setList(list);
        mMultImgOcrHelper.startOcr();
    }

    /**
     * Cancelling the progress popup stops the running OCR batch.
     */
    @Override
    public void onLoadPopupCancle() {
        mMultImgOcrHelper.cancleOcr();
    }

    @Override
    public void onAdClose() {

    }

    /**
     * Drives the progress popup from the OCR helper's callbacks, using the mLoadPopupWindow and
     * mMultImgOcrHelper set up in startOcr.
     */
    private class MultImgOcfProgressBack implements MultImgOcrHelper.MultOcrProgressBack {
        @Override
        public void multOcrStart() {
            mLoadPopupWindow.show();
            mLoadPopupWindow.setProgressTitle("开始识别，共 " + mMultImgOcrHelper.getList().size() + " 张");
            mLoadPopupWindow.showAd();

        }

        @Override
        public void multOcrFinish(int successCount, int failedCount) {
            mLoadPopupWindow.setProgressTitle("识别完成");
            mLoadPopupWindow.dismiss();
            ToastUtils.showNormal("识别完成，" + successCount + "张识别成功，" + failedCount + "张识别失败");
            checkOcrd();
        }

        @Override
        public void multOcrIndexStart(int currentIndex, int totalCount, int successCount, int failedCount) {
            // currentIndex is zero-based, so index 0 is shown as image 1; the total comes from the
            // helper's list rather than totalCount.
            mLoadPopupWindow.setProgressTitle("第 " + (currentIndex + 1) + " 张，共 " + mMultImgOcrHelper.getList().size() + " 张");
        }

        @Override
        public void multOcrIndexFinish(int currentIndex, int totalCount, int successCount, int failedCount, boolean isSuccess) {

        }
    }
}
