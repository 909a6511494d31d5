/*
 * Shows a dialog for new users. When the dialog is created, it saves the first-install flag and
 * the current time in milliseconds to shared preferences. Tapping the receive view opens
 * GetOrRenewVipActivity from the app's current activity and dismisses the dialog.
 */
package com.teltedor.gkscan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;

/**
 * 新人弹窗
 */
public class NewPeopleDialog extends Dialog {
    private Context mContext;
    private TextView receiveTv;


    public NewPeopleDialog(Context context) {
        // Theme 0 makes Dialog use the context's default dialog theme.
        this(context, 0);
        this.mContext = context;
    }

    public NewPeopleDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.teltedor.gkscan.R.layout.dialog_new_people);
        // Dialog.onCreate runs once per dialog instance, so these writes happen on that instance's
        // first show.
        SharedPreferencesHelper.getInstance().put("FIRST_INSTALL", true);
        String time = System.currentTimeMillis() + "";
        SharedPreferencesHelper.getInstance().putString("NEWPEOPLE_SHOW_TIME", time);
        receiveTv = (TextView) findViewById(R.id.dialog_receive);
        receiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches from the globally tracked current activity rather than from mContext.
                GetOrRenewVipActivity.launch(GKAppLication.mCurrentActivity, 1);
                dismiss();
            }
        });
    }

}
