/*
 * Shows a single web page inside the app, under a title bar whose back controls follow the page
 * history. Callers start it through startWebViewActivity, which packs the title and address into
 * the intent. onCreate builds the views and sets up the WebView's progress and page callbacks,
 * then reads those extras and loads the address. The back key and the arrow step back through
 * history before closing the page, and every close runs through finish, which opens SplashActivity
 * when this page is alone in its task. onDestroy tears down the WebView and nulls it, and the
 * page-finished callback checks for that.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.utils.NetWorkUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;

import java.util.List;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys; initData reads back exactly these two, so a caller building its own
     * intent must use them.
     */
    public static final String TAG_URL="URL";
    public static final String TAG_TITLE="title";
    private GKImageView mIvBack;
    private LinearLayout mLlBack;
    private TextView mTvBack;
    private TextView mTvTitle;
    private ProgressBar mPbWeb;
    private FrameLayout mContainer;
    private WebView mWv;
    private String mUrl;
    private String mTitle;

    /**
     * Callers are expected to pass an Activity context, since no new-task flag is set on the
     * intent.
     */
    public static void startWebViewActivity(Context context, String title, String URL){
        Intent intent=new Intent(context,WebViewActivity.class);
        intent.putExtra(TAG_URL,URL);
        intent.putExtra(TAG_TITLE,title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTopTitleViewHeight(new View[]{findViewById(R.id.view_web_toptitle)});
        // initView must run before initData, because initData writes to mTvTitle and mWv, which
        // are only assigned in initView.
        initView();
        initData();
    }

    private void initData() {
        mTitle=getIntent().getStringExtra(TAG_TITLE);
        mUrl=getIntent().getStringExtra(TAG_URL);
        mTvTitle.setText(mTitle);
        mWv.loadUrl(mUrl);
    }

    private void initView() {
        mLlBack =findViewById(R.id.layout_web_back);
        mIvBack =findViewById(R.id.iv_web_back);
        mIvBack.setOnClickListener(this);
        mTvBack = findViewById(R.id.tv_web_back);
        mTvBack.setOnClickListener(this);
        mTvTitle = findViewById(R.id.tv_web_title);
        mPbWeb =findViewById(R.id.pb_web_progress);
        mContainer =findViewById(R.id.fl_web_container);
        mWv = findViewById(R.id.wv_web_web);
        // JavaScript is turned on so scripted pages run; no other WebView setting is changed here.
        mWv.getSettings().setJavaScriptEnabled(true);
        mWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is passed straight to the bar, so it fills
                // correctly only while the bar keeps the ProgressBar default max of 100.
                mPbWeb.setProgress(newProgress);
            }
        });

        mWv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPbWeb.setVisibility(View.VISIBLE);
                // Warns without stopping the load when no network is available at the moment a
                // page starts; this happens on every page start, including links followed inside
                // the page.
                if (!NetWorkUtils.isNetworkConnected()){
                    ToastUtils.showNormal(getString(R.string.noNet));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView may already have been destroyed and nulled by onDestroy when this
                // late callback arrives.
                if (mWv==null)return;
                // When there is history, the arrow appears for stepping back and the text button,
                // which always finishes, is labelled close; on the first page only the text button
                // shows, labelled with the cancle string.
                if (mWv.canGoBack()) {
                    mIvBack.setVisibility(View.VISIBLE);
                    mTvBack.setText(getString(R.string.close));
                } else {
                    mIvBack.setVisibility(View.GONE);
                    mTvBack.setText(getString(R.string.cancle));
                }
                mPbWeb.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // The load is cancelled on any certificate error, so such pages are not shown.
                handler.cancel();
            }
        });
    }

    /**
     * 把安卓手机的返回键绑定为网页的回退键
     */
    @Override
    public void onBackPressed() {
        // Each back press undoes one history step, and only on the first page does the default
        // back handling close the activity.
        if(mWv.canGoBack()){
            mWv.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The arrow steps back in history when it can and otherwise closes; the text button always
        // closes.
        switch (v.getId()) {
            case R.id.iv_web_back:
                if(mWv.canGoBack()){
                    mWv.goBack();
                }else{
                    finish();
                }
                break;

            case R.id.tv_web_back:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        /**
         * 判断activity是不是task中的最后一个，如果是，则启动SplashActivity，
         * 否则，直接关闭。
         *
         */
        ActivityManager activityManager= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task; numActivities above one means another activity lies beneath
        // this one. A null or empty list counts as being alone, so SplashActivity is started in
        // that case too.
        List<ActivityManager.RunningTaskInfo> taskInfoList=activityManager.getRunningTasks(1);
        if (taskInfoList!=null&&!taskInfoList.isEmpty()&&taskInfoList.get(0).numActivities>1){
            super.finish();
        }else {
            //如果只有当前一个在运行，那么起页面。销毁当前
            startActivity(new Intent(this, SplashActivity.class));
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The container's children are removed before the WebView itself is torn down below.
        mContainer.removeAllViews();
        if (mWv!=null) {
            mWv.clearHistory();
            mWv.clearCache(true);
            // History and cache are cleared and the view is blanked before destroy, so nothing of
            // the last page stays loaded.
            mWv.loadUrl("about:blank");
            mWv.freeMemory();
            // destroy releases only this WebView; timers shared by other WebViews keep running.
            mWv.destroy();
            // Nulling the field is what the guard in onPageFinished checks.
            mWv = null;
        }

        ViewNullUtils.nullView(mLlBack);
        ViewNullUtils.nullView(mIvBack);
        ViewNullUtils.nullView(mTvBack);
        ViewNullUtils.nullView(mTvTitle);
        ViewNullUtils.nullView(mPbWeb);
        ViewNullUtils.nullView(mContainer);
    }
}
