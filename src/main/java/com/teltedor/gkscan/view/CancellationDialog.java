/*
 * Confirmation dialog with a sure and a cancel button; with no listener set, either button just
 * closes it, and with one set, the click is only forwarded, so the listener decides when to
 * dismiss.
 */
package com.teltedor.gkscan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.teltedor.gkscan.R;

/**
 * 注销账号确认框。 Both buttons only report to the listener, which dismisses.
 */
public class CancellationDialog extends Dialog implements View.OnClickListener {

    private Listener mListener;

    public CancellationDialog(Context context) {
        super(context);
        // Must run before onCreate sets the content; the transparent window background lets the
        // layout's own shape show without the default dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancellation);
        findViewById(R.id.tv_cancellationdialog_sure).setOnClickListener(this);
        findViewById(R.id.tv_cancellationdialog_cancel).setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            dismiss();
            return;
        }
        // Any other clicked view counts as cancel.
        if (v.getId() == R.id.tv_cancellationdialog_sure) {
            mListener.clickSure();
        } else {
            mListener.clickCancel();
        }
    }

    public interface Listener {
        void clickSure();

        void clickCancel();
    }
}
