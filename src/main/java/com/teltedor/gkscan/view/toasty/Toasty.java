package com.teltedor.gkscan.view.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Entry point of every toast in the app.
 */
public class Toasty {

    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
