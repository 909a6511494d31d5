/*
 * Decides when to ask the user to rate the app, and opens an app-store details page. A usage
 * counter and the version code stored by saveVersion live in SharedPreferencesHelper. toCheck and
 * toCheckNeedParise stop counting once the stored version equals the running one; otherwise they
 * raise the counter and prompt at every positive multiple of five. The store launchers read a
 * channel name from the manifest meta-data and map it to a store package. If that store is
 * installed they open its market details page, and otherwise they fall back to any handler of the
 * market URI.
 */
package com.teltedor.gkscan.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.utils.AppUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.PackageAndDeviceUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import java.lang.ref.WeakReference;

public class MarketEvaluateHelper {
    public static final String Evaluate_Version_Int = "Evaluate_Version_Int";//版本

    public static final String Evaluate_Use_Times_Int = "Evaluate_Use_Times_Int";//使用次数

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it after returning.
     */
    private static volatile MarketEvaluateHelper instance;

    /**
     * All instance methods use the last activity passed to getInstance, which replaces it on every
     * call, even when the instance already exists. The activity is held weakly.
     */
    private static WeakReference<Activity> sActivityRef;

    private MarketEvaluateHelper() {
    }

    private static Activity getActivity() {
        return sActivityRef == null ? null : sActivityRef.get();
    }

    public static MarketEvaluateHelper getInstance(Activity activity) {
        synchronized (MarketEvaluateHelper.class) {
            sActivityRef = new WeakReference<>(activity);
            if (instance == null) {
                instance = new MarketEvaluateHelper();
            }
        }
        return instance;
    }

    public static void saveVersion() {
        // Once this stores the running version code, toCheck and toCheckNeedParise return at once
        // until the version code changes, so counting and prompts stop.
        SharedPreferencesHelper.getInstance().put(Evaluate_Version_Int, PackageAndDeviceUtils.getVersionCode());
    }

    /**
     * 进行是否是新版本以及使用次数的统计和相关提醒
     */
    public void toCheck() {
        Activity mActivity = getActivity();
        // -1 is the default when nothing was saved, so a fresh install goes on to count.
        int last = (int) SharedPreferencesHelper.getInstance().get(Evaluate_Version_Int, -1);
        if (last == PackageAndDeviceUtils.getVersionCode()) {
            return;
        }

        int uses = (int) SharedPreferencesHelper.getInstance().get(Evaluate_Use_Times_Int, -1);
        // The counter starts at -1. Calls 1 to 6 read -1 to 4 and store 0 to 5. The seventh call
        // reads 5 and prompts, and the next prompt comes on the twelfth call, which reads 10.
        if (uses > 0 && uses % 5 == 0 && mActivity != null) {
            //提醒
            DialogUtils.showSelectDialogWithBtnText(mActivity, true, mActivity.getString(R.string.rateTips), mActivity.getString(R.string.encourage), mActivity.getString(R.string.maybe), new SelectDialog.BtnClickBack() {
                @Override
                public void rightOk(SelectDialog dialog) {
                    dialog.dismiss();
                    // The right button only posts the comment_share event on RxBus; this method
                    // itself opens no store.
                    RxBus.singleton().post("comment_share");
                }

                @Override
                public void leftCancle(SelectDialog dialog) {
                    dialog.dismiss();
                }
            });

        }

        // The counter grows even when the activity is gone and no dialog was shown.
        SharedPreferencesHelper.getInstance().put(Evaluate_Use_Times_Int, ++uses);
    }


