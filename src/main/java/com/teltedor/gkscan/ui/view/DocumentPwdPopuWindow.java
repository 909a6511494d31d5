/*
 * Shows a full-screen popup over a tappable mask and runs a small state machine: mMode picks the
 * flow, mStep picks what the next PIN answers, and a TextWatcher feeds each complete entry to
 * pwdEntered. Every entry is hashed before it is compared, and only hashes are kept: mCheckPwd
 * holds the stored one and mFirstPwd the first of the two new entries. Fingerprint modes hide the
 * field and run a FingerprintManagerCompat authentication instead, tied to a CancellationSignal
 * that startMode, dismiss and onDestroy cancel. Results go to ResultBack with the lock index
 * passed to showAtLocation.
 */
package com.teltedor.gkscan.ui.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.MD5Utils;
import com.teltedor.gkscan.utils.ViewNullUtils;

/**
 * 文档密码弹窗。
 * The password is a 4-digit PIN, submitted as soon as the fourth digit is typed, and handed back
 * as its 32-character MD5. Modes:
 * 1000 set a password (typed twice); 1001 clear it (the stored one is checked first);
 * 1002 change it (the stored one, then the new one twice); 1003 check it;
 * 1004 check by fingerprint; 1005 enable fingerprint (one fingerprint check).
 * Modes 1000, 1001 and 1002 report only on success, a wrong entry shows a tip and asks again.
 * Mode 1003 reports a wrong PIN with ok false. 1004 and 1005 report every fingerprint attempt.
 */
public class DocumentPwdPopuWindow extends PopupWindow implements View.OnClickListener {

    public static final int MODE_SET = 1000;
    public static final int MODE_CLEAR = 1001;
    public static final int MODE_CHANGE = 1002;
    public static final int MODE_CHECK = 1003;
    public static final int MODE_FINGERPRINT_CHECK = 1004;
    public static final int MODE_FINGERPRINT_OPEN = 1005;
    /**
     * pwdEntered runs when the text reaches exactly this length; a text of any other length is not
     * handled.
     */
    public static final int PWD_LENGTH = 4;

    /**
     * STEP_OLD checks an entry against mCheckPwd, STEP_NEW takes the first new entry and
     * STEP_CONFIRM compares the second one with it.
     */
    private static final int STEP_OLD = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private Activity mActivity;
    private View mMask;
    private TextView mTvTitle;
    private TextView mTvTips;
    private EditText mEtPwd;
    private TextView mTvClear;
    private TextView mTvCancle;
    private ResultBack mResultBack;
    private FingerprintManagerCompat mFingerprintManager;
    private CancellationSignal mCancellationSignal;

    private int mMode = MODE_CHECK;
    /**
     * Not read here; it is handed back unchanged in pwdBack.
     */
    private int mLockIndex;
    private String mCheckPwd;
    private int mStep;
    private String mFirstPwd;

