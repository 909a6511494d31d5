/*
 * Plays a vertical, full-screen feed of express draw video ads and rewards the user with extra
 * recognition uses for each video watched to the end. onCreate sets up the pager and an ad slot,
 * then loadDrawAd asks the ad SDK for a batch. Each ad that renders is appended to the list the
 * adapter also holds, so it becomes a new page. When a video completes, a reward request is sent
 * with this activity as the listener, and the current page's holder starts a countdown that moves
 * to the next page. Reaching the last page loads another batch, and both finish and back report
 * RESULT_OK to a caller waiting for a result.
 */
package com.teltedor.gkscan.ui.activity.drawAd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.OrientationHelper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.adtoutiaolibrary.TTAdManagerHolder;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.netNew.entity.resultListModel.IncreaseOcrTimeModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawAdActivity extends BaseActivity implements OnSuccessAndFaultListener{
    private TouchRecyclerView mRecyclerView;
    private DrawAdAdapter mAdapter;
    private AdLayoutManager mLayoutManager;
    /**
     * The same list instance is handed to DrawAdAdapter, so items added here become the adapter's
     * data once it is notified.
     */
    private List<DrawAdItem> datas=new ArrayList<>();
    private TTAdNative mTTAdNative;
    private AdSlot mAdSlot;
    /**
     * Index of the page on screen, set by onPageSelected and by nextAd, and used to find the
     * holder that shows the countdown.
     */
    private int currentPosition;
    private boolean isScrollEnabled;

    public static void launch(Activity act){
        Intent intent=new Intent(act,DrawAdActivity.class);
        act.startActivity(intent);
    }

    /**
     * Inside this class this name hides Activity.RESULT_OK, so callers must compare the result
     * code against DrawAdActivity.RESULT_OK and not the platform constant.
     */
    public static final int RESULT_OK=10000;
    /**
     * Request code passed with the reward call; onSuccess and onFault receive it but do not branch
     * on it.
     */
    public static final int HTTPCODE_ADDOCR=1000;
    public static void startActForResult(Activity act,int requestCode){
        Intent intent=new Intent(act,DrawAdActivity.class);
        act.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noTitle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawad);
        //隐藏android状态栏
        try {
            //第一行为隐藏标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //第二行为隐藏状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable e) {
            // Ignore
        }

        // initView has to run before any ad is requested, because the render callbacks write into
        // mAdapter.
        initView();

        mTTAdNative=TTAdManagerHolder.get().createAdNative(this);
        // The express view size comes from the screen helpers, so each ad renders at page size.
        float w= DrawAdUIUtils.getScreenWidthDp(this);
        float h= DrawAdUIUtils.getHeight(this);
        // setAdCount(2) asks for up to two ads per loadDrawAd call; the code id is passed as is.
        mAdSlot=new AdSlot.Builder()
                .setCodeId("945140684")
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(w,h)
                .setImageAcceptedSize(1080,1920)
                .setAdCount(2)
                .build();
        loadDrawAd();
    }

    protected void initView() {
        mRecyclerView=findViewById(R.id.recycler);
        mLayoutManager = new AdLayoutManager(this,OrientationHelper.VERTICAL, false) {
        };
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mAdapter=new DrawAdAdapter(this,datas);
        mAdapter.setDrawAdListener(new DrawAdAdapter.DrawAdListener() {
            @Override
            public void nextAd() {
                // Advances only when a next item exists; with two items and currentPosition 1, the
                // check 2 < 2 fails and the page stays where it is.
                if(currentPosition+1<mAdapter.getItemCount()){
                    mRecyclerView.scrollToPosition(currentPosition+1);
                    currentPosition+=1;
                }
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setCanDown(false);
        setScrollEnabled(false);
        initListener();
    }

    /**
     * 加载抖音模板广告，并设置广告交互接口
     */
    private void loadDrawAd() {
        mTTAdNative.loadExpressDrawFeedAd(mAdSlot,new TTAdNative.NativeExpressAdListener(){
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty batch only shows a toast and adds no items.
                if(list!=null&&!list.isEmpty()){
                    // ad is final so the listeners below can capture it.
                    for(final TTNativeExpressAd ad:list){
                        ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener(){
                            @Override
                            public void onVideoLoad() {

                            }

                            @Override
                            public void onVideoError(int i, int i1) {

                            }

                            @Override
                            public void onVideoAdStartPlay() {

                            }

                            @Override
                            public void onVideoAdPaused() {

                            }

                            @Override
                            public void onVideoAdContinuePlay() {

                            }

                            @Override
                            public void onProgressUpdate(long l, long l1) {

                            }

                            @Override
                            public void onVideoAdComplete() {
                                //添加奖励次数
                                BasicSubscribe.addOcrCount(new OnSuccessAndFaultSub(HTTPCODE_ADDOCR,
                                        DrawAdActivity.this, IncreaseOcrTimeModel.class));
                                //播放完毕后随机3到7秒切换到下一条
                                setScrollEnabled(true);
                                //第一次加载进来的时候，可能在create动画没完成也就是renderSuccess回调前可能已经播放完成了。此时holder为null，所以要判断holder是否为null
                                if(mAdapter.getViewHolderMap().get(currentPosition)!=null){
                                    // For example, a random value of 0.9 times 5 gives 4.5, which
                                    // truncates to 4, and adding 3 makes 7 seconds.
                                    int sec=(int)(Math.random()*5.0)+3;
                                    // complete shows the notice on that page and starts the
                                    // countdown whose end calls nextAd.
                                    mAdapter.getViewHolderMap().get(currentPosition).complete(sec);
                                }
                            }
                            @Override
                            public void onClickRetry() {

                            }
                        });
                        ad.setCanInterruptVideoPlay(true);
                        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener(){

                            @Override
                            public void onAdClicked(View view, int i) {

                            }

                            @Override
                            public void onAdShow(View view, int i) {

                            }

                            @Override
                            public void onRenderFail(View view, String s, int i) {

                            }

                            @Override
                            public void onRenderSuccess(View view, float v, float v1) {
                                // An ad becomes a page only after it renders, so pages follow
                                // render order and an ad whose render fails is never added; the
                                // video and image ids are -1 because ad pages use neither.
                                datas.add(new DrawAdItem(DrawAdItem.TYPE_AD_ITEM,ad,-1,-1));
                                mAdapter.notifyItemInserted(datas.size()-1);
                            }
                        });
                        // Starts the rendering that ends in onRenderSuccess or onRenderFail on the
                        // listener set above.
                        ad.render();
                    }
                }else{
                    ToastUtils.showNormal("未发现广告");
                }
            }
        });
    }

    @Override
    public void finish() {
        // Set on every close path so the caller sees RESULT_OK however the page ends.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mLayoutManager!=null){
            // The listener is an anonymous class holding this activity; clearing it drops that
            // reference from the layout manager.
            mLayoutManager.setOnViewPagerListener(null);
        }
    }

    private void initListener() {
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {

            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Leaving a page cancels the countdown, so a timer started on that page cannot
                // call nextAd afterwards.
                mAdapter.releaseTimer();
                setScrollEnabled(false);
                if(mAdapter.getViewHolderMap().get(position)!=null){
                    // Hides the reward notice on the page being left, if its holder has been
                    // cached.
                    mAdapter.getViewHolderMap().get(position).tvNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // The selected page becomes the countdown target, and any running timer is
                // cancelled.
                currentPosition=position;
                mAdapter.releaseTimer();
                setScrollEnabled(false);
                // isBottom triggers another batch, so the feed grows by up to two ads each time
                // the last page is reached.
                if (isBottom) {
                    //滑到底部时加载更多广告
                    loadDrawAd();
                }
            }
        });
    }

    private void setScrollEnabled(boolean isScrollEnabled){
        this.isScrollEnabled=isScrollEnabled;
    }

    @Override
    public void onSuccess(int httpCode, Object success) {
        // 奖励领取成功  成功为1000
        if (success!=null&&success instanceof IncreaseOcrTimeModel){
            String Message;
            IncreaseOcrTimeModel model = (IncreaseOcrTimeModel) success;
            // Only status 1000 with a result state of 1 counts as a granted reward; every other
            // response, including a null or unexpected success object, ends in onFault.
            if (model.getStatus()==1000){
                if (model.getResult()!=null&&model.getResult().getState()==1){
                    // 服务器返回的结果不为null，并且告诉我们领取成功了，那么进行奖励内容更新
                    UserInfoController.getInstance().getAvailableUserInfo().setOcrtimes(model.getResult().getOcrtimes());
                    UserInfoController.getInstance().getAvailableUserInfo().setTotalocrtimes(model.getResult().getTotalocrtimes());
                    // Both counters are written to the cached user info first, so this save stores
                    // the server's values.
                    UserInfoController.getInstance().saveUserInfo();
                    Message = model.getResult().getMessage();
                    // The toast text is the message sent by the server.
                    ToastUtils.showNormal(Message);
                }else {
                    // 服务器返回说领取不成功
                    onFault(0,null);
                }

            }else {
                // 服务器返回的类型是失败类型
                // 提示领取失败
                onFault(0,null);
            }
        }else {
            // 领取奖励失败
            onFault(0,null);
        }
    }

    /**
     * httpCode and faultMsg are ignored, so every failure, including the calls from onSuccess with
     * 0 and null, shows the same toast.
     */
    @Override
    public void onFault(int httpCode, String faultMsg) {
        // 领取奖励失败，弹出领取失败的提示
        ToastUtils.showNormal("领取奖励失败，请稍后再试！");
    }
}
