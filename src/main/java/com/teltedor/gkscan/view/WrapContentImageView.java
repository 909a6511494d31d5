/*
 * Image view that adds nothing to GKImageView; each of its three constructors passes its arguments
 * straight to the matching parent constructor.
 */
package com.teltedor.gkscan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltedor.gkscan.ui.view.GKImageView;

public class WrapContentImageView extends GKImageView {
    public WrapContentImageView(Context context) {
        super(context);
    }

    public WrapContentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