    public DocumentPwdPopuWindow(Activity activity) {
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popu_documentpwd, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Keeps the soft keyboard up and resizes the popup to fit above it, since the PIN is typed
        // on the keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mMask = view.findViewById(R.id.layout_documentpwd_mask);
        mMask.setOnClickListener(this);
        mTvTitle = (TextView) view.findViewById(R.id.tv_documentpwd_title);
        mTvTips = (TextView) view.findViewById(R.id.tv_documentpwd_tips);
        mEtPwd = (EditText) view.findViewById(R.id.et_documentpwd_pwd);
        mTvClear = (TextView) view.findViewById(R.id.tv_documentpwd_clear);
        mTvClear.setOnClickListener(this);
        mTvCancle = (TextView) view.findViewById(R.id.tv_documentpwd_cancle);
        mTvCancle.setOnClickListener(this);
        mEtPwd.addTextChangedListener(mPwdWatcher);

        mFingerprintManager = FingerprintManagerCompat.from(activity);
        // Every dismissal, by cancel, a mask tap or back, stops a fingerprint scan that is still
        // running.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                cancelFingerprint();
            }
        });
    }

    public void setResultBackListener(ResultBack resultBack) {
        mResultBack = resultBack;
    }

    /**
     * true when the device has a fingerprint sensor with at least one enrolled finger.
     */
    public boolean isSupport() {
        // Fingerprint calls throw SecurityException without the permission; that case counts as no
        // support.
        try {
            return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * The stored MD5 that modes 1001, 1002 and 1003 check the entry against.
     */
    public void setCheckPwd(String md5Pwd) {
        mCheckPwd = md5Pwd;
    }

    /**
     * lockIndex is handed back unchanged in pwdBack.
     */
    public void showAtLocation(View parent, int lockIndex) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mLockIndex = lockIndex;
        // Cleared so a half-finished set or change from an earlier showing does not carry over.
        mFirstPwd = null;
        startMode();
        // A call while already showing restarts the mode in place without showing a second window.
        if (!isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
        if (mMode == MODE_FINGERPRINT_CHECK || mMode == MODE_FINGERPRINT_OPEN) {
            startFingerprint();
        } else {
            mEtPwd.requestFocus();
        }
    }

    private void startMode() {
        // Any scan from an earlier mode is cancelled first, so switching to PIN entry or to the
        // clear flow leaves no fingerprint callback running.
        cancelFingerprint();
        boolean fingerprint = mMode == MODE_FINGERPRINT_CHECK || mMode == MODE_FINGERPRINT_OPEN;
        mEtPwd.setVisibility(fingerprint ? View.GONE : View.VISIBLE);
        // The clear link shows only while changing; tapping it switches this same popup to
        // clearing.
        mTvClear.setVisibility(mMode == MODE_CHANGE ? View.VISIBLE : View.GONE);
        switch (mMode) {
            case MODE_SET:
                mTvTitle.setText(R.string.documentpwd_title_set);
                toStep(STEP_NEW, R.string.documentpwd_input_new);
                break;
            case MODE_CLEAR:
                mTvTitle.setText(R.string.documentpwd_title_clear);
                toStep(STEP_OLD, R.string.documentpwd_input_old);
                break;
            case MODE_CHANGE:
                mTvTitle.setText(R.string.documentpwd_title_change);
                toStep(STEP_OLD, R.string.documentpwd_input_old);
                break;
            case MODE_FINGERPRINT_CHECK:
            case MODE_FINGERPRINT_OPEN:
                mTvTitle.setText(R.string.documentpwd_title_fingerprint);
                // Fingerprint modes set no step; with the field hidden no entry reaches
                // pwdEntered.
                mTvTips.setText(R.string.documentpwd_fingerprint_tips);
                break;
            default:
                mTvTitle.setText(R.string.documentpwd_title_check);
                toStep(STEP_OLD, R.string.documentpwd_input_pwd);
                break;
        }
    }

    private void toStep(int step, int tipsRes) {
        mStep = step;
        mTvTips.setText(tipsRes);
        // Emptying the field fires the watcher again with length 0, which is ignored.
        mEtPwd.setText("");
    }

    private final TextWatcher mPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing 1, 2, 3, 4 reaches length 4 on the last digit and submits; the
            // toStep call inside then clears the field for the next prompt.
            if (s.length() == PWD_LENGTH) {
                pwdEntered(s.toString());
            }
        }
    };

    private void pwdEntered(String pwd) {
        // Hashed once here; every comparison below is between hashes.
        String md5Pwd = MD5Utils.MD5_32bit(pwd);
        switch (mStep) {
            case STEP_OLD:
                // An empty or unset stored hash never matches, so any check run without
                // setCheckPwd fails.
                boolean right = !TextUtils.isEmpty(mCheckPwd) && mCheckPwd.equals(md5Pwd);
                if (mMode == MODE_CHECK) {
                    // On a wrong PIN the field is cleared and the tip shown before the host
                    // receives ok false.
                    if (!right) {
                        toStep(STEP_OLD, R.string.documentpwd_wrong);
                    }
                    back(right, md5Pwd);
                } else if (!right) {
                    toStep(STEP_OLD, R.string.documentpwd_wrong);
                } else if (mMode == MODE_CLEAR) {
                    // Clearing hands back "" as the new password hash.
                    back(true, "");
                } else {
                    // Changing goes on to the new PIN, which is then asked for twice like in set
                    // mode.
                    toStep(STEP_NEW, R.string.documentpwd_input_new);
                }
                break;
            case STEP_NEW:
                // Set mode starts at this step; change mode reaches it only after the old PIN
                // matched.
                mFirstPwd = md5Pwd;
                toStep(STEP_CONFIRM, R.string.documentpwd_input_again);
                break;
            case STEP_CONFIRM:
                // Example: 1234 then 1243 give different hashes, so the first is dropped and the
                // new PIN is asked for again; 1234 twice reports the hash of 1234.
                if (md5Pwd.equals(mFirstPwd)) {
                    back(true, md5Pwd);
                } else {
                    mFirstPwd = null;
                    toStep(STEP_NEW, R.string.documentpwd_not_same);
                }
                break;
        }
    }

    private void back(boolean ok, String md5Pwd) {
        if (mResultBack != null) {
            mResultBack.pwdBack(this, mLockIndex, mMode, ok, md5Pwd);
        }
    }

    private void startFingerprint() {
        // Without a sensor or an enrolled finger the host gets ok false at once, with a null hash.
        if (!isSupport()) {
            mTvTips.setText(R.string.documentpwd_fingerprint_unsupport);
            back(false, null);
            return;
        }
        mCancellationSignal = new CancellationSignal();
        try {
            // mCancellationSignal stays set while the scan runs; the callbacks and
            // cancelFingerprint test it to tell a live scan from a finished or cancelled one.
            mFingerprintManager.authenticate(null, 0, mCancellationSignal, mAuthCallback, null);
        } catch (SecurityException e) {
            mTvTips.setText(R.string.documentpwd_fingerprint_unsupport);
            back(false, null);
        }
    }

    private void cancelFingerprint() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private final FingerprintManagerCompat.AuthenticationCallback mAuthCallback =
            new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // Cleared so a later error from this finished scan is ignored.
                    mCancellationSignal = null;
                    // Hands back the hash set through setCheckPwd, or null if none was set.
                    back(true, mCheckPwd);
                }

                @Override
                public void onAuthenticationFailed() {
                    // A finger that does not match leaves the scan running, so every further
                    // attempt is reported as well.
                    if (mTvTips != null) {
                        mTvTips.setText(R.string.documentpwd_fingerprint_failed);
                    }
                    back(false, null);
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // Cancelling on dismiss reports an error too; it is no failed attempt.
                    if (mCancellationSignal == null || mCancellationSignal.isCanceled()) {
                        return;
                    }
                    // A real error ends the scan, so the signal is dropped before the host is
                    // told.
                    mCancellationSignal = null;
                    if (mTvTips != null) {
                        mTvTips.setText(errString);
                    }
                    back(false, null);
                }
            };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_documentpwd_clear) {
            // Clearing the password is offered while changing it; the stored one is asked first.
            mMode = MODE_CLEAR;
            // startMode resets the title, step and field for the clear flow.
            startMode();
        } else if (id == R.id.tv_documentpwd_cancle || id == R.id.layout_documentpwd_mask) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Emptied on every dismiss so a typed PIN is not shown next time; the watcher ignores the
        // empty text.
        if (mEtPwd != null) {
            mEtPwd.setText("");
        }
        super.dismiss();
    }

    /**
     * Dismisses and drops the references; the popup is not shown again afterwards.
     */
    public void onDestroy() {
        dismiss();
        // Also cancelled here for the case where the popup was not showing, since then the dismiss
        // listener does not run.
        cancelFingerprint();
        if (mEtPwd != null) {
            mEtPwd.removeTextChangedListener(mPwdWatcher);
        }
        ViewNullUtils.nullView(mMask);
        ViewNullUtils.nullView(mTvClear);
        ViewNullUtils.nullView(mTvCancle);
        mResultBack = null;
        mActivity = null;
    }

    public interface ResultBack {
        /**
         * ok tells whether the entry was accepted. md5Pwd is the new password's MD5 for 1000 and
         * 1002, "" for 1001, the entry's MD5 for 1003 and the checked one after a fingerprint.
         */
        void pwdBack(DocumentPwdPopuWindow popuWindow, int lockIndex, int mode, boolean ok, String md5Pwd);
    }
}
