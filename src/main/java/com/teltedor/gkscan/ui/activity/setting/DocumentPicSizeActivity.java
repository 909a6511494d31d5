/*
 * Lets the user choose one of four output picture sizes on a PicSizeSelectView, showing the chosen
 * dimensions as text and scaling a thumbnail to hint at the size. onCreate takes the config object
 * from GKConfigController and builds a four-entry list whose index is the selection level.
 * picSizeLevelBack maps a level to a size and a thumbnail scale, then writes the size and level
 * into that config. onPause hands the config back to the controller to save. For levels 0 to 2, a
 * null size entry shows a toast and falls back to level 3.
 */
package com.teltedor.gkscan.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.GKConfigHolder;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.PicSizeSelectView;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;

import java.util.ArrayList;

public class DocumentPicSizeActivity extends BaseActivity implements PicSizeSelectView.PicSizeBack{

    private TopTitleBackView mTtbvTop;
    private ImageView mIvThumb;
    private TextView mTvSize;
    private PicSizeSelectView mPssvPicLevel;

    /**
     * Edited in place by picSizeLevelBack and saved in onPause.
     */
    private GKConfigHolder mGKConfigHolder;
    /**
     * The list index equals the selection level (0 to 3); entries may be null, and
     * picSizeLevelBack checks for that.
     */
    private ArrayList<GKConfigHolder.CustomSize> mSizeList;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, DocumentPicSizeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_pic_size);
        mGKConfigHolder = GKConfigController.getInstance().getConfig();
        // The order of the adds defines the level mapping: 0 small, 1 mid, 2 big, 3 best.
        // picSizeLevelBack relies on this order and on there being at least four entries.
        mSizeList = new ArrayList<>();
        mSizeList.add(GKConfigHolder.SMALLSIZE);
        mSizeList.add(GKConfigHolder.MIDSIZE);
        mSizeList.add(GKConfigHolder.BIGSIZE);
        mSizeList.add(GKConfigHolder.BESTSIZE);

        initView();
    }

    private void initView() {
        mTtbvTop = (TopTitleBackView) findViewById(R.id.ttbv_picSize_toptitle);
        setTopTitleViewHeight(new View[] {mTtbvTop.getTopFitView()});
        mTtbvTop.setTitle(getString(R.string.picQuality));
        mTtbvTop.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DocumentPicSizeActivity.this.finish();
            }
        });
        mIvThumb = (ImageView) findViewById(R.id.iv_picSize_thumb);
        mTvSize = (TextView) findViewById(R.id.tv_picSize_text);
        mPssvPicLevel = (PicSizeSelectView) findViewById(R.id.pssv_picSize_level);
        mPssvPicLevel.setPicSizeBack(this);
        // Restores the stored level and size text 10 ms later through the thumbnail's handler; the
        // values come from the config, not from mSizeList.
        mIvThumb.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPssvPicLevel.setSelectDot(mGKConfigHolder.getPicSizeLevel());
                // The label shows height first, then width, as every size label on this screen
                // does.
                mTvSize.setText(getString(R.string.picSize) + mGKConfigHolder.getPicSize().getHeight() + " * " + mGKConfigHolder.getPicSize().getWidth());
            }
        }, 10);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the choice whether the user leaves by the back arrow or by
        // switching away.
        GKConfigController.getInstance().saveConfig(mGKConfigHolder);
    }

    @Override
    public void picSizeLevelBack(int level) {
        // The guard is needed because every branch below may index entry 3.
        if (mSizeList != null && mSizeList.size() >= 4) {
            // These defaults apply when level is outside 0 to 3. For example, level 5 matches no
            // case, so the best size is stored with level 2 at scale 1 and the text is left
            // unchanged.
            float scale = 1;
            GKConfigHolder.CustomSize picSize = mSizeList.get(3);
            int sizeLevel = 2;
            switch (level) {
                case 0:
                    picSize = mSizeList.get(0);
                    if (picSize != null) {
                        // A thumbnail scale below 1 shrinks the preview for the smallest size;
                        // larger levels use 1, 1.15 and 1.25.
                        scale = 0.8f;
                        sizeLevel = 0;
                        mTvSize.setText(getString(R.string.picSize) + picSize.getHeight() + " * " + picSize.getWidth());
                    } else {
                        ToastUtils.showNormal(getString(R.string.noSupportSize));
                        mPssvPicLevel.setSelectDot(3);
                        picSize = mSizeList.get(3);
                        sizeLevel = 3;
                    }
                    break;
                case 1:
                    picSize = mSizeList.get(1);
                    if (picSize != null) {
                        scale = 1;
                        sizeLevel = 1;
                        mTvSize.setText(getString(R.string.picSize) + picSize.getHeight() + " * " + picSize.getWidth());
                    } else {
                        ToastUtils.showNormal(getString(R.string.noSupportSize));
                        mPssvPicLevel.setSelectDot(3);
                        picSize = mSizeList.get(3);
                        sizeLevel = 3;
                    }
                    break;
                case 2:
                    picSize = mSizeList.get(2);
                    if (picSize != null) {
                        scale = 1.15f;
                        sizeLevel = 2;
                        mTvSize.setText(getString(R.string.picSize) + picSize.getHeight() + " * " + picSize.getWidth());
                    } else {
                        ToastUtils.showNormal(getString(R.string.noSupportSize));
                        mPssvPicLevel.setSelectDot(3);
                        picSize = mSizeList.get(3);
                        sizeLevel = 3;
                    }
                    break;
                case 3:
                    picSize = mSizeList.get(3);
                    if (picSize != null) {
                        scale = 1.25f;
                        sizeLevel = 3;
                        mTvSize.setText(getString(R.string.picSize) + picSize.getHeight() + " * " + picSize.getWidth());
                    } else {
                        ToastUtils.showNormal(getString(R.string.noSupportSize));
                        picSize = mSizeList.get(3);
                    }
                    break;
            }
            if (picSize != null) {
                // Stores a new CustomSize built from the chosen height and width together with the
                // matching level, so both values in the config change together.
                mGKConfigHolder.setPicSize(new GKConfigHolder.CustomSize(picSize.getHeight(), picSize.getWidth()));
                mGKConfigHolder.setPicSizeLevel(sizeLevel);
                // Animates the thumbnail to the scale chosen for this level.
                ViewAnimationUtils.scale(mIvThumb, 180, scale);
            }


        }
    }
}
