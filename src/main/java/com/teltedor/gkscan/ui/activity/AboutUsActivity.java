/*
 * Shows the about screen: a white status bar, the app version with a "v" in front, a back control
 * in the title bar that closes the screen, and agreement and privacy items that open the text
 * page.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.PackageAndDeviceUtils;
import com.githang.statusbar.StatusBarCompat;

public class AboutUsActivity extends BaseActivity {

    /**
     * Opens this screen from the given activity; it needs no extras.
     */
    public static void launch(AppCompatActivity activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
    }

    private TopTitleBackView mTopView;
    private TextView mTvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initView();
    }

    private void initView() {
        mTopView = findViewById(R.id.ttbv_activityaboutus_toptitle);
        mTopView.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvVersion = findViewById(R.id.tv_activityaboutus_version);
        // The version name comes from PackageAndDeviceUtils, so a version name of 2.1 shows as
        // "v2.1".
        mTvVersion.setText("v" + PackageAndDeviceUtils.getVerName());
    }

    /**
     * Takes the clicked view. The agreement item opens text page 1 and the privacy item opens page
     * 2; any other id does nothing.
     */
    public void settingItemClick(View view) {
        switch (view.getId()) {
            case R.id.tv_newsetting_agreement:
                TextShowActivity.launch(this, 1);
                break;
            case R.id.tv_newsetting_privacy:
                TextShowActivity.launch(this, 2);
                break;
        }
    }
}
