/*
 * Shows a full-screen first-launch consent popup whose text links both titles to TextShowActivity,
 * and records acceptance in SharedPreferencesHelper under AGREEMENT. checkShow is the only way in:
 * it reads the flag, builds the popup with the caller's dismiss listener and posts the show.
 * mActivity is held from construction until a button is pressed, then cleared so the popup no
 * longer refers to the activity.
 */
package com.teltedor.gkscan.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.ui.activity.TextShowActivity;

/**
 * 首次启动的用户协议与隐私政策弹窗。
 * Agreeing stores the flag and closes the popup through the caller's dismiss listener. Disagreeing
 * closes the app without that listener, so nothing the caller starts on dismiss runs.
 */
public class AgreementPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Must appear verbatim in agreementpopu_content; a title that is not found gets no link.
     */
    private static final String AGREEMENT_TITLE = "《用户协议》";
    private static final String PRIVACY_TITLE = "《隐私政策》";

    /**
     * Serves the link taps and the finish on disagree; it is null once either button has been
     * pressed.
     */
    private Activity mActivity;

    /**
     * Shows the popup if the agreement has not been accepted yet and returns whether it did. The
     * popup is posted to the decor view, so it may be called from onCreate.
     */
    public static boolean checkShow(final Activity activity, PopupWindow.OnDismissListener dismissListener) {
        // With a default of false, a first launch always reaches the popup.
        boolean agreed = (Boolean) SharedPreferencesHelper.getInstance().get(SharedPreferencesHelper.AGREEMENT, false);
        if (agreed) {
            return false;
        }
        final AgreementPopupWindow popupWindow = new AgreementPopupWindow(activity, dismissListener);
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                // If the activity finishes before the post runs, the popup is never shown and the
                // dismiss listener never fires.
                if (!activity.isFinishing()) {
                    popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
                }
            }
        });
        // True tells the caller that the popup is pending and its dismiss listener is still to
        // come.
        return true;
    }

    private AgreementPopupWindow(Activity activity, PopupWindow.OnDismissListener dismissListener) {
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popu_agreement, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so back goes to the activity and cannot close the popup unanswered.
        setFocusable(false);
        // Outside taps cannot close it either, so only the two buttons end it.
        setOutsideTouchable(false);
        // Called on the agree path; the disagree path removes it before dismissing.
        setOnDismissListener(dismissListener);

        TextView tvContent = (TextView) view.findViewById(R.id.tv_agreementpopu_content);
        String content = activity.getString(R.string.agreementpopu_content);
        SpannableString spannableString = new SpannableString(content);
        setLinkSpan(spannableString, content, AGREEMENT_TITLE, TextShowActivity.TYPE_AGREEMENT);
        setLinkSpan(spannableString, content, PRIVACY_TITLE, TextShowActivity.TYPE_PRIVACY);
        tvContent.setText(spannableString);
        // Hides the background that LinkMovementMethod draws behind a pressed link.
        tvContent.setHighlightColor(Color.TRANSPARENT);
        // Without this movement method, the ClickableSpans get no taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.tv_agreementpopu_agree).setOnClickListener(this);
        view.findViewById(R.id.tv_agreementpopu_disagree).setOnClickListener(this);
    }

    /**
     * Every occurrence of title opens the text page of the given type (1 agreement, 2 privacy).
     */
    private void setLinkSpan(SpannableString spannableString, String content, String title, final int type) {
        final int linkColor = ContextCompat.getColor(mActivity, R.color.permission_xieyi_color);
        // Each search resumes after the previous match. Example: with the six-character title at
        // 10 and 30, spans cover 10 to 16 and 30 to 36.
        int start = content.indexOf(title);
        while (start >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // After a button press mActivity is null, so a late link tap does nothing.
                    if (mActivity != null) {
                        TextShowActivity.launch(mActivity, type);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkColor);
                    ds.setUnderlineText(false);
                }
            }, start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = content.indexOf(title, start + title.length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_agreementpopu_agree) {
            // Stored before dismiss, so the dismiss listener already sees the agreed state.
            SharedPreferencesHelper.getInstance().put(SharedPreferencesHelper.AGREEMENT, true);
            dismiss();
            mActivity = null;
        } else if (id == R.id.tv_agreementpopu_disagree) {
            // Kept locally because mActivity is cleared before finish is called.
            Activity activity = mActivity;
            // Removed first, so dismiss does not run the caller's listener.
            setOnDismissListener(null);
            dismiss();
            mActivity = null;
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
