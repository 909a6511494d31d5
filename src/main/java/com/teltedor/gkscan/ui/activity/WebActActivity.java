/*
 * Hosts an activities web page in a JavaScript-bridged WebView and relays the page's requests to
 * native login, sharing, store rating and rewarded ads, then reports each outcome back by calling
 * the page's changeGrey function. onCreate builds the views and posts run() 50 ms later; run()
 * subscribes to RxBus login and share events, loads the signed page URL and creates the ad holder.
 * Bridge methods record the pending action in doingItem, and the rating start time in
 * mStartComment. When the user comes back from another screen, onResume reads that shared state
 * and reports success or failure to the page. Other bridge calls overwrite the cached user info
 * held by UserInfoController.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.AdRewardHolder;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.MarketEvaluateHelper;
import com.teltedor.gkscan.model.rxHolder.RxUserStateHolder;
import com.teltedor.gkscan.netNew.entity.JsValueListEntity;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.ui.activity.leftDrawer.LoginActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.ui.view.UsespareProgressView;
import com.teltedor.gkscan.utils.AppAvilibleUtils;
import com.teltedor.gkscan.utils.KefuUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.MD5Utils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.WxShareUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Implements Runnable so that onCreate can post the activity itself as the delayed setup task; the
 * OnSuccessAndFaultListener callbacks are empty here.
 */
public class WebActActivity extends BaseActivity implements OnSuccessAndFaultListener, Runnable {

    /**
     * Each of these action keys is stored in doingItem and passed as the first argument to the
     * page's changeGrey call, so their text must match what the page script expects.
     */
    public final static String LOGIN = "login";
    public final static String ADVER = "adver";
    public final static String SIGNIN = "signin";
    public final static String SHARE = "share";
    public final static String PRAISE = "praise";


    /**
     * Both subscriptions are created in run() and disposed in onDestroy; they stay null if the
     * activity is destroyed before the posted run() executes.
     */
    private Disposable mLoginDisposable;
    private Disposable mDisposable_Share;

    private BridgeWebView mWebView;
    private UsespareProgressView mUpvProgress;
    private TopTitleBackView mttbvTopTitle;

    /**
     * Names the last action the page started. It is written from bridge calls and read in onResume
     * and in the share subscription; an empty string means nothing is pending.
     */
    private String doingItem = "";

    /**
     * Assigned only in run(), so adver() relies on run() having already executed.
     */
    private AdRewardHolder mAdRewardHolder;

    /**
     * Time in milliseconds when the store rating screen was opened; -1 means no rating is pending.
     * onResume consumes it once and then resets it.
     */
    private long mStartComment = -1;

