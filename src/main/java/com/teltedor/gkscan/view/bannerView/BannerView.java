package com.teltedor.gkscan.view.bannerView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.teltedor.gkscan.R;

/**
 * Banner of the main list that invites to the reward page; the screen handles its click.
 * Without a text from the layout it shows the default invitation on its own background.
 */
public class BannerView extends AppCompatTextView {

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.bannerview_text);
        }
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.shape_bannerview_bg);
        }
        setGravity(Gravity.CENTER);
    }
}
