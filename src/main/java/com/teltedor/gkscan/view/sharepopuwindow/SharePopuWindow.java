/*
 * Shows a full-screen popup listing the apps that can receive one or more files, then launches the
 * chosen app directly. setType maps the share type to a MIME type and queries matching activities
 * on a background thread. On the main thread it then fills a top row of recently used targets and
 * a main grid, and shows the popup. setEmailType instead queries mail handlers on the calling
 * thread and hides the top row. A tap on any target reaches shareItem, which moves that target to
 * the front of the recent list, saves the list per share type, builds the send intent and
 * dismisses the popup.
 */
package com.teltedor.gkscan.view.sharepopuwindow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.adtoutiaolibrary.ReturnInterfaceAdHelper;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.ui.adapter.ShareItemAdapter;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentGridLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * desc   : 系统分享弹出框,支持图片/PDF/字符串(需要以图片或PDF形式分享)/纯文本
 */

public class SharePopuWindow extends PopupWindow implements View.OnClickListener, ShareItemAdapter.ShareItemClickListener {
    // ==================================== statics properties
    public static final String TAG = "SharePopuWindow";
    /*图片单选*/
    public static final int TYPE_IMG_SINGLE = 1000;
    /*图片多选*/
    public static final int TYPE_IMG_MULT = 1001;
    /*文本*/
    public static final int TYPE_TEXT = 1002;
    /*PDF*/
    public static final int TYPE_PDF = 1003;
    /*字符串 需要以图片或PDF形式分享)*/
    public static final int TYPE_STRING = 1004;
    /*邮件分享*/
    public static final int TYPE_EMAIL = 1005;
    /*通用文件分享*/
    public static final int TYPE_FILE = 1006;
    /**
     * Preference keys under which each share type's recent targets are saved as a JSON array of
     * activity class names; getSpKey picks one.
     */
    public static final String SP_USUALLY_IMG_APP = "usually_img_app_name";
    public static final String SP_USUALLY_TXT_APP = "usually_txt_app_name";
    public static final String SP_USUALLY_PDF_APP = "usually_pdf_app_name";
    public static final String SP_USUALLY_FILE_APP = "usually_file_app_name";

    // ==================================== properties
    private List<ShareItemHolder> mUsuallyList;
    /**
     * A queried app is pinned ahead of the rest of the main grid only when its package and its
     * Chinese or English label both match one of these rules.
     */
    private List<SortRule> mSortRuleList;
    /**
     * Indexed by the saved recent order, so each found app keeps its saved position; a slot whose
     * class was not found stays null.
     */
    private ShareItemHolder[] mUsuallyArr;
    /**
     * Main grid contents, cleared and rebuilt by each query.
     */
    private List<ShareItemHolder> mAppList;
    private View mView;
    private View mMaks;
    private MaterialDialog mProgressMaterialDialog;

    private RecyclerView mRvContainer;
    private RecyclerView mRvTop;
    private TextView mTvShareTitle;
    private View mVLine;
    private TextView mTvTitle;

    Handler mHandler = new Handler();
    private int mIntType;
    private List<String> mPathArr;
    private String mStrType;
    private ShareItemAdapter mMainAdapter;
    private ShareItemAdapter mTopAdapter;
    private String mEmailDest;
    private String mEmailTitle;
    private String mEmailContent;
    private Activity mActivity;

    /**
     * With no activity given, the application's current activity is used; the inflater, the
     * package manager and startActivity all go through mActivity.
     */
    public SharePopuWindow(AppCompatActivity activity) {
        if (activity != null)
            this.mActivity = activity;
        else
            this.mActivity = GKAppLication.mCurrentActivity;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popu_share, null, false);
        setContentView(view);

        // The popup fills the whole window, and the mask view inside it takes outside taps.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置点击外部消失
        setFocusable(true);
        // 设置动画
        setAnimationStyle(R.style.anim_popu_copyormove);
        // Lets the window extend beyond the screen bounds instead of being fitted inside them.
        setClippingEnabled(false);
        mUsuallyList = new ArrayList<>();
        mAppList = new ArrayList<>();
        mSortRuleList = new ArrayList<>();
        mSortRuleList.add(new SortRule("com.android.email", "电子邮件", "Email"));
        mSortRuleList.add(new SortRule("com.facebook.katana", "Facebook", ""));
        mSortRuleList.add(new SortRule("com.tencent.tim", "发送给好友", ""));
        mSortRuleList.add(new SortRule("com.tencent.mobileqq", "发送给好友", ""));
        mSortRuleList.add(new SortRule("com.tencent.mm", "发送给朋友", "WeChat"));