    /**
     * Starts the page with no extras; everything it needs comes from the stored user info and
     * BasicSubscribe.
     */
    public static void launch(Activity context) {
        context.startActivity(new Intent(context, WebActActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_act);
        initView();
        // 延迟执行 run()：订阅事件并加载网页
        getWindow().getDecorView().postDelayed(this, 50);
    }

    /**
     * 加载url
     */
    private void loadWebUrl() {
        LogUtils.e("1111", "load web");
        // The token is blanked when it is empty or is the literal text "null", so the query never
        // carries that word as a token.
        String token = UserInfoController.getInstance().getAvailableUserInfo().getToken();
        if (TextUtils.isEmpty(token) || "null".equals(token)) {
            token = "";
        }
        // The sign parameter is the 32-character MD5 of the token and keychain pair plus a fixed
        // suffix; v and versiontype are sent but are not signed. This method runs again after each
        // login event so that the page gets the new token.
        String url = "https://api.service.example/active/active.php?token=" + token + "&keychain=" + BasicSubscribe.getTouristid() +
                "&v=" + BasicSubscribe.getVersionName() + "&versiontype=" + BasicSubscribe.getOldversion() +
                "&sign=" + MD5Utils.MD5_32bit("token=" + token + "&keychain=" + BasicSubscribe.getTouristid() + "_YOUR_SIGN_SALT");

        mWebView.loadUrl(url);
    }

    private void initView() {
        mttbvTopTitle = (TopTitleBackView) findViewById(R.id.ttbv_webact_tp);
        setTopTitleViewHeight(mttbvTopTitle.getTopFitView());
        mttbvTopTitle.setTitle(getString(R.string.tips_activity));
        mttbvTopTitle.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mUpvProgress = (UsespareProgressView) findViewById(R.id.upv_webact);
        mWebView = (BridgeWebView) findViewById(R.id.webwv_webact);

        initWebView();
    }

    private void initWebView() {

        // JavaScript must stay on, or neither the page nor the "android" bridge object registered
        // below would work.
        mWebView.getSettings().setJavaScriptEnabled(true);// 设置webviewh可以执行JavaScript
        mWebView.getSettings().setTextZoom(100);// 设置文字尺寸
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setSupportZoom(true); // 支持缩放
        mWebView.getSettings().setBuiltInZoomControls(false); // 隐藏原生的缩放控件
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

        // js 调android :  通过 addJavascriptInterface()将一个 Java 对象绑定到一个JavaScript对象中(名字是android)
        mWebView.addJavascriptInterface(new JavaScriptinterface(this), "android");

        mWebView.getSettings().setLoadWithOverviewMode(true);


        // 不允许file跨域
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setBlockNetworkImage(false);

        // setMixedContentMode only exists from API 21, so older devices keep their default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.e("1111", "error:" + error.getErrorCode() + error.getDescription());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtils.e("1111", "sslerror 1");
                // Cancelling the handler stops the load whenever a certificate error occurs, so
                // the page stays blank and only the log line records the failure.
                handler.cancel();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden only at exactly 100; otherwise it shows the progress as a
                // fraction, for example 45 becomes 0.45.
                if (newProgress == 100) {
                    mUpvProgress.setVisibility(View.GONE);
                } else {
                    mUpvProgress.setVisibility(View.VISIBLE);
                    mUpvProgress.setUse((float) (newProgress / 100f));
                }
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reports the login result after LoginActivity closes, based on whether a phone login now
        // exists. doingItem is not cleared in this branch, so it stays LOGIN until another bridge
        // call or share event changes it.
        if (LOGIN.equals(doingItem)) {
            if (UserInfoController.getInstance().isPhoneLogin()) {
                loadJS(LOGIN, true);
            } else {
                loadJS(LOGIN, false);
            }
        } else if (SHARE.equals(doingItem)) {
            // Coming back while a share is still pending counts as a failure. If the share event
            // arrived first, doingItem has already been cleared and this branch is skipped.
            loadJS(SHARE, false);
            doingItem = "";
        }
        super.onResume();

        // Runs independently of doingItem. An absence longer than 8000 ms counts as a completed
        // rating: leaving at t and returning at t+9000 gives 9000 > 8000, so true; returning at
        // t+5000 gives false.
        if (mStartComment > 0) {
            if ((System.currentTimeMillis() - mStartComment) > 8 * 1000) {
                loadJS(PRAISE, true);
            } else {
                loadJS(PRAISE, false);
            }
            mStartComment = -1;
        }
    }


    @Override
    protected synchronized void onDestroy() {
        // Disposing before the WebView is torn down stops RxBus events from reaching loadJS for
        // this activity.
        if (mLoginDisposable != null) {
            mLoginDisposable.dispose();
            mLoginDisposable = null;
        }
        if (mDisposable_Share != null) {
            mDisposable_Share.dispose();
            mDisposable_Share = null;
        }

        if (mWebView != null) {
            // The WebView is removed from its parent before being stopped and destroyed, and the
            // field is nulled afterwards. Any loadJS runnable that runs after this point finds
            // mWebView null.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Every public method here is reachable from page script as window.android.<name>. Methods
     * that touch views hop to the UI thread with runOnUiThread, because the bridge calls arrive on
     * another thread.
     */
    public class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void login() {
            // The result is reported in onResume once LoginActivity returns, and again through the
            // RxBus login event.
            doingItem = LOGIN;
            LoginActivity.startLoginActivity(WebActActivity.this);
        }

        @JavascriptInterface
        public void signin() {
            // Only records SIGNIN. onResume has no branch for it, so this simply replaces any
            // pending LOGIN or SHARE state.
            doingItem = SIGNIN;

        }

        @JavascriptInterface
        public void share(final String url) {
            doingItem = SHARE;
            // When the app check fails, the page immediately gets a failed share report and no
            // share screen is opened.
            if (!AppAvilibleUtils.isWeixinAvilible(WebActActivity.this)) {
                ToastUtils.showNormal(getString(R.string.no_weixin));
                loadJS(SHARE, false);
                return;
            }
            // On success, the result arrives later through the share subscription in run(), or as
            // a failure in onResume if the user comes back first.
            if (checkToken()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WxShareUtils.share(WebActActivity.this, getString(R.string.share), url);
                    }
                });
            } else {
                loadJS(SHARE, false);
            }
        }

        @JavascriptInterface
        public void praise() {
            doingItem = PRAISE;
            if (checkToken()) {
                // The time is stamped before the rating screen opens, so onResume can measure how
                // long the user stayed away.
                mStartComment = System.currentTimeMillis();
                MarketEvaluateHelper.getInstance(WebActActivity.this).startMarketEvaluate();
            } else {
                loadJS(PRAISE, false);
            }

        }

