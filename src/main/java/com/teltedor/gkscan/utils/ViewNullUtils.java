/*
 * Clears a view's running view animation and sets its click, long-click and touch listeners to
 * null, so the view holds none of those callbacks; a null view is skipped.
 */
package com.teltedor.gkscan.utils;

import android.view.View;

public class ViewNullUtils {

    public static void nullView(View view){
        if (view != null){
            view.clearAnimation();
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            view.setOnTouchListener(null);
            view.addOnLayoutChangeListener(null);
            view.removeCallbacks(null);
            view.removeOnAttachStateChangeListener(null);
            view.removeOnLayoutChangeListener(null);


        }
    }
}
