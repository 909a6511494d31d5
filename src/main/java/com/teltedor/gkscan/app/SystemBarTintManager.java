/*
 * Lays a plain view, as tall as the status bar, at the top of the activity's decor view, and
 * colours it through the setters. It stays hidden until setStatusBarTintEnabled(true).
 */
package com.teltedor.gkscan.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar area of a translucent-status window (Android 4.4) by laying a view of
 * the status bar's height at the top of the decor view.
 */
public class SystemBarTintManager {

    private final View mStatusBarTintView;
    private final Activity mActivity;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // Hidden until setStatusBarTintEnabled(true), so creating the manager changes nothing on
        // screen.
        mStatusBarTintView.setVisibility(View.GONE);
        decorView.addView(mStatusBarTintView);
    }

    private static int getStatusBarHeight(Activity activity) {
        // Looks up the framework dimen by name; if it is not found, the tint view gets a height of
        // 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }

    public void setStatusBarTintResource(int colorRes) {
        // Resolves the colour resource against the activity, so themed colours follow its context.
        mStatusBarTintView.setBackgroundColor(ContextCompat.getColor(mActivity, colorRes));
    }
}
