/*
 * Settings screen that shows the account and membership state, sends each row tap to another
 * screen or action, and runs local backup and restore. onCreate binds the views first, then reads
 * the current user and fills the account rows through initData. It fills them again whenever the
 * string "Refresh_UserInfo" arrives on the RxBus, and the quit action posts that same string, so
 * logging out redraws this screen. The backup row's title and its dialogs both depend on
 * read-storage permission and on whether DataBackupHelper reports a backup. refreshBeifenStatus
 * recomputes that title after a permission grant, a backup or a restore.
 */
package com.teltedor.gkscan.ui.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.DataBackup.DataBackupHelper;
import com.teltedor.gkscan.helper.SocieShareHelper;
import com.teltedor.gkscan.model.rxHolder.RxUserStateHolder;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.ui.activity.TextShowActivity;
import com.teltedor.gkscan.ui.activity.WebViewActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.LoginActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.ResetPwdActivity;
import com.teltedor.gkscan.ui.activity.quite.CancellVerificationPhoneActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.ItemWithMoreLayout;
import com.teltedor.gkscan.ui.view.RadioGroupPopWindow;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Popwindow标识符
     */
    public static final int RADIO_AUTOTRIM = 1000;// 单选框 设置是否启动自动矫正
    public static final int RADIO_AUTOFLITER = 1001;// 单选框 设置是否自动滤镜优化
    public static final int RADIO_USESYSTEMCAMERA = 1002;// 单选框 设置是否使用系统相机
    public static final int RADIO_USESYSTEMALBUM = 1003;// 单选框 设置是否使用系统相册
    public static final int RADIO_SHOWPICDETAILED = 1004;// 单选框 设置是否显示图片拍摄信息
    public static final int RADIO_SHOWTAG = 1005;// 单选框 设置是否显示tag


    /**
     * UI
     */
    private View mView;
    private TopTitleBackView mTtbvTop;
    private ItemWithMoreLayout mIwmlVip;
    // 带右标的layout
    private ItemWithMoreLayout mIwmlAccount;
    private ItemWithMoreLayout mIwmlResetPwd;
    private ItemWithMoreLayout mIwmlBusinese;
    private View mBtnQuit;
    private ItemWithMoreLayout mLogoutTv;
    private ItemWithMoreLayout mIwmlScanSetting;// 扫描设置
    private ItemWithMoreLayout mIwmlDocumentManager;// 文档管理
    private ItemWithMoreLayout mIwmlDocumentExport;// 文档导出
    private ItemWithMoreLayout mIwmlDocumentSafety;// 文档安全
    private ItemWithMoreLayout mIwmlDocumentBeifen;// 备份恢复
    private RadioGroupPopWindow mRadioGroupPopWindow;

    /**
     * Current user read from UserInfoController. It is replaced in onCreate and on each refresh
     * event, and nulled in onDestroy. initData reads it without a null check, so it must be set
     * before initData runs.
     */
    private UserInfoCoreEntity mUserEntity;
    /**
     * Subscription to string events on the RxBus. onDestroy disposes it so the callback stops
     * reaching this activity's views.
     */
    private Disposable mDisposable_refreshUser;
    /**
     * Progress dialog for the backup or restore that is running. Each helper callback dismisses
     * whichever dialog was stored here last.
     */
    private MaterialDialog mBeifenMaterialDialog;
    /**
     * Created on first use by getPermissions and reused after that.
     */
    private RxPermissions mRxPermissions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);
        // initView must come before initData, because initData writes into the item views that
        // initView looks up.
        initView();
        mUserEntity = UserInfoController.getInstance().getAvailableUserInfo();
        initData();
        //监听状态
        mDisposable_refreshUser = RxBus.singleton().toObservable(String.class).subscribe(new Consumer<String>() {
            @Override
            public void accept(String key) throws Exception {
                // Every other string on the bus is ignored. Only this key reloads the user and
                // redraws the account rows.
                if (key.equals("Refresh_UserInfo")) {
                    mUserEntity = UserInfoController.getInstance().getAvailableUserInfo();
                    initData();
                }
            }
        });

        // Sets the backup row title once at start. Later changes come from the permission, backup
        // and restore callbacks.
        refreshBeifenStatus();
    }


    /**
     * Fills the account rows from the login state and the membership flag. The account label falls
     * back from the phone number to the nickname, then to a fixed unknown-user string, when each
     * one is empty. For example, an empty tel with nickname "abc" shows "abc". When logged out,
     * the reset-password, quit and logout rows are hidden.
     */
    private void initData() {
        if (isLogin()) {
            String phone_or_mail = mUserEntity.getTel();
            if (TextUtils.isEmpty(phone_or_mail)) phone_or_mail = mUserEntity.getNickname();
            if (TextUtils.isEmpty(phone_or_mail))
                phone_or_mail = getString(R.string.unknownUser);
            mIwmlAccount.setRightInfo(phone_or_mail);
            mIwmlVip.setShowBottomLine(true);
            mIwmlResetPwd.setVisibility(View.VISIBLE);
            mBtnQuit.setVisibility(View.VISIBLE);
            mLogoutTv.setVisibility(View.VISIBLE);
        } else {
            //未登录
            mIwmlAccount.setRightInfo(getString(R.string.loginOrRegister));
            mIwmlVip.setRightInfo(getString(R.string.openVip));
            mIwmlResetPwd.setVisibility(View.GONE);
            mBtnQuit.setVisibility(View.GONE);
            mIwmlVip.setShowBottomLine(false);
            mLogoutTv.setVisibility(View.GONE);
        }
        //VIP用户信息
        if (mUserEntity.isIsvip()) {
            mIwmlVip.setRightInfo(getString(R.string.renew));
            mIwmlVip.setLeftTitle(getString(R.string.vipUser));
        } else {
            mIwmlVip.setRightInfo(getString(R.string.openVip));
            mIwmlVip.setLeftTitle(getString(R.string.normalUser));
        }

    }


    /**
     * 初始化View
     */
    private void initView() {
        mView = findViewById(R.id.layout_setting);
        /**
         * TOP BAR
         */
        mTtbvTop = (TopTitleBackView) findViewById(R.id.ttbv_setting_toptitle);
        setTopTitleViewHeight(new View[]{mTtbvTop.getTopFitView()});
        mTtbvTop.setTitle(getString(R.string.setting));
        mTtbvTop.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         *   账户信息设置
         */
        mIwmlAccount = (ItemWithMoreLayout) findViewById(R.id.iwml_setting_account);
        mIwmlAccount.setOnClickListener(this);

        mIwmlVip = (ItemWithMoreLayout) findViewById(R.id.iwml_setting_vip);
        mIwmlVip.setOnClickListener(this);

        mIwmlResetPwd = (ItemWithMoreLayout) findViewById(R.id.iwml_setting_resetpassword);
        mIwmlResetPwd.setOnClickListener(this);
        mLogoutTv = (ItemWithMoreLayout) findViewById(R.id.iwml_setting_logout);
        mLogoutTv.setOnClickListener(this);
        // These three rows have no field. They are only wired to onClick by their id.
        findViewById(R.id.iwml_setting_suggest).setOnClickListener(this);
        findViewById(R.id.iwml_setting_agreement).setOnClickListener(this);
        findViewById(R.id.iwml_setting_privacy).setOnClickListener(this);
        /**
         * 合作
         */
        mIwmlBusinese = (ItemWithMoreLayout) findViewById(R.id.iwml_setting_cooperate);
        // The right-hand text of the cooperation row shows the contact address constant, the same
        // one the click handler uses.
        mIwmlBusinese.setRightInfo(Constants.GK_Email);
        mIwmlBusinese.setOnClickListener(this);
        /**
         * 退出
         */
        mBtnQuit = findViewById(R.id.tv_setting_quit);
        mBtnQuit.setOnClickListener(this);


        /**
         * 扫描设置
         */

        mIwmlScanSetting = (ItemWithMoreLayout) findViewById(R.id.iwml_setting_scanSetting);
        mIwmlScanSetting.setOnClickListener(this);

        mIwmlDocumentManager = (ItemWithMoreLayout) findViewById(R.id.iwml_setting_documentManager);
        mIwmlDocumentManager.setOnClickListener(this);

        mIwmlDocumentExport = (ItemWithMoreLayout) findViewById(R.id.iwml_setting_documentExport);
        mIwmlDocumentExport.setOnClickListener(this);


        mIwmlDocumentSafety = (ItemWithMoreLayout) findViewById(R.id.iwml_setting_safety);
        mIwmlDocumentSafety.setOnClickListener(this);

        mIwmlDocumentBeifen = (ItemWithMoreLayout) findViewById(R.id.iwml_setting_beifen);
        mIwmlDocumentBeifen.setOnClickListener(this);


    }


    /**
     * On each finger-up, before normal dispatch, clears the touch state of the item rows held in
     * fields. The null checks cover events that arrive before initView has assigned them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (null != mIwmlScanSetting) mIwmlScanSetting.setTouch(false);
            if (null != mIwmlDocumentManager) mIwmlDocumentManager.setTouch(false);
            if (null != mIwmlDocumentExport) mIwmlDocumentExport.setTouch(false);
            if (null != mIwmlDocumentSafety) mIwmlDocumentSafety.setTouch(false);
            if (null != mIwmlAccount) mIwmlAccount.setTouch(false);
            if (null != mIwmlVip) mIwmlVip.setTouch(false);
            if (null != mIwmlResetPwd) mIwmlResetPwd.setTouch(false);
            if (null != mIwmlBusinese) mIwmlBusinese.setTouch(false);
        }

        // Returns the superclass result, so the event still reaches the views after the reset.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Disposes the bus subscription and destroys the popup, then drops the references before the
     * base teardown runs.
     */
    @Override
    protected void onDestroy() {
        if (!mDisposable_refreshUser.isDisposed()) {
            mDisposable_refreshUser.dispose();
            mDisposable_refreshUser = null;
        }
        if (mRadioGroupPopWindow != null) {
            mRadioGroupPopWindow.onDestroy();
            mRadioGroupPopWindow = null;
        }
        ViewNullUtils.nullView(mBtnQuit);
        mUserEntity = null;
        super.onDestroy();
    }

    /**
     * Static entry point that starts this screen from any activity.
     */
    public static void startSettingActivity(Activity context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iwml_setting_account:
                // Only starts login when the user is not logged in. A tap while logged in does
                // nothing.
                if (!isLogin()) {
                    LoginActivity.startLoginActivity(this);
                }
                break;
            case R.id.iwml_setting_suggest://帮助
                String url = "https://api.docscan.example/web/help.html";
                // A zh device language keeps the base help address unchanged. Any other language,
                // including a null one, gets the "?en" query appended.
                if ("zh".equals(UserInfoController.getInstance().getDeviceInfoEntity().getVersionlang()))
                    url += "";
                else
                    url += "?en";
                WebViewActivity.startWebViewActivity(SettingActivity.this, getString(R.string.help), url);
                break;
            case R.id.iwml_setting_agreement://用户协议
                // The int selects what TextShowActivity shows: 1 here for the user agreement, 2
                // below for the privacy policy.
                TextShowActivity.launch(this, 1);
                break;
            case R.id.iwml_setting_privacy:// 隐私政策
                TextShowActivity.launch(this, 2);
                break;
            case R.id.iwml_setting_vip:
                GetOrRenewVipActivity.launch(this);
                break;
            case R.id.iwml_setting_resetpassword:
                ResetPwdActivity.startResetPwdActivity(this);
                break;
            case R.id.iwml_setting_logout:
                CancellVerificationPhoneActivity.launch(this);
                break;
            case R.id.iwml_setting_scanSetting:// 扫描设置
                DocumentScanActivity.launch(this);
                break;
            case R.id.iwml_setting_documentManager:// 文档管理
                DocumentManagerActivity.launch(this);

                break;
            case R.id.iwml_setting_documentExport:// 文档导出

                DocumentExportActivity.launch(this);
                break;
            case R.id.iwml_setting_safety:// 文档安全
                DocumentSafetyActivity.launch(this);
                break;
            case R.id.iwml_setting_beifen:// 备份恢复设置
                // Without read-storage permission, this tap only offers to request it. The backup
                // dialogs appear on a later tap, once the permission is granted.
                if (!getPermissions().isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    MaterialDialogUtils.showBasicDialog(this, "提示","检测备份数据需要存储权限")
                            .positiveText("开启权限")
                            .negativeText("取消检测")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // request emits whether the permission was granted. Only a
                                    // grant refreshes the row title; a denial leaves it unchanged.
                                    getPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            if (aBoolean) {
                                                refreshBeifenStatus();
                                            }
                                        }
                                    });
                                }
                            })
                            .show();
                } else {
                    // Both checks are needed, because the dialog text reads the backup time from
                    // the holder. This uses second precision, unlike the row title.
                    if (DataBackupHelper.getInstance().hasDataBackup()
                            && DataBackupHelper.getInstance().getDataBackupHolder() != null) {
                        //有备份数据 提供重新开始备份  恢复数据选项
                        MaterialDialogUtils.showBasicDialog(this, "备份", "前备份当数据备份时间：" + TimeUtils.stampToStr_Second(DataBackupHelper.getInstance().getDataBackupHolder().getBackupData()))
                                .positiveText("取消")
                                .negativeText("重新备份")
                                .neutralText("恢复数据")
                                .onAny(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Positive is the cancel button here, so only negative
                                        // (back up again) and neutral (restore) act. Each one
                                        // opens a second confirm dialog before changing stored
                                        // data.
                                        if (which == DialogAction.NEGATIVE) {
                                            MaterialDialogUtils.showBasicDialog(SettingActivity.this, "注意", "重新备份将会删除原有备份数据，是否重新备份")
                                                    .positiveText("重新备份")
                                                    .negativeText("取消")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            beifenData();
                                                        }
                                                    })
                                                    .show();
                                        } else if (which == DialogAction.NEUTRAL) {
                                            MaterialDialogUtils.showBasicDialog(SettingActivity.this, "注意", "恢复数据将会删除现有数据，是否恢复")
                                                    .positiveText("确定恢复")
                                                    .negativeText("取消")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            recoverData();
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                })
                                .show();

                    } else {
                        //无备份数据  提供开始备份选项
                        MaterialDialogUtils.showBasicDialog(this, "备份", "是否备份当前数据")
                                .positiveText("开始备份")
                                .negativeText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        beifenData();
                                    }
                                })
                                .show();
                    }

                }


                break;
            case R.id.iwml_setting_cooperate:
                // Passes the business title string, an empty string and the contact address to
                // SocieShareHelper.
                SocieShareHelper.cooperateToEmail(SettingActivity.this, getString(R.string.business), "", new String[]{Constants.GK_Email});
                break;
            case R.id.tv_setting_quit:
                // Asks for confirmation before logging out. Cancel only dismisses the dialog.
                DialogUtils.showSelectDialog(this, true, getString(R.string.confirm_quit), new SelectDialog.BtnClickBack() {
                    @Override
                    public void rightOk(SelectDialog dialog) {
                        dialog.dismiss();
                        //清空用户数据
                        UserInfoController.getInstance().quitTel();
                        UserInfoController.getInstance().quitKeichain();
                        //还原成默认登陆
                        UserInfoController.getInstance().loginDefault();
                        // This is the string the subscription in onCreate watches, so this screen
                        // redraws itself as logged out. The RxUserStateHolder event goes to
                        // subscribers of that type.
                        RxBus.singleton().post("Refresh_UserInfo");
                        RxBus.singleton().post(new RxUserStateHolder(5000));
                    }

                    @Override
                    public void leftCancle(SelectDialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;

        }
    }

    /**
     * Login state here comes from the phone-login flag alone.
     */
    private boolean isLogin() {
        return UserInfoController.getInstance().isPhoneLogin();
    }


    /**
     * Builds RxPermissions on first call, bound to this activity, and returns the same instance
     * afterwards.
     */
    private RxPermissions getPermissions() {
        if (mRxPermissions == null) mRxPermissions = new RxPermissions(this);
        return mRxPermissions;
    }

    /**
     * Sets the backup row title from the same two conditions the row's click uses. Without
     * permission it offers to check for a backup. With a backup it shows the last backup time from
     * TimeUtils.stampToStr. Otherwise it shows a plain label. The null check returns early if this
     * is called before initView.
     */
    private void refreshBeifenStatus() {
        if (mIwmlDocumentBeifen == null) return;
        if (!getPermissions().isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mIwmlDocumentBeifen.setLeftTitle("检测本地备份数据");
        } else {
            if (DataBackupHelper.getInstance().hasDataBackup()
                    && DataBackupHelper.getInstance().getDataBackupHolder() != null) {
                mIwmlDocumentBeifen.setLeftTitle("备份(上次:" + TimeUtils.stampToStr(DataBackupHelper.getInstance().getDataBackupHolder().getBackupData()) + ")");//带有备份数据
            } else {
                mIwmlDocumentBeifen.setLeftTitle("备份");//无数据
            }

        }

    }

    /**
     * Shows a progress dialog, then starts the restore. The start callback is empty; error and
     * finish both show a toast, close the dialog and recompute the backup title.
     */
    private void recoverData() {
        mBeifenMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(SettingActivity.this, "正在恢复...", true).show();
        DataBackupHelper.getInstance().recover(new DataBackupHelper.RecoverCallBack() {
            @Override
            public void startRecover() {

            }

            @Override
            public void errorRecover(String error) {
                ToastUtils.showNormal("恢复失败：" + error);
                mBeifenMaterialDialog.dismiss();
                refreshBeifenStatus();
            }

            @Override
            public void finishRecover() {
                ToastUtils.showNormal("恢复成功");
                mBeifenMaterialDialog.dismiss();
                refreshBeifenStatus();
                // Runs this activity's resume path again after the data has been replaced.
                onResume();
            }
        });
    }

    /**
     * Same pattern as recoverData, for saving with this activity passed to the helper. Both
     * outcomes close the progress dialog and recompute the title, so after a successful save the
     * row shows the new backup time.
     */
    private void beifenData() {
        mBeifenMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(SettingActivity.this, "正在备份...", true).show();
        DataBackupHelper.getInstance().save(this, new DataBackupHelper.SaveCallBack() {
            @Override
            public void startSave() {

            }

            @Override
            public void errorSave(String error) {
                ToastUtils.showNormal("备份失败：" + error);
                mBeifenMaterialDialog.dismiss();
                refreshBeifenStatus();

            }

            @Override
            public void finishSave() {
                ToastUtils.showNormal("备份成功");
                mBeifenMaterialDialog.dismiss();
                refreshBeifenStatus();
            }
        });
    }


}
