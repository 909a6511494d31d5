/*
 * Hosts one settings detail page chosen by an int. lanuch stores the page type in the intent, and
 * onCreate sets up the top bar, reads the type back and passes it with this activity to
 * SettingDetailedManager.
 */
package com.teltedor.gkscan.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.manager.SettingDetailedManager;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.TopTitleBackView;

public class SettingDetailedActivity extends BaseActivity {
    public static final String PAGE_TYPE = "page_type";
    private SettingDetailedManager mSettingDetailedManager;

    private TopTitleBackView mTtbvTop;
    private LinearLayout mLayoutContainer;

    private int mPageType;

    /**
     * Callers pick the page here. PAGE_TYPE is the key that onCreate reads.
     */
    public static void lanuch(AppCompatActivity activity, int pageType) {
        Intent intent = new Intent(activity, SettingDetailedActivity.class);
        intent.putExtra(PAGE_TYPE, pageType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settiing_detailed);

        /**
         * TOP BAR
         */
        mTtbvTop = (TopTitleBackView) findViewById(R.id.ttbv_settingDetailed_toptitle);
        setTopTitleViewHeight(new View[]{mTtbvTop.getTopFitView()});
        mTtbvTop.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_settingDetailed_container);
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to -1 when the extra is missing. If there is no intent, the field keeps
            // its default of 0.
            mPageType = intent.getIntExtra(PAGE_TYPE, -1);
        }
        // Created last, after the layout and top bar are set up, so the manager receives an
        // activity whose views already exist.
        mSettingDetailedManager = new SettingDetailedManager(this, mPageType);
    }


}