        @JavascriptInterface
        public void adver() {
            doingItem = ADVER;
            // The ad result does not go through onResume; the AdBackListener set up in run()
            // reports it through loadJS.
            if (checkToken()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdRewardHolder.showTTAd();
                    }
                });
            } else {
                loadJS(ADVER, false);
            }

        }


        @JavascriptInterface
        public void showError(final String button, final String text) {
            // The page supplies both strings shown in the dialog, and the only labelled button is
            // the cancel-text positive button.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MaterialDialogUtils.showBasicDialog(WebActActivity.this, button, text)
                            .positiveText("取消")
                            .negativeText("").neutralText("")
                            .show();
                }
            });
        }


        @JavascriptInterface
        public void showTips(String value) {
            ToastUtils.showNormal(value);
        }

        @JavascriptInterface
        public void refreshPartData(String result) {
            // Edits the object returned as the available user info in place, then saves it back
            // with setCurrentUserInfo at the end.
            UserInfoCoreEntity newData = UserInfoController.getInstance().getAvailableUserInfo();
            try {
                // Expects JSON shaped as a data list of key/value entries. Malformed JSON, or a
                // missing data list, lands in the outer catch and the unchanged object is still
                // saved.
                JsValueListEntity mJsValueListEntity = new Gson().fromJson(result, JsValueListEntity.class);

                List<JsValueListEntity.JsValueEntity> list = mJsValueListEntity.getData();
                // An empty or missing list returns before setCurrentUserInfo is called, so nothing
                // is saved.
                if (list == null || list.size() <= 0) return;
                for (int i = 0; i < list.size(); i++) {

                    JsValueListEntity.JsValueEntity jsValueEntity = list.get(i);
                    if (jsValueEntity == null) continue;
                    String value = jsValueEntity.getValue();
                    // Keys that are not listed are ignored. A null key throws from the switch into
                    // the outer catch, which skips every remaining entry.
                    switch (jsValueEntity.getKey()) {
                        case "messagestate":
                            try {
                                // Each field has its own try so one bad value is logged and the
                                // other fields are still applied. String.valueOf turns a null
                                // value into the text "null".
                                newData.setMessagestate(String.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- messagestate " + e.getMessage());
                            }
                            break;
                        case "userId":
                            try {
                                newData.setUserId(String.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- userId " + e.getMessage());
                            }
                            break;
                        case "logintype":
                            try {
                                // Integer.valueOf throws on null or non-numeric text. For example,
                                // {"key":"logintype","value":"x"} logs an error and keeps the old
                                // value.
                                newData.setLogintype(Integer.valueOf(value));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- logintype " + e.getMessage());
                            }
                            break;
                        case "tel":
                            try {
                                newData.setTel(String.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- tel " + e.getMessage());
                            }

                            break;
                        case "expiretime":
                            try {
                                newData.setExpiretime(String.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- expiretime " + e.getMessage());
                            }
                            break;
                        case "romspace":
                            try {
                                newData.setRomspace(Integer.valueOf(value));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- romspace " + e.getMessage());
                            }

                            break;
                        case "iosversionid":
                            try {
                                newData.setIosversionid(String.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- iosversionid " + e.getMessage());
                            }

                            break;
                        case "ocrtimes":
                            try {
                                newData.setOcrtimes(Integer.valueOf(value));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- ocrtimes " + e.getMessage());
                            }
                            break;
                        case "totalocrtimes":
                            try {
                                newData.setTotalocrtimes(Integer.valueOf(value));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- totalocrtimes " + e.getMessage());
                            }

                            break;
                        case "password":
                            try {
                                newData.setPassword(String.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- password " + e.getMessage());
                            }
                            break;
                        case "sessionid":
                            try {
                                newData.setSessionid(String.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- sessionid " + e.getMessage());
                            }
                            break;
                        case "isvip":
                            try {
                                // Boolean.valueOf yields true only for "true" in any letter case;
                                // any other value, null included, sets false.
                                newData.setIsvip(Boolean.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- isvip " + e.getMessage());
                            }
                            break;
                        case "token":
                            try {
                                newData.setToken(String.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- token " + e.getMessage());
                            }
                            break;
                        case "comment":
                            try {
                                newData.setComment(Boolean.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- comment " + e.getMessage());
                            }
                            break;
                        case "share":
                            try {
                                newData.setShare(Boolean.valueOf(jsValueEntity.getValue()));
                            } catch (Exception e) {
                                LogUtils.e("kkkkkmin", "Exception --- share " + e.getMessage());
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtils.e("kkkkkmin", "Exception --- " + " " + e.getMessage());
            }
            // Reached after a parse error as well, so the user info is saved whenever the data
            // list was not empty or parsing failed.
            UserInfoController.getInstance().setCurrentUserInfo(newData);
        }

        @JavascriptInterface
        public void refreshUserData(String result) {
            try {
                Gson gson = new Gson();
                // Unlike refreshPartData, this replaces the whole user info through setUserInfo. A
                // null parse result is ignored, and any exception is swallowed without a log.
                UserInfoCoreEntity userInfo = gson.fromJson(result, UserInfoCoreEntity.class);
                if (userInfo == null) return;
                UserInfoController.getInstance().setUserInfo(userInfo);
            } catch (Exception e) {

            }
        }
    }

    /**
     * isPro chooses between the two title and text pairs; a non-empty msg is appended on a new
     * line. The positive button opens customer service through KefuUtils.
     */
    private void showPariseFail(boolean isPro, String msg) {
        String titlemsg;
        String contentmsg;
        if (isPro) {
            titlemsg = "好评后未获得权益？";
            if (TextUtils.isEmpty(msg)) {
                contentmsg = "如果您已经好评过了，但是未获得权益，请截图后联系客服";
            } else {
                contentmsg = "如果您已经好评过了，但是未获得权益，请截图后联系客服\n" + msg;
            }
        } else {
            titlemsg = "获取权益失败";
            if (TextUtils.isEmpty(msg)) {
                contentmsg = "获取好评权益失败，请截图后联系客服";
            } else {
                contentmsg = "获取好评权益失败，请截图后联系客服\n" + msg;
            }
        }
        // Must run on the UI thread because it builds and shows a dialog directly.
        MaterialDialogUtils.showBasicDialog(WebActActivity.this, titlemsg, contentmsg)
                .positiveText("联系客服")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        KefuUtils.startKefu(WebActActivity.this);
                    }
                })
                .show();
    }


    /**
     * @return true 已登录
     */
    private boolean checkToken() {
        // Only an empty token counts as logged out. In that case a login prompt is shown and false
        // is returned, so the calling bridge method reports failure to the page.
        if (TextUtils.isEmpty(UserInfoController.getInstance().getAvailableUserInfo().getToken())) {
            // Called from the page's bridge thread; the dialog is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MaterialDialogUtils.showBasicDialog(WebActActivity.this, "提示", "参加此活动需要先登录")
                            .positiveText("去登录")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    LoginActivity.startLoginActivity(WebActActivity.this);
                                }
                            })
                            .show();
                }
            });
            // Returns at once without waiting for the dialog, so the page sees the failure even if
            // the user then chooses to log in.
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(int requestCode, Object object) {

    }

    @Override
    public void onFault(int requestCode, String errorMsg) {

    }

    @Override
    public void run() {
        // Runs on the UI thread 50 ms after onCreate, so the subscriptions exist before the page
        // loads and can start any action.
        LogUtils.e("1111", "web  run");
        // 用户登录
        mLoginDisposable = RxBus.singleton().toObservable(RxUserStateHolder.class)
                .subscribe(new Consumer<RxUserStateHolder>() {
                    @Override
                    public void accept(RxUserStateHolder rxUserStateHolder) throws Exception {
                        // Only type 1000 is acted on. It reports login success, then reloads the
                        // page so that the URL carries the new token.
                        if (rxUserStateHolder.type == 1000) {
                            loadJS(LOGIN, true);
                            loadWebUrl();
                        }
                    }
                });
        // 转发
        mDisposable_Share = RxBus.singleton().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String item) throws Exception {
                        LogUtils.e("WXPayEntryActivity", "accept  item : " + item);
                        // Any other string on this bus is ignored. Both handled cases clear
                        // doingItem, so onResume does not also report a share failure.
                        if (item.equals("wx_share_finish")) {
                            // 分享成功
                            loadJS(SHARE, true);
                            doingItem = "";
                        } else if (item.equals("wx_share_cancle")) {
                            // 分享取消
                            loadJS(SHARE, false);
                            doingItem = "";
                        }
                    }
                });

        // Loading happens after both subscriptions exist, so a login or share finishing during the
        // load is not missed.
        loadWebUrl();

        // Created after the page load starts; success reports true, while failure and cancel both
        // report false to the page.
        mAdRewardHolder = new AdRewardHolder(this, new AdRewardHolder.AdBackListener() {
            @Override
            public void rewardAdSuccess() {
                loadJS(ADVER, true);
            }

            @Override
            public void rewardAdFailed() {
                loadJS(ADVER, false);

            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void rewardAdComplete() {

            }

            @Override
            public void rewardAdcancle() {
                loadJS(ADVER, false);
            }
        });
    }


    /**
     * Safe to call from any thread because the script runs on the UI thread. For example,
     * loadJS(SHARE, true) runs javascript:changeGrey('share','true').
     */
    private void loadJS(String item, boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The boolean is turned into the text 'true' or 'false', so the page receives a
                // string, not a boolean.
                mWebView.loadUrl("javascript:changeGrey('" + item + "','" + success + "')");
            }
        });
    }

}