        // A tap on the mask dismisses the popup through onClick.
        mMaks = view.findViewById(R.id.layout_sharepopu_mask);
        mMaks.setOnClickListener(this);
        mTvShareTitle = view.findViewById(R.id.iv_sharepopu_title);

        mRvTop = view.findViewById(R.id.rv_sharepopu_top);
        //        -----------Top----------------
        mRvTop.setLayoutManager(new WrapContentGridLayoutManager(mActivity, 3));
        mTopAdapter = new ShareItemAdapter(mActivity);
        mRvTop.setAdapter(mTopAdapter);
        mTopAdapter.setShareItemClickListener(this);

        mVLine = view.findViewById(R.id.v_share_line);

        mRvContainer = view.findViewById(R.id.rv_sharepopu_container);

//        -----------main----------------
        mRvContainer.setLayoutManager(new WrapContentGridLayoutManager(mActivity, 3));
        mMainAdapter = new ShareItemAdapter(mActivity);
        mMainAdapter.setShareItemClickListener(this);
        mRvContainer.setAdapter(mMainAdapter);

    }

    /**
     * 从Emil应用之外分享文件,(Emil分享文件需要使用 {@link #setEmailType(String, int, List, String, String, String)}
     *
     * @param view
     * @param title   标题
     * @param intType 分享类型
     * @param pathArr 初分享文件路径
     **/
    public void setType(View view, String title, int intType, List<String> pathArr) {

        // The view is kept so the subscriber can anchor the popup once the query is done.
        mView = view;
        mPathArr = pathArr;
        mIntType = intType;
        mStrType = getStrType(intType);
        // The progress dialog is built once and reused on later calls.
        if (mProgressMaterialDialog == null)
            mProgressMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(mActivity, "请稍等...", true).build();
        mProgressMaterialDialog.show();

        // Package queries and icon loading run on a new thread. initShareIntent fills mAppList and
        // mUsuallyList there, and the adapters receive the lists only after onNext hands control
        // back to the main thread.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                initShareIntent(mStrType);
                emitter.onNext(1);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The top row shows only when at least one saved recent target is still
                        // among the query results.
                        if (mUsuallyList != null && mUsuallyList.size() > 0) {
                            mRvTop.setVisibility(View.VISIBLE);
                            mVLine.setVisibility(View.VISIBLE);
                            mTopAdapter.setList(mUsuallyList);
                        } else {
                            mRvTop.setVisibility(View.GONE);
                            mVLine.setVisibility(View.GONE);
                        }
                        mMainAdapter.setList(mAppList);
                        mTvShareTitle.setText(title);
                        showAtLocation(mView);

                        if (mProgressMaterialDialog != null && mProgressMaterialDialog.isShowing())
                            mProgressMaterialDialog.dismiss();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the progress dialog closes but the popup is not shown.
                        LogUtils.e("ShareLog", "Exception --- " + throwable.getMessage());
                        if (mProgressMaterialDialog != null && mProgressMaterialDialog.isShowing())
                            mProgressMaterialDialog.dismiss();
                    }
                });

    }
    /**
     * Does its query on the calling thread and does not show the popup, so the caller must call
     * showAtLocation afterwards. The top row stays hidden, and the recent list is not reloaded for
     * email shares.
     */
    public void setEmailType(String title, int intType, List<String> pathArr, String emailTitle, String emailContent, String emailDest) {
        mPathArr = pathArr;
        mIntType = intType;
        mStrType = getStrType(intType);
        mEmailDest = emailDest;
        mEmailTitle = emailTitle;
        mEmailContent = emailContent;
        mRvTop.setVisibility(View.GONE);
        mVLine.setVisibility(View.GONE);
        initShareEmailIntent();
        mMainAdapter.setList(mAppList);
        mTvShareTitle.setText(title);
    }


    /**
     * Anchors the popup at the top center with no offset.
     */
    public void showAtLocation(View parent) {
        if (mActivity != null && !mActivity.isFinishing()) {
            showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Showing is skipped once the activity is finishing or onDestroy has cleared it.
        if (mActivity != null && !mActivity.isFinishing()) {
            super.showAtLocation(parent, gravity, x, y);
        }
    }

    @Override
    public void dismiss() {
        // Dismissing is skipped under the same condition; onDestroy calls super.dismiss directly
        // to get past this check.
        if (mActivity != null && !mActivity.isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * Called by either adapter when a target is tapped.
     */
    @Override
    public void shareItem(ShareItemHolder shareItem) {
        ReturnInterfaceAdHelper.getInstance().jumpThisTime();
        // 文件名中的冒号替换为下划线
        for (int i = 0; i < mPathArr.size(); i++) {
            String path = mPathArr.get(i);
            if (path.contains(":") && FileUtils.exists(path)) {
                File file = new File(path);
                String dest = file.getParentFile() + "/" + file.getName().replace(":", "_");
                file.renameTo(new File(dest));
                mPathArr.set(i, dest);
            }
        }
        try {
            // Email shares send every existing file at once with the stored recipient, subject and
            // body; missing files are left out. The recent list is not changed.
            if (mIntType == TYPE_EMAIL) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (String s : mPathArr) {
                    if (FileUtils.exists(s))
                        uris.add(Uri.fromFile(new File(s)));
                }
                Intent emailIntent = new Intent();
                emailIntent.setAction("android.intent.action.SEND_MULTIPLE");
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mEmailDest});
                emailIntent.putExtra(Intent.EXTRA_TEXT, mEmailContent);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mEmailTitle);
                emailIntent.setType(mStrType);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                ComponentName componentName = new ComponentName(shareItem.packageName, shareItem.clsName);
                emailIntent.setComponent(componentName);
                mActivity.startActivity(emailIntent);
            } else {
                //去重再更新
                if (mUsuallyList.contains(shareItem)) {
                    mUsuallyList.remove(shareItem);
                } else if (mUsuallyList.size() == 3) {
                    mUsuallyList.remove(2);
                }
                mUsuallyList.add(0, shareItem);
                //保存起来
                List<String> clsNames = new ArrayList<>();
                for (ShareItemHolder itemTemp : mUsuallyList) {
                    if (itemTemp != null)
                        clsNames.add(itemTemp.clsName);
                }
                // Only class names are stored; initShareIntent matches them against the next
                // query's results to rebuild the holders.
                String spAppUsually = JSON.toJSONString(clsNames);
                SharedPreferencesHelper.getInstance().put(getSpKey(mIntType), spAppUsually);
                Intent intentShareFile = new Intent();
                intentShareFile.setType(mStrType);
                // More than one path sends the existing files with SEND_MULTIPLE. A single path
                // must exist, or a toast is shown and the popup closes without launching; the
                // recent list has already been saved by then.
                if (mPathArr.size() > 1) {
                    ArrayList<Uri> fileUris = new ArrayList<>();
                    for (String s : mPathArr) {
                        if (FileUtils.exists(s))
                            fileUris.add(Uri.fromFile(new File(s)));
                    }
                    intentShareFile.setAction("android.intent.action.SEND_MULTIPLE");
                    intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                } else {
                    if (!FileUtils.exists(mPathArr.get(0))) {
                        ToastUtils.showNormal(mActivity.getString(R.string.file_no_exits));
                        dismiss();
                        return;
                    }
                    File file = new File(mPathArr.get(0));
                    intentShareFile.setAction("android.intent.action.SEND");
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                // Setting the component sends the intent straight to the chosen activity, without
                // a system chooser.
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                ComponentName componentName = new ComponentName(shareItem.packageName, shareItem.clsName);
                intentShareFile.setComponent(componentName);
                mActivity.startActivity(intentShareFile);
            }
        } catch (Exception e) {
            ToastUtils.showNormal(mActivity.getString(R.string.share_err));
            LogUtils.e("ShareLog", "Exception --- " + e.getMessage());
        }
        dismiss();
    }


    // ==================================== override methods

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sharepopu_mask:
                this.dismiss();
                break;
        }
    }

    /**
     * Calls super.dismiss because the overridden dismiss does nothing once the activity is
     * finishing. Clearing mActivity afterwards turns later show and dismiss calls into no-ops.
     */
    public void onDestroy() {
        // 页面销毁还存活
        if (isShowing())
            super.dismiss();
        if (mProgressMaterialDialog != null) {
            mProgressMaterialDialog.dismiss();
            mProgressMaterialDialog = null;
        }
        ViewNullUtils.nullView(mMaks);
        mHandler = null;
        mActivity = null;
    }

    // ==================================== other methods

    /**
     * 初始化分享Intent
     *
     * @param strType
     */
    private void initShareIntent(String strType) {
        // mAppList is always cleared, but mUsuallyList is replaced only when some app answers the
        // query; with no answers the previous recent list stays.
        mAppList.clear();
        //拿出常用的mUsuallyArr
        String spAppUsually = (String) SharedPreferencesHelper.getInstance().get(getSpKey(mIntType), "");
        // A missing or empty preference yields no saved names, and the slot array then has length
        // zero.
        List<String> usuallyList = JSONObject.parseArray(spAppUsually, String.class);
        mUsuallyArr = new ShareItemHolder[usuallyList == null ? 0 : usuallyList.size()];
        PackageManager pm = mActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(strType);
        List<ResolveInfo> resInfos = mActivity.getPackageManager().queryIntentActivities(intent, 0);
        //存在可用的组件
        if (!resInfos.isEmpty()) {
            List<ShareItemHolder> appListTop = new ArrayList<>();
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                String className = resInfo.activityInfo.name;
                Drawable icon = resInfo.loadIcon(pm);
                String appName = resInfo.loadLabel(pm).toString();
                ShareItemHolder shareItem = new ShareItemHolder(packageName, appName, className, icon);
                //匹配当前常用模式
                if (usuallyList != null && usuallyList.contains(className))
                    mUsuallyArr[usuallyList.indexOf(className)] = shareItem;
                //制定规则
                boolean notContains = true;
                for (SortRule sortRule : mSortRuleList) {
                    //如果过规则包含
                    if (sortRule.packageName.equals(packageName) && (sortRule.titleCn.equals(appName) || sortRule.titleEn.equals(appName))) {
                        notContains = false;
                        // Each pinned match is inserted at the front, so pinned apps end up in
                        // reverse query order.
                        appListTop.add(0, shareItem);
                        break;
                    }
                }
                if (notContains) {
                    // Apps that match no rule keep their query order at the end of the grid.
                    mAppList.add(mAppList.size(), shareItem);
                }
            }

            mUsuallyList.clear();
            mUsuallyList.addAll(Arrays.asList(mUsuallyArr));
            // Saved apps that are no longer installed left null slots.
            mUsuallyList.removeAll(Collections.singleton(null));
            // Pinned apps are placed ahead of all other apps.
            mAppList.addAll(0, appListTop);
        }
    }

    /**
     * Finds the activities that handle a mailto send. The query intent's address, subject and text
     * only serve to find those handlers; shareItem sends the caller's values instead.
     */
    private void initShareEmailIntent() {
        mAppList.clear();
        PackageManager pm = mActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String emailAddress = "share@mail.example";
        intent.setData(Uri.parse("mailto:" + emailAddress));
        intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
        intent.putExtra(Intent.EXTRA_TEXT, "这是内容");
        List<ResolveInfo> resInfos = mActivity.getPackageManager().queryIntentActivities(intent, 0);
        //存在可用的组件
        if (!resInfos.isEmpty()) {
            List<ShareItemHolder> appListTop = new ArrayList<>();
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                String className = resInfo.activityInfo.name;
                Drawable icon = resInfo.loadIcon(pm);
                String appName = resInfo.loadLabel(pm).toString();
                ShareItemHolder shareItem = new ShareItemHolder(packageName, appName, className, icon);
                //匹配当前常用模式
                for (ShareItemHolder itemHolder : mUsuallyList) {
                    if (!TextUtils.isEmpty(itemHolder.packageName) && itemHolder.packageName.equals(packageName) && itemHolder.clsName.equals(className)) {
                        itemHolder.drawable = icon;
                    }
                }
                //制定规则
                boolean notContains = true;
                for (SortRule sortRule : mSortRuleList) {
                    //如果过规则包含
                    if (sortRule.packageName.equals(packageName) && (sortRule.titleCn.equals(appName) || sortRule.titleEn.equals(appName))) {
                        notContains = false;
                        appListTop.add(0, shareItem);
                        break;
                    }
                }
                if (notContains) {
                    mAppList.add(mAppList.size(), shareItem);
                }
            }
            mAppList.addAll(0, appListTop);
        }
    }


    /**
     * Both image types, TYPE_EMAIL and any unknown value keep the image key; TYPE_STRING shares
     * the PDF key.
     */
    private String getSpKey(int intType) {
        String spKey = SP_USUALLY_IMG_APP;
        switch (intType) {
            case TYPE_IMG_SINGLE:
            case TYPE_IMG_MULT:
                break;
            case TYPE_TEXT:
                spKey = SP_USUALLY_TXT_APP;
                break;

            case TYPE_PDF:
            case TYPE_STRING:
                spKey = SP_USUALLY_PDF_APP;
                break;

            case TYPE_FILE:
                spKey = SP_USUALLY_FILE_APP;
                break;


            default:
        }
        return spKey;
    }

    private String getStrType(int intType) {
        String strType = "image/*";
        switch (intType) {
            case TYPE_IMG_SINGLE:
            case TYPE_IMG_MULT:
                strType = "image/*";
                break;
            case TYPE_TEXT:
                strType = "text/plain";
                break;
            case TYPE_PDF:
                strType = "application/pdf";
                break;
            case TYPE_EMAIL:
                strType = "message/rfc822";
                break;
            case TYPE_FILE:
                strType = "*/*";
                break;
        }
        return strType;
    }


}
