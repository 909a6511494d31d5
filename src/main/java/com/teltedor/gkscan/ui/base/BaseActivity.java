/*
 * Base activity for the app's screens, holding shared lifecycle wiring and UI helpers. onCreate
 * registers with EventBus and the activity manager, onResume and onPause report sessions to
 * MobclickAgent (except for the splash screen), and onStart applies a transparent status bar
 * unless a subclass declines through dealTopStatusView. A single reusable
 * LoadingSuccessFailedDialog can be shown, updated or hidden from any thread: calls off the main
 * thread go through runOnUiThread or the mHandler messages. startRxThread runs work on a new
 * thread behind a shared progress dialog. onDestroy undoes the registrations and clears the
 * handler, dialogs, Rx subscriptions and every view returned by findViewById.
 */
package com.teltedor.gkscan.ui.base;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.SystemBarTintManager;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.manager.GKActivityManager;
import com.teltedor.gkscan.model.EventBusEntity.DelImageDaoEntity;
import com.teltedor.gkscan.model.EventBusEntity.ImgServiceStateEntity;
import com.teltedor.gkscan.model.EventBusEntity.ScanLocalImgUseSpaceEntity;
import com.teltedor.gkscan.ui.activity.SplashActivity;
import com.teltedor.gkscan.ui.view.LoadingSuccessFailedDialog;
import com.teltedor.gkscan.ui.view.LoadingSuccessFailedDialog.PromptEnd;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FragmentActivity {
    protected SystemBarTintManager tintManager;
    /**
     * Message codes for mHandler; updateDialogText and hideDialogWithState send the first two from
     * threads other than the main thread.
     */
    public static final int HANDLER_HIDE_LOADINGDIALOG = 1000;
    public static final int HANDLER_SHOW_LOADINGDIALOG = 1001;
    public static final int HANDLER_SHOW_SHEDULE = 1002;

    /**
     * A no-argument Handler binds to the looper of the thread constructing the activity, which for
     * an activity is the main thread, so handleMessage can touch the dialog. The show code sets
     * the title from msg.obj as a String.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_HIDE_LOADINGDIALOG:
                    if (mLoadingSuccessFailedDialog != null) {
                        mLoadingSuccessFailedDialog.dismiss();
                    }
                    break;
                case HANDLER_SHOW_LOADINGDIALOG:
                    if (mLoadingSuccessFailedDialog != null) {
                        mLoadingSuccessFailedDialog.setTitleText((String) msg.obj);
                    }
                    break;

            }
        }
    };
    /**
     * 控件集合
     **/
    private List<View> views;


    @Override
    protected void onCreate(Bundle arg0) {
        // EventBus throws if an object registers twice, hence the check; registration happens
        // before super.onCreate so subscribers are live from the start.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this);
        }
        super.onCreate(arg0);
        views = new ArrayList<>();
        GKActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on every start; a subclass returns false from dealTopStatusView to keep its
        // own status bar handling.
        boolean needResetTopView = dealTopStatusView();
        if (needResetTopView) {
            topStatusView();
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * True from onResume until onPause, so other code can tell whether this activity is in the
     * foreground.
     */
    public boolean isFront = false;

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        // The splash activity is left out of the MobclickAgent session calls here.
        if (!(this instanceof SplashActivity)) {//开屏单独处理
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
        if (!(this instanceof SplashActivity)) {//开屏单独处理
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected synchronized void onDestroy() {
        // Teardown order matters: pending handler messages and runnables (such as the delayed
        // keyboard post) are dropped before the dialog they touch is destroyed, and clearing
        // mRxDisposables stops Rx consumers from dismissing dialogs after the activity is gone.
        if (EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().unregister(this);
        }
        tintManager = null;
        if (mHandler != null) {
            // Passing null removes every pending callback and message on this handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // 将在该Activity中获取的View置为null
        if (views != null && views.size() > 0) {
            for (View v : views) {
                if (v != null) {
                    ViewNullUtils.nullView(v);
                }
            }
        }
        GKActivityManager.getInstance().removeAct(this);
        mHandler = null;
        if (mLoadingSuccessFailedDialog != null) {
            if (mLoadingSuccessFailedDialog.isShowing()) {
                mLoadingSuccessFailedDialog.dismiss();
            }
            mLoadingSuccessFailedDialog.onDestroy();
            mLoadingSuccessFailedDialog = null;
        }
        // clear() disposes every subscription still running but leaves the container usable.
        mRxDisposables.clear();
        if (mProgressMaterialDialog != null && mProgressMaterialDialog.isShowing()) {
            mProgressMaterialDialog.dismiss();
        }
        super.onDestroy();

    }

    // 全屏显示的代码（必须在加载布局文件之前调用）
    protected void noTitle() {
        Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /** Set Full Screen Mode */
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 隐藏底部虚拟按钮
    protected void hideBottomUIMenu() {
        // API 12 to 18 can only hide the navigation bar. From 19, fullscreen plus immersive sticky
        // hides both bars and lets a swipe show them briefly before they hide again. Nothing
        // happens below 12.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower
            // api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

    }

    /**
     * From API 21 the translucent flag set just before is cleared again and replaced by drawing
     * behind a transparent status bar. API 19 and 20 keep the translucent flag and use a
     * SystemBarTintManager held in a local variable, so the tintManager field is not set here.
     */
    private void topStatusView() {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置沉浸式效果
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only the translucent-status bit in the window flags, leaving the other
        // flags unchanged.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * 判断还是否是主线程
     */
    public boolean isMainThread() {
        // A thread without a looper has a null myLooper, so this returns false for it.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    //显示虚拟键盘
    public void showSoftKeyboard() {
        // The keyboard is shown for the focused view; toggleSoftInput is used only when no view
        // has focus. This runs 100 ms later on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //显示键盘

                InputMethodManager inputMethodService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    inputMethodService.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    inputMethodService.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        }, 100);
    }

    //隐藏虚拟键盘
    public void hideSoftKeyboard(View selectView) {
        // A null view does nothing; otherwise the keyboard is hidden for the window that owns the
        // view.
        if (selectView != null)
            ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    selectView.getApplicationWindowToken(), 0);
    }

    /**
     * 设置状态栏
     */
    public void setTopTitleViewHeight(View... views) {
        setTopTitleViewHeight(views, ContextCompat.getColor(this, R.color.titleColor));
    }


    public void setTopTitleViewHeight(View[] views, int colorId) {
        // Looks up the platform status-bar height. If the resource is missing, the height stays
        // -1, which equals MATCH_PARENT.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int statusBarHeight = -1;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // Each view must already have layout params, because they are edited in place. Width -1 is
        // MATCH_PARENT, and colorId is used as a colour value, not a resource id.
        for (View view : views) {
            if (view != null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = statusBarHeight;
                layoutParams.width = -1;
                view.setBackgroundColor(colorId);
            }
        }

    }


    /**
     * 在UI线程开启反馈信息Dialog，在非UI线程调用时切换到UI线程
     *
     * @param state           状态
     * @param content         在下方显示的内容
     * @param promptFunction2 回调
     */
    public void showDialogWithState(final int state, final String content, final PromptEnd promptFunction2) {
        // Off the main thread the call is posted to the UI thread, so showDialog always runs
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(state, content, promptFunction2);
                }
            });
        } else {
            showDialog(state, content, promptFunction2);
        }
    }


    private LoadingSuccessFailedDialog mLoadingSuccessFailedDialog;
    private MaterialDialog mProgressMaterialDialog;//全局的缓冲dialog
    private final CompositeDisposable mRxDisposables = new CompositeDisposable();

    private synchronized void showDialog(int state, String content, PromptEnd promptFunction2) {
        // The dialog is created once with the first state and content, then reused; later calls
        // change it only through setState.
        if (mLoadingSuccessFailedDialog == null) {
            mLoadingSuccessFailedDialog = new LoadingSuccessFailedDialog(BaseActivity.this, state, content);
        }
        boolean isActDestroy = false;
        // Despite its name, isActDestroy is true while the activity is alive. Above API 17 it
        // checks isDestroyed, and on older versions isFinishing.
        if (Build.VERSION.SDK_INT > 17) {
            isActDestroy = !isDestroyed();
        } else {
            isActDestroy = !isFinishing();
        }
        // The dialog is shown only when not already showing and the activity is alive; a failed
        // show is swallowed, but setState still applies.
        if (!mLoadingSuccessFailedDialog.isShowing() && isActDestroy) {
            try {
                mLoadingSuccessFailedDialog.show();
            } catch (Exception e) {
                //显示失败时忽略
            }
        }
        mLoadingSuccessFailedDialog.setState(state, content, promptFunction2);
    }


    /**
     * Does nothing until showDialog has created the dialog. Off the main thread the text travels
     * in a HANDLER_SHOW_LOADINGDIALOG message.
     */
    public void updateDialogText(final String str) {
        if (mLoadingSuccessFailedDialog != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Message msg = mHandler.obtainMessage();
                msg.what = HANDLER_SHOW_LOADINGDIALOG;
                msg.obj = str;
                mHandler.sendMessage(msg);
            } else {
                mLoadingSuccessFailedDialog.setTitleText(str);
            }
        }
    }

    /**
     * 开启一个新的rx线程，并开启加载动画
     */
    public void startRxThread(boolean needDialog, boolean canBeTouch, String dialogStr, RxBack rxBack) {
        // The progress dialog is built on the first call, with its cancelable setting taken from
        // canBeTouch. Later calls only change the title, so they keep that first cancelable
        // setting.
        if (needDialog) {
            if (mProgressMaterialDialog == null) {
                mProgressMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(this, dialogStr, true).cancelable(canBeTouch).build();
            } else {
                mProgressMaterialDialog.setTitle(dialogStr);
            }
            mProgressMaterialDialog.show();
        }
        // Emits a single item after rxBack.run returns, which triggers the success consumer. A
        // null rxBack still emits, so only the dialog is dismissed.
        Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {//发送原材料
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                if (rxBack != null) {
                    rxBack.run();
                }
                e.onNext(1);
            }
        });
        Consumer consumer = new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (rxBack != null) {
                    rxBack.finish();
                }
                if (mProgressMaterialDialog != null && mProgressMaterialDialog.isShowing()) {//确保可以关闭
                    mProgressMaterialDialog.dismiss();
                }
            }
        };
        // run executes on a fresh thread, and finish and the dismissal follow on the main thread.
        // If run throws, onNext is never emitted: finish is not called, and the error consumer
        // dismisses the dialog.
        mRxDisposables.add(observable.subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressMaterialDialog != null && mProgressMaterialDialog.isShowing()) {
                            mProgressMaterialDialog.dismiss();
                        }
                    }
                }));

    }

    /**
     * run is called on a background thread; finish is called on the main thread only after run
     * completes without throwing.
     */
    public interface RxBack {
        void run();

        void finish();
    }


    /**
     * 隐藏反馈信息Dialog 可以在非UI线程调用
     */
    public synchronized void hideDialogWithState() {
        // Needs a created dialog and an activity that is not destroyed. Off the main thread it
        // sends HANDLER_HIDE_LOADINGDIALOG, or does nothing once onDestroy has cleared mHandler.
        // Any exception is swallowed.
        if (mLoadingSuccessFailedDialog != null) {
            if (!isDestroyed()) {
                try {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(HANDLER_HIDE_LOADINGDIALOG);
                        }
                    } else {
                        mLoadingSuccessFailedDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void showMask(final View maskView) {
        //alpha0-1
        ViewAnimationUtils.alpha(maskView, 300, 0, 1, new ViewAnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                maskView.setVisibility(View.VISIBLE);
            }
        });

    }

    public void hideMask(final View maskView) {
        //alpha1-0
        ViewAnimationUtils.alpha(maskView, 300, 1, 0, new ViewAnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                maskView.setVisibility(View.GONE);
            }
        });

    }

    public void hideDialogWithStateWithAlpha(int type) {
        if (mLoadingSuccessFailedDialog != null) {
            // Passes type to the dialog's own fading hide; does nothing when no dialog has been
            // created.
            mLoadingSuccessFailedDialog.hideWithAlpha(type);
        }
    }

    @Override
    public <T extends View> T findViewById(int resId) {
        // Every lookup is recorded, including repeated ids and null results. The list grows with
        // each call and is released only in onDestroy, which skips null entries.
        T view = super.findViewById(resId);
        views.add(view);
        return view;

    }

    /**
     * 处理子activity顶部图片的逻辑
     */
    protected boolean dealTopStatusView() {
        // The default applies the transparent status bar in onStart; subclasses override it to
        // return false and opt out.
        return true;
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanLocalImgUseSpaceEntity scanEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImgDaoEntityChangeEvent(ImgDaoEntity daoEntity) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImgDaoEntityServiceEvent(ImgServiceStateEntity daoEntity) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImgDaoEntityDelEvent(DelImageDaoEntity daoEntity) {

    }








}
