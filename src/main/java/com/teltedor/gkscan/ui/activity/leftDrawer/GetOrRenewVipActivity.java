/*
 * Runs the VIP purchase screen: it shows the cached product list, asks the server for a fresh one,
 * lets the user pick WeChat or Alipay, and starts a server-side order when a product tile is
 * tapped. Every network reply comes back through onSuccess or onFault, where the REQUEST_CODE_*
 * value decides what happens next. Alipay runs PayTask on a worker thread and sends its result to
 * mHandler. A WeChat result arrives as a BaseResp on RxBus, is kept in mBaseResp and is shown as a
 * dialog in onResume. A successful payment on either path calls loginAgain, whose reply replaces
 * the stored user and runs initData again.
 */
package com.teltedor.gkscan.ui.activity.leftDrawer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.MarketEvaluateHelper;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.netNew.entity.PayResult;
import com.teltedor.gkscan.netNew.entity.ProductEntity;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.WXPayEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.AliPayModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.ProductListModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserInfoCoreModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.WXPayModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.adapter.VipItemAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.utils.AppAvilibleUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.LoginDialogUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentGridLayoutManager;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetOrRenewVipActivity extends BaseActivity implements View.OnClickListener, OnSuccessAndFaultListener {
    /**
     * Starts the screen with no ENTER_TYPE extra, so enterType stays 0 and only the generic VIP
     * event is sent.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, GetOrRenewVipActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Intent extra key built from the simple class name, giving
     * "GetOrRenewVipActivity_ENTER_TYPE".
     */
    public static final String ENTER_TYPE = GetOrRenewVipActivity.class.getSimpleName() + "_ENTER_TYPE";

    /**
     * The type values 1 to 8 choose which show, click and success analytics names are sent; any
     * other value sends none of them.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, GetOrRenewVipActivity.class);
        intent.putExtra(ENTER_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * Read once in onCreate. The value 7 also decides whether onFault clears the counters on
     * GKAppLication.
     */
    private int enterType = 0;
    private ImageView ivClose;
    private RecyclerView mRvVipItem;
    private VipItemAdapter mVipItemAdapter;
    private TextView mTvGettingList;

    /**
     * Holds the label string of the selected pay channel. The two-argument buy compares it against
     * the same string resources, so it must match R.string.wxPay or R.string.aliPay, or no order
     * is started.
     */
    private String payItemstr;

    private TextView mTvTitle;
    private TextView mTvDateTime;
    private RadioGroup mPayRGoup;
    private RadioButton mWeixinPayRbtn;
    private RadioButton mAliPayRbtn;

    /**
     * Read again from the current user info before each order, so a refreshed login is picked up.
     */
    private String mToken;
    private ImageView mIvBottomPoster;

    /**
     * Last WeChat response received over RxBus. The subscriber in onCreate sets it, and onResume
     * reads it and clears it.
     */
    private BaseResp mBaseResp;
    /**
     * Subscription kept so that onDestroy can dispose it.
     */
    private Disposable mDisposable_login;

    private TextView tvEnterPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the analytics branches below, which depend on it.
        enterType = getIntent().getIntExtra(ENTER_TYPE, 0);
        setContentView(R.layout.activity_getorrenewvip);
        setTopTitleViewHeight(new View[]{findViewById(R.id.view_getorrenewvip_topview)});

        // Sends the generic VIP event with type VIP-01 on every creation, whatever enterType is.
        Map<String,Object> map = new HashMap<>();
        map.put("type","VIP-01");
        MobclickAgent.onEventObject(this,"VIP",map);

        if (enterType == 1) {
            MobclickAgent.onEvent(this, "Pay_start_show");
            LogUtils.e("1111", "getvip:Pay_start_show1");
        } else if (enterType == 2) {
            MobclickAgent.onEvent(this, "Pay_scansave_show");
            LogUtils.e("1111", "getvip:Pay_start_show2");
        } else if (enterType == 3) {
            MobclickAgent.onEvent(this, "Pay_scantrans_show");
        } else if (enterType == 4) {
            MobclickAgent.onEvent(this, "Pay_scanexport_show");
        } else if (enterType == 5) {
            MobclickAgent.onEvent(this, "Pay_origin_show");
        } else if (enterType == 6) {
            MobclickAgent.onEvent(this, "Giftbox_pay_show");
        } else if (enterType == 7) {
            MobclickAgent.onEvent(this, "Taskbuild_pay_show");
        } else if (enterType == 8) {
            MobclickAgent.onEvent(this, "GiftADExport_pay_show");
        }

        // initView has to run first, because initData writes into the title and date views that
        // initView looks up, and the product reply needs the adapter.
        initView();
        initData();
        //请求商品列表:
        BasicSubscribe.getProductList(new OnSuccessAndFaultSub(REQUEST_CODE_PEODUCT_LIST, this, ProductListModel.class));

        // Listens for BaseResp events on RxBus. An errCode of 0 is the WeChat SDK success code.
        // Any other code is only stored, and onResume later shows the failure dialog for it.
        mDisposable_login = RxBus.singleton().toObservable(BaseResp.class).subscribe(new Consumer<BaseResp>() {
            @Override
            public void accept(BaseResp baseResp) throws Exception {
                mBaseResp = baseResp;


                if (baseResp.errCode == 0) {
                    if (enterType == 1) {
                        MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_start_success");
                    } else if (enterType == 2) {
                        MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_scansave_success");
                    } else if (enterType == 3) {
                        MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_scantrans_success");
                    } else if (enterType == 4) {
                        MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_scanexport_success");
                    } else if (enterType == 5) {
                        MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_origin_success");
                    } else if (enterType == 6) {
                        MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Giftbox_pay_success");
                    } else if (enterType == 7) {
                        MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Taskbuild_pay_success");
                    } else if (enterType == 8) {
                        MobclickAgent.onEvent(GetOrRenewVipActivity.this, "GiftADExport_pay_success");
                    }
                    // Asks for the user info again so that the VIP state and expiry date shown
                    // reflect the purchase.
                    loginAgain();
                }


            }
        });
    }

    /**
     * Sends the device and current user info. The reply is handled by the REQUEST_CODE_LOGINAGAIN
     * branch of onSuccess.
     */
    private void loginAgain() {
        BasicSubscribe.loginAgain(UserInfoController.getInstance().getDeviceInfoEntity(), UserInfoController.getInstance().getAvailableUserInfo(), new OnSuccessAndFaultSub(REQUEST_CODE_LOGINAGAIN, this, UserInfoCoreModel.class));
    }

    /**
     * Sets the title and subtitle for one of three states: logged-in VIP with an expiry date,
     * logged-in non-VIP, or not logged in. It runs again after a successful loginAgain.
     */
    private void initData() {
        //判断是否登录
        if (UserInfoController.getInstance().isLogin()) {
            //判断是否vip
            if (UserInfoController.getInstance().isVip()) {
                // 更新到期时间
                mTvTitle.setText(getString(R.string.str_getOrRenewVipActivity_empty));
                // The expiry time is passed as the format argument of the term string.
                mTvDateTime.setText(getString(R.string.str_getOrRenewVipActivity_term,
                        UserInfoController.getInstance().getAvailableUserInfo().getExpiretime()));
            } else {
                //普通会员,更新
                mTvTitle.setText(getString(R.string.str_getOrRenewVipActivity_upToVip));
                mTvDateTime.setText(getString(R.string.str_getOrRenewVipActivity_normalMember));

            }
        } else {
            // 点击登录
            mTvTitle.setText(getString(R.string.str_getOrRenewVipActivity_upToVip));
            mTvDateTime.setText(getString(R.string.noLogin));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any loading dialog that was still open when the user left for a payment app.
        hideDialogWithState();

        // Only a WeChat response that arrived while the screen was away triggers the delayed
        // result dialog.
        if (mBaseResp != null) {
            // Waits 500 ms after resume before showing the dialog. The inner null check covers the
            // field having been cleared during that wait.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //从微信中返回
                    if (mBaseResp != null) {
                        // Success and failure dialogs use different request codes, the same
                        // pairing as the Alipay handler.
                        if (mBaseResp.errCode == 0) {
                            //成功
                            showDialogWithState(REQUEST_CODE_WXPAY, getString(R.string.buy_success), null);
                        } else {
                            //失败
                            showDialogWithState(REQUEST_CODE_PEODUCT_LIST, getString(R.string.buy_failed), null);
                        }

                    }
                    // Cleared so that a later resume does not show the same result again.
                    mBaseResp = null;
                }
            }, 500);
        }
    }


    private void initView() {
        findViewById(R.id.iv_getorrenewvip_back).setOnClickListener(this);
        mTvTitle = findViewById(R.id.iv_getorrenewvip_title);
        mTvDateTime = findViewById(R.id.tv_getorrenewvip_time);

        mTvGettingList = findViewById(R.id.tv_getorrenewvip_getttingMenuList);

        //支付方式
        mPayRGoup = findViewById(R.id.vip_pay_group);
        // The radio buttons also get the click listener, but onClick handles only the back button,
        // so the selection is tracked by the group listener below.
        mWeixinPayRbtn = findViewById(R.id.vip_weixin_pay);
        mAliPayRbtn = findViewById(R.id.vip_ali_pay);
        mWeixinPayRbtn.setOnClickListener(this);
        mAliPayRbtn.setOnClickListener(this);
        // check runs before the change listener is set, so the listener does not fire here;
        // payItemstr is therefore set by hand to match the WeChat default.
        mPayRGoup.check(R.id.vip_weixin_pay);
        payItemstr = getString(R.string.wxPay);
        mPayRGoup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the Alipay button counts as WeChat.
                if (checkedId != R.id.vip_ali_pay) {
                    payItemstr = getString(R.string.wxPay);
                } else {
                    payItemstr = getString(R.string.aliPay);
                }
            }
        });

        mRvVipItem = findViewById(R.id.rv_getorrenewvip_container);
        // Lays the product tiles out in two columns.
        WrapContentGridLayoutManager wrapContentGridLayoutManager = new WrapContentGridLayoutManager(this, 2);
        mRvVipItem.setLayoutManager(wrapContentGridLayoutManager);
        mRvVipItem.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Worked example: an even index (left column) gets right = 10, an odd index gets
                // left = 10, leaving a 20-pixel gap between columns. Index 3 also gets top = 20
                // because only the first row (indices 0 and 1) has no top gap.
                int index = parent.getChildLayoutPosition(view);
                if (index % 2 == 0) {
                    outRect.right = 10;
                } else {
                    outRect.left = 10;
                }
                if (index >= 2) {
                    outRect.top = 20;
                }
            }
        });
        // A tile tap starts a purchase at once with the selected channel; no channel popup is
        // shown on this path.
        mVipItemAdapter = new VipItemAdapter(this);
        mVipItemAdapter.setVipItemClick(new VipItemAdapter.VipItemClick() {
            @Override
            public void vipItemClick(ProductEntity product) {
                if (product != null) {
                    // Calls the two-argument buy, which checks the login, the token and that the
                    // channel app is installed.
                    buy(product.getPro_id(), payItemstr);
                }

                // Plain substring checks, so one description can send several VIP type events. Any
                // description containing the digit 7 sends VIP-02.
                if (product.getPro_desc().contains("7")) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("type","VIP-02");
                    MobclickAgent.onEventObject(GetOrRenewVipActivity.this,"VIP",map);
                }
                if (product.getPro_desc().contains("一个月")) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("type","VIP-03");
                    MobclickAgent.onEventObject(GetOrRenewVipActivity.this,"VIP",map);
                }
                if (product.getPro_desc().contains("三个月")) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("type","VIP-04");
                    MobclickAgent.onEventObject(GetOrRenewVipActivity.this,"VIP",map);
                }
                if (product.getPro_desc().contains("一年")) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("type","VIP-05");
                    MobclickAgent.onEventObject(GetOrRenewVipActivity.this,"VIP",map);
                }

                // The click event is chosen by enterType in the same way as the show event in
                // onCreate.
                if (enterType == 1) {
                    MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_start_click");
                } else if (enterType == 2) {
                    MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_scansave_click");
                } else if (enterType == 3) {
                    MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_scantrans_click");
                } else if (enterType == 4) {
                    MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_scanexport_click");
                } else if (enterType == 5) {
                    MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_origin_click");
                } else if (enterType == 6) {
                    MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Giftbox_pay_click");
                } else if (enterType == 7) {
                    MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Taskbuild_pay_click");
                } else if (enterType == 8) {
                    MobclickAgent.onEvent(GetOrRenewVipActivity.this, "GiftADExport_pay_click");
                }
            }
        });
        mRvVipItem.setAdapter(mVipItemAdapter);

        mIvBottomPoster = findViewById(R.id.iv_getorrenewvip_bottom_info);
        String url;
        // The poster language follows the device info versionlang: "zh" selects the Chinese image
        // and any other value the English one.
        if ("zh".equals(UserInfoController.getInstance().getDeviceInfoEntity().getVersionlang())) {
            url = "https://api.scanapp.example/api/hytq.png";
        } else {
            url = "https://api.scanapp.example/api/hytq_en.png";
        }
        // skipMemoryCache stops Glide from reusing an in-memory copy; disk caching is not
        // configured here.
        RequestOptions op = new RequestOptions().skipMemoryCache(true);
        Glide.with(this).load(url).apply(op).into(mIvBottomPoster);



        // Shows the list saved by the last successful fetch right away and hides the loading text.
        // If nothing is stored, the loading text stays until the server replies.
        String str = (String) SharedPreferencesHelper.getInstance().get(SP_VIPLIST,"");
        if (!TextUtils.isEmpty(str)) {
            mTvGettingList.setVisibility(View.GONE);
            Type type = new TypeToken<List<ProductEntity>>(){}.getType();
            // Gson needs the TypeToken to rebuild the generic List<ProductEntity> from the stored
            // JSON array.
            List<ProductEntity> list=new Gson().fromJson(str,type);
            mVipItemAdapter.setItemList(list);
        }


       tvEnterPro= findViewById(R.id.tv_enter);
        ivClose= findViewById(R.id.iv_close);

        tvEnterPro.setOnClickListener(v->{
            // Opens the store page for the package name given to MarketEvaluateHelper.
            MarketEvaluateHelper.getInstance(GetOrRenewVipActivity.this).gotoMark("com.scanner.discount");
        });
        ivClose.setOnClickListener(v->{
            finish();
        });
    }


    /**
     * Releases the popup and the RxBus subscription before super.onDestroy, so that no WeChat
     * event reaches this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (mPopupWindow != null) {
            mPopupWindow.onDestroy();
            mPopupWindow = null;
        }
        // Disposes only when still active, then drops the reference.
        if (mDisposable_login != null && !mDisposable_login.isDisposed()) {
            mDisposable_login.dispose();
            mDisposable_login = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; every other registered view falls through to default.
        switch (v.getId()) {
            case R.id.iv_getorrenewvip_back: {
                finish();
            }
            break;
            default:
                break;
        }
    }


    /**
     * Assigned only by the one-argument buy, which shows the channel popup; onDestroy releases it.
     */
    private MidItemPopuWindow mPopupWindow;


    //购买逻辑:
    private void buy(final String productId) {
        //保证本地用户信息的有效性
        if (!UserInfoController.getInstance().isLogin()) {
            // With no login, the login dialog opens and no popup is shown.
            LoginDialogUtils.toLogin(this);
            return;
        }
        String[] strings = new String[]{getString(R.string.wxPay), getString(R.string.aliPay)};
        // Lists both channels in a popup anchored on the main layout. The tapped label, not
        // payItemstr, decides the channel.
        mPopupWindow = MidItemPopuWindow.showAtLocation(this, getString(R.string.selectPay),
                strings, findViewById(R.id.layout_getorrenewvip_main), new MidItemPopuWindow.OperateBack() {
                    @Override
                    public void itemClick(MidItemPopuWindow popuWindow, String item) {
                        // The token is read when an item is tapped, not when the popup opens.
                        mToken = UserInfoController.getInstance().getAvailableUserInfo().getToken();
                        if (!TextUtils.isEmpty(mToken)) {
                            //微信支付
                            if (getString(R.string.wxPay).equals(item)) {
                                // If the WeChat app is missing, the method returns with a toast
                                // and the popup stays open.
                                if (!AppAvilibleUtils.isWeixinAvilible(GetOrRenewVipActivity.this)) {
                                    ToastUtils.showNormal(getString(R.string.no_weixin));
                                    return;
                                }
                                // The loading dialog is shown before the order request; onSuccess
                                // or onFault hides it.
                                showDialogWithState(REQUEST_CODE_ALIPAY, getString(R.string.loadingPay), null);
                                BasicSubscribe.wxpay(mToken, productId, new OnSuccessAndFaultSub(REQUEST_CODE_WXPAY, GetOrRenewVipActivity.this, WXPayModel.class));
                            } else if (getString(R.string.aliPay).equals(item)) {
                                if (!AppAvilibleUtils.isAliPayAvilible(GetOrRenewVipActivity.this)) {
                                    ToastUtils.showNormal(getString(R.string.no_alipay));
                                    return;
                                }
                                showDialogWithState(REQUEST_CODE_ALIPAY, getString(R.string.loadingPay), null);
                                BasicSubscribe.alipay(mToken, productId, new OnSuccessAndFaultSub(REQUEST_CODE_ALIPAY, GetOrRenewVipActivity.this, AliPayModel.class));
                            }
                        } else {
                            //用户信息无效,提示错误
                            showDialogWithState(REQUEST_CODE_PEODUCT_LIST, getString(R.string.str_getOrRenewVipActivity_infoErr), null);
                        }
                        // Closes the popup after an order request or after the token error dialog.
                        popuWindow.dismiss();
                    }

                    @Override
                    public void dismiss(MidItemPopuWindow popuWindow) {

                    }
                });
    }


    /*
     * 直接发起购买
     * */
    private void buy(final String productId, String payType) {

        //保证本地用户信息的有效性
        if (UserInfoController.getInstance().isVipForceLogin() && !UserInfoController.getInstance().isPhoneLogin()) {
            // When VIP purchase requires a login and the user has not logged in by phone, the
            // login screen opens from the app's current activity and the purchase is dropped.
            LoginActivity.startLoginActivity(GKAppLication.mCurrentActivity);
            return;
        }

        // An empty token shows the info-error dialog instead of starting an order.
        mToken = UserInfoController.getInstance().getAvailableUserInfo().getToken();
        if (!TextUtils.isEmpty(mToken)) {
            //微信支付
            if (getString(R.string.wxPay).equals(payType)) {
                if (!AppAvilibleUtils.isWeixinAvilible(GetOrRenewVipActivity.this)) {
                    ToastUtils.showNormal(getString(R.string.no_weixin));
                    return;
                }
                showDialogWithState(REQUEST_CODE_ALIPAY, getString(R.string.loadingPay), null);
                // The reply returns to onSuccess with REQUEST_CODE_WXPAY and is parsed as
                // WXPayModel.
                BasicSubscribe.wxpay(mToken, productId, new OnSuccessAndFaultSub(REQUEST_CODE_WXPAY, GetOrRenewVipActivity.this, WXPayModel.class));
            } else if (getString(R.string.aliPay).equals(payType)) {
                if (!AppAvilibleUtils.isAliPayAvilible(GetOrRenewVipActivity.this)) {
                    ToastUtils.showNormal(getString(R.string.no_alipay));
                    return;
                }
                showDialogWithState(REQUEST_CODE_ALIPAY, getString(R.string.loadingPay), null);
                // The reply returns to onSuccess with REQUEST_CODE_ALIPAY and is parsed as
                // AliPayModel.
                BasicSubscribe.alipay(mToken, productId, new OnSuccessAndFaultSub(REQUEST_CODE_ALIPAY, GetOrRenewVipActivity.this, AliPayModel.class));
            }
        } else {
            //用户信息无效,提示错误
            showDialogWithState(REQUEST_CODE_PEODUCT_LIST, getString(R.string.str_getOrRenewVipActivity_infoErr), null);
        }

    }


    /*

    网络请求结果
    1、支付宝
    2、微信
    3、商品列表
    4、刷新用户信息
    * */
    public static final int REQUEST_CODE_ALIPAY = 1000;
    /**
     * Each code tags both a network subscriber and the dialog state, so onSuccess and onFault can
     * tell the replies apart.
     */
    public static final int REQUEST_CODE_WXPAY = 1001;
    public static final int REQUEST_CODE_PEODUCT_LIST = 1002;
    public static final int REQUEST_CODE_LOGINAGAIN = 1003;

    /**
     * SharedPreferences key for the product list stored as JSON, written in onSuccess and read in
     * initView.
     */
    public static final String SP_VIPLIST = "sp_vip_list";

    /**
     * Routes replies by type. The Alipay and WeChat branches also check the model class; the list
     * and login branches cast directly. The loading dialog is hidden at the end unless the login
     * branch returns early.
     */
    @Override
    public void onSuccess(int type, Object o) {
        if ((REQUEST_CODE_ALIPAY == type) && (o instanceof AliPayModel)) {
            //支付宝
            AliPayModel result_ali = (AliPayModel) o;
            // State 1 means the server created the order and returned the Alipay order string;
            // otherwise the server message is shown as a toast.
            if (1 == result_ali.getResult().getState()) {
                final String orderInfo = result_ali.getResult().getGetAlipayURL();
                // payV2 blocks until the Alipay flow ends, so it runs off the main thread, and the
                // result map goes back to the main thread through mHandler tagged SDK_PAY_FLAG.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(GetOrRenewVipActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);

                    }
                };

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                ToastUtils.showNormal(result_ali.getResult().getMessage());
            }
        } else if ((REQUEST_CODE_WXPAY == type) && (o instanceof WXPayModel)) {
            //微信
            WXPayModel wxPayModel = (WXPayModel) o;
            // State 1 means the server returned signed prepay fields, which are copied field by
            // field into the PayReq sent to the WeChat app.
            if (1 == wxPayModel.getResult().getState()) {
                WXPayEntity wxPayEntity = wxPayModel.getResult().getWxpay();
                //唤起微信:
                IWXAPI msgApi = WXAPIFactory.createWXAPI(this, wxPayEntity.getAppid());
                // 将该app注册到微信
                msgApi.registerApp(wxPayEntity.getAppid());
                PayReq request = new PayReq();
                request.appId = wxPayEntity.getAppid();
                request.partnerId = wxPayEntity.getPartnerid();
                request.prepayId = wxPayEntity.getPrepayid();
                request.packageValue = wxPayEntity.getPackageValue();
                request.nonceStr = wxPayEntity.getNoncestr();
                request.timeStamp = wxPayEntity.getTimestamp();
                request.sign = wxPayEntity.getSign();
                // The pay outcome is not handled here; the BaseResp subscriber from onCreate and
                // onResume deal with it.
                msgApi.sendReq(request);

            } else {
                //提交失败
                ToastUtils.showNormal(wxPayModel.getResult().getMessage());
            }

        } else if ((REQUEST_CODE_PEODUCT_LIST == type)) {
            //获取商品列表成功:
            mTvGettingList.setVisibility(View.GONE);

            // The loading text is hidden whether or not the list request succeeded.
            ProductListModel listModel = (ProductListModel) o;
            if (1 == listModel.getResult().getState()) {
                List<ProductEntity> list = listModel.getResult().getData();
                // On success the adapter list is replaced and the same list is stored as JSON, so
                // the next opening can show it before the network answers.
                mVipItemAdapter.setItemList(list);

                String lis = new Gson().toJson(list);
                SharedPreferencesHelper.getInstance().put(SP_VIPLIST,lis);

            } else {
                // The failure toast uses the model's top-level message, not the result's message.
                ToastUtils.showNormal(listModel.getMsg());
            }
        } else if ((REQUEST_CODE_LOGINAGAIN == type)) {
            //调用对应的登录接口:请求回来后:更新
            UserInfoCoreModel model = (UserInfoCoreModel) o;
            UserInfoCoreEntity entity = model.getResult();
            // Any state other than 1 returns here, leaving the user info unchanged and skipping
            // the final dialog hide.
            if (entity.getState() != 1) {
                // 服务器出现错误
                return;
            }
            // Stores the new user, tells other subscribers with the "Refresh_UserInfo" string
            // event, and redraws this screen's header.
            UserInfoController.getInstance().setCurrentUserInfo(entity);
            //通知刷新
            RxBus.singleton().post("Refresh_UserInfo");
            //页面刷新
            initData();
        }
        hideDialogWithState();
    }

    /**
     * Any failed request clears GKAppLication.taskCount and freeCount when the screen was opened
     * with type 7, then shows the error and hides the dialog.
     */
    @Override
    public void onFault(int type, String errorMsg) {
        if (enterType == 7) {
            GKAppLication.taskCount = 0;
            GKAppLication.freeCount = 0;
        }

        ToastUtils.showNormal(errorMsg);
        hideDialogWithState();

    }

    /**
     * Message code for the Alipay result, set apart from the four request codes.
     */
    public static final int SDK_PAY_FLAG = 1004;
    /**
     * Runs on the thread that creates the activity. It receives the Alipay result from payThread
     * and also runs the delayed WeChat result dialog in onResume.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Wraps the raw map from payV2 so that the status code and result text can be
                    // read by name.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {


                        // Sends the same per-entry success events as the WeChat path in onCreate.
                        if (enterType == 1) {
                            MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_start_success");
                        } else if (enterType == 2) {
                            MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_scansave_success");
                        } else if (enterType == 3) {
                            MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_scantrans_success");
                        } else if (enterType == 4) {
                            MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_scanexport_success");
                        } else if (enterType == 5) {
                            MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Pay_origin_success");
                        } else if (enterType == 6) {
                            MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Giftbox_pay_success");
                        } else if (enterType == 7) {
                            MobclickAgent.onEvent(GetOrRenewVipActivity.this, "Taskbuild_pay_success");
                        } else if (enterType == 8) {
                            MobclickAgent.onEvent(GetOrRenewVipActivity.this, "GiftADExport_pay_success");
                        }
                        //成功
                        showDialogWithState(REQUEST_CODE_WXPAY, getString(R.string.buy_success), null);
                        // Unlike the WeChat path, the success dialog appears at once, followed by
                        // the same user refresh.
                        loginAgain();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        //失败原因:
                        showDialogWithState(REQUEST_CODE_PEODUCT_LIST, getString(R.string.buy_failed), null);
                    }
                }
                // Other message codes are ignored.
                break;

            }
        }
    };


}