    public void startMarketEvaluate() {
        Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        // The channel comes from the application meta-data in the manifest and picks the store
        // package in the switch below. A channel not listed gives an empty package.
        String flavor = getAppMetaData(mActivity, "BaiduMobAd_CHANNEL");
        LogUtils.e("channel", "channel : " + flavor);
        //向商店发出评分
        String uri;
        switch (flavor) {
            case "huawei":
                uri = "com.huawei.appmarket";
                break;
            case "baidu":
                uri = "com.baidu.appsearch";
                break;
            case "tencent":
                uri = "com.tencent.android.qqdownloader";
                break;
            case "sougou":
                uri = "com.sogou.androidtool";
                break;
            case "vivo":
                uri = "com.bbk.appstore";
                break;
            case "oppo":
                uri = "com.oppo.market";
                break;
            case "xiaomi":
                uri = "com.xiaomi.market";
                break;
            case "_360":
                uri = "com.qihoo.appstore ";
                break;
            case "_91":
                uri = "com.dragon.android.pandaspace";
                break;

            default:
                uri = "";
                break;
        }


        // If the channel's store is installed, its details page for the fixed package
        // com.teltedor.gkscan opens in that store. Otherwise a plain market URI lets the system
        // pick any handler, and a toast reports when none exists.
        boolean isInstalled = isAvilible(mActivity, uri);
        if (isInstalled) {
            launchAppDetail("com.teltedor.gkscan", uri);
        } else {
            Uri uri2 = Uri.parse("market://details?id=" + mActivity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, mActivity.getString(R.string.noMarketTips), Toast.LENGTH_SHORT).show();
            }
        }

    }

    // 跳转到渠道对应应用市场中指定app的详情页
    public void gotoMark(String pkn) {
        Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        String flavor = getAppMetaData(mActivity, "BaiduMobAd_CHANNEL");
        LogUtils.e("channel", "channel : " + flavor);
        String uri;
        switch (flavor) {
            case "huawei":
                uri = "com.huawei.appmarket";
                break;
            case "baidu":
                uri = "com.baidu.appsearch";
                break;
            case "tencent":
                uri = "com.tencent.android.qqdownloader";
                break;
            case "sougou":
                uri = "com.sogou.androidtool";
                break;
            case "vivo":
                uri = "com.bbk.appstore";
                break;
            case "oppo":
                uri = "com.oppo.market";
                break;
            case "xiaomi":
                uri = "com.xiaomi.market";
                break;
            case "_360":
                uri = "com.qihoo.appstore ";
                break;
            case "_91":
                uri = "com.dragon.android.pandaspace";
                break;

            default:
                uri = "";
                break;
        }

        // Same store choice as startMarketEvaluate, but the package pkn passed in is shown in both
        // the store and the fallback URI.
        boolean isInstalled = isAvilible(mActivity, uri);
        if (isInstalled) {
            launchAppDetail(pkn, uri);
        } else {
            Uri uri2 = Uri.parse("market://details?id=" + pkn);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, mActivity.getString(R.string.noMarketTips), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 进行是否是新版本以及使用次数的统计和相关提醒
     */
    public boolean toCheckNeedParise() {
        // Same counting as toCheck, but it needs no activity. It returns true when the count read
        // before incrementing is a positive multiple of five and leaves showing a prompt to the
        // caller.
        boolean needParise = false;//是否弹去评论提示

        int last = (int) SharedPreferencesHelper.getInstance().get(Evaluate_Version_Int, -1);
        if (last == PackageAndDeviceUtils.getVersionCode()) {
            return needParise;
        }

        int uses = (int) SharedPreferencesHelper.getInstance().get(Evaluate_Use_Times_Int, -1);
        if (uses > 0 && uses % 5 == 0) {
            //提醒
            needParise = true;
        }

        SharedPreferencesHelper.getInstance().put(Evaluate_Use_Times_Int, ++uses);

        return needParise;
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param packageName ：应用包名
     */
    public boolean isAvilible(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    /**
     * 启用应用市场到指定app详情界面
     *
     * @param appPkg    app包名
     * @param marketPkg 应用市场包名
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        Activity mActivity = getActivity();
        try {
            // An empty app package returns without launching anything.
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage limits the intent to that store app. With an empty market package, any
            // handler of the market URI may open it.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A failure to start, including no matching activity, goes to the catch below, which
            // prints and discards it, so the caller gets no sign that nothing opened.
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取配置的metadata数据
     */
    public String getAppMetaData(Context context, String name) {
        // Returns null for a null context or an empty name. It also returns null when the package
        // lookup fails or the meta-data bundle or key is absent.
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(name);
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resultData;
    }
}
