/*
 * Shows the result of recognising a general ID card: the stored image at the top and the
 * recognised field list below it, each row able to swipe open a delete button. onCreate reads an
 * ImgDaoEntity from the launching intent, builds the views and the list, then fills them in
 * initData. The share button turns the fields into plain text on a worker thread and opens the
 * bottom share menu on the UI thread. A static bitmap, when present, is shown in place of loading
 * the image path, and onDestroy passes it to BitmapUtils.destroyBitmap.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.bottomMenu.bottomShareMenu.BottomShareMenuFragment;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NormalCardItemEntity;
import com.teltedor.gkscan.ui.adapter.OcrCardAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.view.recyclerviewenhanced.RecyclerTouchListener;

import java.util.List;

/**
 * 证件识别界面，该界面显示识别出来的一般证件的信息
 */

public class OcrCardResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the ImgDaoEntity; it is read back with getSerializableExtra, so the
     * entity travels in serialized form.
     */
    public static final String Data_ImgDaoEntity = "Data_ImgDaoEntity";

    /**
     * Shared across instances: initData shows it directly when it is non-null and not recycled,
     * otherwise the image path is loaded through Glide.
     */
    public static Bitmap staticBitmap = null;

    /**
     * Starts this screen from any activity, passing the entity whose image and card fields are
     * displayed.
     */
    public static void startOcrCardResultActivity(Activity target, ImgDaoEntity imgDaoEntity) {
        Intent intent = new Intent(target, OcrCardResultActivity.class);
        intent.putExtra(Data_ImgDaoEntity, imgDaoEntity);
        target.startActivity(intent);
    }

    private View mMainLayout;

    private View mBtnBack, mBtnShare;

    private ImageView mIvImg;
    private RecyclerView mRvList;

    private List<NormalCardItemEntity> mList;
    private OcrCardAdapter mOcrCardAdapter;

    private ImgDaoEntity mImgDaoEntity;
    private String mImgUrl;
    private int mImgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ocr_card_result);

        setTopTitleViewHeight(findViewById(R.id.view_ocrcardresult_top));

        // These fields must be filled before initView and initData, because the list decoration
        // reads mList and initData loads mImgUrl into the image view.
        mImgDaoEntity = (ImgDaoEntity) getIntent().getSerializableExtra(Data_ImgDaoEntity);
        mList = mImgDaoEntity.getCardItemList();
        mImgUrl = mImgDaoEntity.getUsefulImg();
        mImgType = mImgDaoEntity.getCardType();

        initView();

        initData();

    }

    private void initData() {
        if(staticBitmap == null || staticBitmap.isRecycled()) {
            // skipMemoryCache makes Glide bypass its in-memory cache for this load, and fitCenter
            // scales the whole image to fit the view.
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(true)
                    .fitCenter();
            Glide.with(this).load(mImgUrl).apply(requestOptions).into(mIvImg);
        }else {
            mIvImg.setImageBitmap(staticBitmap);
        }
        // The adapter exists by now because initView created it in initRecycler.
        mOcrCardAdapter.setData(mList);
    }

    private void initView() {

        mBtnBack = findViewById(R.id.iv_ocrcardresult_back);
        mBtnBack.setOnClickListener(this);

        mBtnShare = findViewById(R.id.tv_ocrcardresult_share);
        mBtnShare.setOnClickListener(this);

        mMainLayout = findViewById(R.id.layout_ocrcardresult);

        mIvImg = findViewById(R.id.iv_ocrcardresult_img);
        mRvList = findViewById(R.id.rv_ocrcardresult_itemlist);

        initRecycler();
    }

    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvList.setLayoutManager(linearLayoutManager);
        // Adds a 2-pixel top gap for each position below mList.size(); with 3 fields, positions 0,
        // 1 and 2 each get the gap.
        mRvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int itemPosition, @NonNull RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                if (itemPosition < mList.size()) {
                    outRect.top = 2;
                }
            }
        });
        mOcrCardAdapter = new OcrCardAdapter(this, mRvList);
        // Swiping a row slides the foreground layout aside to reveal the background one; the
        // delete button is both an independent view and the swipe option, so taps on it go to
        // onSwipeOptionClicked.
        RecyclerTouchListener touchListener = new RecyclerTouchListener(this, mRvList);
        touchListener
                .setIndependentViews(R.id.btn_ocrcardact_del)
                .setSwipeOptionViews(R.id.btn_ocrcardact_del)
                .setSwipeable(R.id.layout_ocrcardact_rowFG, R.id.layout_ocrcardact_rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        String message = "";
                        if(viewID == R.id.btn_ocrcardact_del) {
                            // Position is shown 1-based, so a tap on the first row reports row 1.
                            message += "Add" + " clicked for row " + (position + 1);
                            Toast.makeText(OcrCardResultActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        mRvList.addOnItemTouchListener(touchListener);
        mRvList.setAdapter(mOcrCardAdapter);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_ocrcardresult_back:
                finish();
                break;
            case R.id.tv_ocrcardresult_share:
                // Nothing happens when the list is empty, and no loading dialog is shown.
                if(mList.size() > 0) {
                    showDialogWithState(1000, getString(R.string.loading), null);
                    // The thread keeps its own reference, so it still iterates the list even if
                    // onDestroy later sets mList to null.
                    final List<NormalCardItemEntity> list = mList;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder stringBuilder = new StringBuilder();
                            for(NormalCardItemEntity entity : list) {
                                // Each field becomes one line, "item : itemstring" ended by CRLF,
                                // for example "Number : 123\r\n".
                                stringBuilder.append(entity.getItem() + " : " + entity.getItemstring());
                                stringBuilder.append("\r\n");
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideDialogWithState();
                                    // onDestroy sets the entity to null, so this skips the menu if
                                    // the activity was torn down before the text was ready.
                                    if (mImgDaoEntity == null) return;
                                    String name = mImgDaoEntity.getName();
                                    // With no stored name, the Chinese default title is used for
                                    // the share.
                                    if(TextUtils.isEmpty(name)) name = "证件识别";
                                    BottomShareMenuFragment.showMenu(OcrCardResultActivity.this, name, null, stringBuilder.toString(), null);
                                }
                            });
                        }
                    }).start();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Releases the adapter, drops the references and detaches both click listeners before the
        // base class finishes teardown.
        BitmapUtils.destroyBitmap(staticBitmap);

        mOcrCardAdapter.onDestroy();
        mOcrCardAdapter = null;
        mList = null;
        mImgDaoEntity = null;
        mRvList = null;
        mIvImg = null;

        mBtnShare.setOnClickListener(null);

        mBtnBack.setOnClickListener(null);

        super.onDestroy();
    }
}
