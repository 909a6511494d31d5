/*
 * Builds and shows a full-screen popup of share targets within its constructor. initShareApps
 * queries the package manager and fills two lists, which feed two three-column grids; the upper
 * grid and its divider are hidden when there are no usual apps. A tap on an item reaches
 * shareItem, which records it through saveUsually, builds an ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent aimed at that exact activity, starts it and dismisses. Tapping the mask also dismisses,
 * and dismiss does nothing once the activity is finishing.
 */
package com.teltedor.gkscan.view.sharepopuwindow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.adtoutiaolibrary.ReturnInterfaceAdHelper;
import com.teltedor.gkscan.bottomMenu.bottomShareMenu.ShareBuilder;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.ui.adapter.ShareItemAdapter;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统分享弹出框（{@link ShareBuilder#showPopupWindow()}）：列出能接收 builder.shareType 的应用，
 * 常用应用在上一行，规则应用排在前面；点选后把 builder 的 content URI（或文字）发给该应用。
 * It shows itself on construction. The usual apps are saved under the same keys as
 * {@link SharePopuWindow}, a JSON list of activity class names, newest first, at most three.
 */
public class SharePopuWindow2 extends PopupWindow implements View.OnClickListener, ShareItemAdapter.ShareItemClickListener {

    private static final int USUALLY_MAX = 3;

    private final ShareBuilder mBuilder;
    private final Activity mActivity;
    /**
     * Lists handed to the two adapters; saveUsually also reorders mUsuallyList.
     */
    private final List<ShareItemHolder> mUsuallyList = new ArrayList<>();
    private final List<ShareItemHolder> mAppList = new ArrayList<>();

    public SharePopuWindow2(ShareBuilder builder) {
        mBuilder = builder;
        mActivity = builder.activity;
        // Inflated without a parent; the popup's MATCH_PARENT width and height set the size
        // instead.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popu_share, null, false);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key input such as the back key.
        setFocusable(true);
        setAnimationStyle(R.style.anim_popu_copyormove);
        // Lets the popup window extend past the screen bounds, so the mask can cover the whole
        // display.
        setClippingEnabled(false);

        view.findViewById(R.id.layout_sharepopu_mask).setOnClickListener(this);
        RecyclerView rvTop = view.findViewById(R.id.rv_sharepopu_top);
        RecyclerView rvContainer = view.findViewById(R.id.rv_sharepopu_container);
        View line = view.findViewById(R.id.v_share_line);

        // Must run before the adapters receive their lists, since it fills both.
        initShareApps();

        ShareItemAdapter topAdapter = new ShareItemAdapter(mActivity);
        topAdapter.setShareItemClickListener(this);
        rvTop.setLayoutManager(new WrapContentGridLayoutManager(mActivity, 3));
        rvTop.setAdapter(topAdapter);
        topAdapter.setList(mUsuallyList);
        rvTop.setVisibility(mUsuallyList.isEmpty() ? View.GONE : View.VISIBLE);
        line.setVisibility(mUsuallyList.isEmpty() ? View.GONE : View.VISIBLE);

        ShareItemAdapter mainAdapter = new ShareItemAdapter(mActivity);
        mainAdapter.setShareItemClickListener(this);
        rvContainer.setLayoutManager(new WrapContentGridLayoutManager(mActivity, 3));
        rvContainer.setAdapter(mainAdapter);
        mainAdapter.setList(mAppList);

        if (!mActivity.isFinishing()) {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Apps that take ACTION_SEND of the share type: rule apps first, then the rest in the package
     * manager's order; the saved usual apps that are still installed, in their saved order.
     */
    private void initShareApps() {
        String spValue = (String) SharedPreferencesHelper.getInstance().get(mBuilder.getUsuallySpKey(), "");
        List<String> usuallyNames = TextUtils.isEmpty(spValue) ? null : JSONObject.parseArray(spValue, String.class);
        // One slot per saved name, indexed as in the saved list, so the usual row keeps the saved
        // order whatever order the package manager returns.
        ShareItemHolder[] usuallyArr = new ShareItemHolder[usuallyNames == null ? 0 : usuallyNames.size()];
        List<SortRule> sortRules = mBuilder.getSortRuleList();

        PackageManager pm = mActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mBuilder.shareType);
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        List<ShareItemHolder> ruleApps = new ArrayList<>();
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            String className = resInfo.activityInfo.name;
            String appName = resInfo.loadLabel(pm).toString();
            ShareItemHolder item = new ShareItemHolder(packageName, appName, className, resInfo.loadIcon(pm));
            // Matching uses the activity class name, and indexOf gives its saved slot. Example:
            // saved [B, A] with resolved order A, B yields the usual row B, A.
            if (usuallyNames != null && usuallyNames.contains(className)) {
                usuallyArr[usuallyNames.indexOf(className)] = item;
            }
            boolean ruleApp = false;
            for (SortRule rule : sortRules) {
                // Labels come from loadLabel in the device's current language, so either title may
                // match.
                if (rule.packageName.equals(packageName) && (rule.titleCn.equals(appName) || rule.titleEn.equals(appName))) {
                    ruleApp = true;
                    break;
                }
            }
            if (ruleApp) {
                ruleApps.add(item);
            } else {
                mAppList.add(item);
            }
        }
        // Rule apps are prepended as one block, keeping their package-manager order, ahead of the
        // rest. Example: resolved [X, R1, Y, R2] becomes [R1, R2, X, Y].
        mAppList.addAll(0, ruleApps);
        // Saved names that no longer resolve leave null slots, and these are dropped here.
        for (ShareItemHolder item : usuallyArr) {
            if (item != null) {
                mUsuallyList.add(item);
            }
        }
    }

    @Override
    public void shareItem(ShareItemHolder shareItem) {
        ReturnInterfaceAdHelper.getInstance().jumpThisTime();
        List<Uri> fileList = mBuilder.fileList;
        boolean hasFiles = fileList != null && !fileList.isEmpty();
        // There is nothing to send, with neither URIs nor text. The popup closes without recording
        // the app as usual.
        if (!hasFiles && TextUtils.isEmpty(mBuilder.textContent)) {
            ToastUtils.showNormal(mActivity.getString(R.string.share_err));
            dismiss();
            return;
        }
        // Saved before launching, so the app moves to the front even if startActivity then fails.
        saveUsually(shareItem);
        Intent shareIntent = new Intent();
        shareIntent.setType(mBuilder.shareType);
        // More than one URI goes as ACTION_SEND_MULTIPLE with an ArrayList extra, and exactly one
        // goes as a single EXTRA_STREAM. With none, only the text is sent.
        if (hasFiles && fileList.size() > 1) {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(fileList));
        } else {
            shareIntent.setAction(Intent.ACTION_SEND);
            if (hasFiles) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileList.get(0));
            }
        }
        // Text is attached whether or not files go along with it.
        if (!TextUtils.isEmpty(mBuilder.textContent)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, mBuilder.textContent);
        }
        // Lets the receiving app read the content URIs it is given.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The explicit component sends the intent straight to the chosen activity, with no
        // chooser.
        shareIntent.setComponent(new ComponentName(shareItem.packageName, shareItem.clsName));
        try {
            mActivity.startActivity(shareIntent);
        } catch (Exception e) {
            ToastUtils.showNormal(mActivity.getString(R.string.share_err));
            LogUtils.e("ShareLog", "Exception --- " + e.getMessage());
        }
        dismiss();
    }

    /**
     * Moves the app to the front of the usual apps, keeping at most three.
     */
    private void saveUsually(ShareItemHolder shareItem) {
        // The same holder object is placed in both lists by initShareApps, so this removal finds
        // it, and the tapped app never appears twice.
        mUsuallyList.remove(shareItem);
        mUsuallyList.add(0, shareItem);
        // Example: usual [A, B, C] and a tap on D gives [D, A, B, C], trimmed to [D, A, B]; a tap
        // on B gives [B, A, C].
        while (mUsuallyList.size() > USUALLY_MAX) {
            mUsuallyList.remove(mUsuallyList.size() - 1);
        }
        List<String> clsNames = new ArrayList<>();
        for (ShareItemHolder item : mUsuallyList) {
            clsNames.add(item.clsName);
        }
        // Only class names are stored, and initShareApps matches them back against resolved
        // activities next time.
        SharedPreferencesHelper.getInstance().put(mBuilder.getUsuallySpKey(), JSON.toJSONString(clsNames));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_sharepopu_mask) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // This applies equally to mask taps and to the dismiss after sharing.
        if (!mActivity.isFinishing()) {
            super.dismiss();
        }
    }
}
