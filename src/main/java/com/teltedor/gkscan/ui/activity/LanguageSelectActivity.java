/*
 * Shows a searchable list of translation languages for either the source or the destination side
 * and returns the tapped entry to the caller as an activity result. onCreate reads the intent
 * extras, loads up to three recently used languages from the "Language" preferences, and appends
 * the full list parsed from a JSON asset; initData then builds the index bar and adapter. Tapping
 * an index letter scrolls to its first row. selectLanguage moves the choice to the front of the
 * recent list, saves it under the key for the current type, and finishes.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.model.entity.LanguageEntity;
import com.teltedor.gkscan.model.entity.LanguageListEntity;
import com.teltedor.gkscan.ui.adapter.LanguageAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.view.IndexLayout.IndexBar;
import com.teltedor.gkscan.view.IndexLayout.IndexLayout;
import com.teltedor.gkscan.view.IndexLayout.NormalDecoration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LanguageSelectActivity extends BaseActivity implements View.OnClickListener, LanguageAdapter.LanguageItemClick {

    /**
     * Intent extra keys and preference keys; the source and destination sides each keep their own
     * recent list.
     */
    public static final String SelectLanguage = "SelectLanguage";
    public static final String RESULT_LANGUAGE = "result_language";
    public static final String Type = "Type";
    public static final String LastUseLanguage_Src = "LastUseLanguage_Src";
    public static final String LastUseLanguage_Dest = "LastUseLanguage_Dest";


    private View mBtnBack;
    private View mBtnShare;
    private TextView mTvTitle;

    private RecyclerView mRvLanguageList;
    private LanguageAdapter mLanguageAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private IndexLayout mIndexLayout;


    /**
     * Hides the inherited Activity.RESULT_OK (-1) inside this class, so callers must compare the
     * result code against this value, 100.
     */
    public static final int RESULT_OK = 100;
    private String mSelectLanguage;
    public static final int TYPE_SRC = 101;
    public static final int TYPE_DEST = 102;
    /**
     * Any type value other than TYPE_SRC or TYPE_DEST reads and writes no recent list at all.
     */
    private int mType = TYPE_SRC;

    private List<LanguageEntity> mLanguageListData;
    /**
     * Recently chosen languages, newest first, capped at three entries by selectLanguage.
     */
    private ArrayList<LanguageEntity> mLocalLastUseList;

    /**
     * Callers get the chosen LanguageEntity back in onActivityResult under RESULT_LANGUAGE, with
     * the requestCode they passed here.
     */
    public static void startLanguageSelectActivityForResult(BaseActivity activity, int type, int requestCode, String language) {
        Intent intent = new Intent(activity, LanguageSelectActivity.class);
        intent.putExtra(SelectLanguage, language);
        intent.putExtra(Type, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);

        setTopTitleViewHeight(new View[]{findViewById(R.id.view_toptitle_top)});
        initView();

        mSelectLanguage = getIntent().getStringExtra(SelectLanguage);
        // If the extra is missing, the activity behaves as a source-language picker.
        mType = getIntent().getIntExtra(Type, TYPE_SRC);

        SharedPreferences language = getSharedPreferences("Language", Context.MODE_PRIVATE);
        String localLastUseLanguage = "";
        if (mType == TYPE_SRC) {
            localLastUseLanguage = language.getString(LastUseLanguage_Src, null);
        } else if (mType == TYPE_DEST) {
            localLastUseLanguage = language.getString(LastUseLanguage_Dest, null);
        }
        mLocalLastUseList = new ArrayList<>();
        // isEmpty covers both the null preference default and the initial empty string.
        if (!TextUtils.isEmpty(localLastUseLanguage)) {
            List<LanguageEntity> localLanguageEntities = JSON.parseArray(localLastUseLanguage, LanguageEntity.class);
            for (LanguageEntity localLanguageEntity : localLanguageEntities) {
                // Every recent entry is regrouped under the "#" header, whatever initial it was
                // saved with, so the recents sit together at the top.
                localLanguageEntity.setInitial("#");
            }
            mLocalLastUseList.addAll(localLanguageEntities);
        }
        LanguageListEntity languageListEntity = readFromAssets(this);
        List<LanguageEntity> allLanguageList = new ArrayList<>();
        if(mType == TYPE_SRC) {
            // The extra row built from translate_auto is offered only when picking a source
            // language.
            allLanguageList.add(new LanguageEntity("#", getString(R.string.translate_auto), ""));
        }
        // Row order is the auto row (source only), then the recents, then the full asset list, so
        // a recent language also appears again in its own letter group.
        allLanguageList.addAll(mLocalLastUseList);
        // A null from readFromAssets leaves only the auto row and the recents.
        if (languageListEntity != null && languageListEntity.getData() != null && languageListEntity.getData().size() > 0) {
            allLanguageList.addAll(languageListEntity.getData());
        }
        initData(allLanguageList);
    }

    /**
     * The header decoration and the index bar both read getInitial, so rows sharing an initial
     * must be adjacent for each letter to get one header.
     */
    private void initData(List<LanguageEntity> languageListEntities) {
        mLanguageListData = languageListEntities;
        NormalDecoration indexDecoration = new NormalDecoration() {
            @Override
            public String getHeaderName(int position) {
                return mLanguageListData.get(position).getInitial();
            }
        };
        // Collects distinct initials in order of first appearance; initials #, #, A, A, B give the
        // bar [#, A, B].
        List<String> lastMLanguageListData = new ArrayList<>();
        for (LanguageEntity entity : mLanguageListData) {
            if (!lastMLanguageListData.contains(entity.getInitial())) {
                lastMLanguageListData.add(entity.getInitial());
            }
        }
        mIndexLayout.getIndexBar().setIndexsList(lastMLanguageListData);

        mLanguageAdapter = new LanguageAdapter(this);
        mLanguageAdapter.addDatas(mLanguageListData, mSelectLanguage);
        mLanguageAdapter.setLanguageItemClick(this);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvLanguageList.addItemDecoration(indexDecoration);
        mRvLanguageList.setLayoutManager(mLinearLayoutManager);
        mRvLanguageList.setAdapter(mLanguageAdapter);
    }

    private void initView() {
        // toptitle
        mBtnBack = findViewById(R.id.iv_toptitle_text_back);
        mBtnBack.setOnClickListener(this);
        mBtnShare = findViewById(R.id.tv_toptitle_text_right);
        mBtnShare.setOnClickListener(this);
        mBtnShare.setVisibility(View.GONE);
        mTvTitle = findViewById(R.id.tv_toptitle_text_title);
        mTvTitle.setText(R.string.translation_title);

        mRvLanguageList = findViewById(R.id.rc_languageSelect_languageList);
        mIndexLayout = findViewById(R.id.il_languageSelect_bar);
        mIndexLayout.setIndexBarHeightRatio(0.7f);
        // Scrolls to the first row whose initial matches the tapped letter; offset 0 puts that row
        // at the top of the list.
        mIndexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
            @Override
            public void indexChanged(String index) {
                // Guards against a tap arriving before initData has set the list.
                if (mLanguageListData != null) {
                    for (int i = 0; i < mLanguageListData.size(); i++) {
                        if (index.equals(mLanguageListData.get(i).getInitial())) {
                            mLinearLayoutManager.scrollToPositionWithOffset(i, 0);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void selectLanguage(LanguageEntity languageEntity) {
        // Keeps a most-recently-used list. For [A, B, C], picking D gives [D, A, B, C], trimmed to
        // [D, A, B]; picking B gives [B, A, C].
        if (languageEntity == null) {
            return;
        }
        if (mLocalLastUseList != null) {
            LanguageEntity hasInListLanguage = null;
            for (LanguageEntity toHasInFinal : mLocalLastUseList) {
                // Matches by name, not by object identity, because stored recents are parsed
                // copies rather than the adapter's own entries.
                if ((toHasInFinal.getName()).equals(languageEntity.getName())) {
                    hasInListLanguage = toHasInFinal;
                }
            }
            // 删除旧数据
            mLocalLastUseList.remove(hasInListLanguage);
            // 添加新数据
            mLocalLastUseList.add(0, languageEntity);
            if (mLocalLastUseList.size() > 3) {
                mLocalLastUseList.remove(mLocalLastUseList.size() - 1);
            }
            String toWriteLanguage = JSON.toJSONString(mLocalLastUseList);
            SharedPreferences sharedPreferences = getSharedPreferences("Language", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (mType == TYPE_SRC) {
                edit.putString(LastUseLanguage_Src, toWriteLanguage);
            } else if (mType == TYPE_DEST) {
                edit.putString(LastUseLanguage_Dest, toWriteLanguage);
            }
            // commit writes synchronously, so the updated list is stored before the activity
            // finishes and is read the next time the picker opens.
            edit.commit();
        }
        Intent intent = new Intent();
        intent.putExtra(RESULT_LANGUAGE, languageEntity);
        // Uses this class's RESULT_OK of 100.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_toptitle_text_back:
                finish();
                break;
        }
    }

    /**
     * Chooses the Chinese or English asset by device language. Any failure while opening or
     * parsing returns null, which onCreate handles by skipping the full list.
     */
    public LanguageListEntity readFromAssets(BaseActivity context) {
        LanguageListEntity languageListEntity;
        try {
            String fileName = "";
            if (DeviceUtils.isChinese(context)) {
                fileName = "languageItem_cn.json";
            } else {
                fileName = "languageItem_en.json";
            }
            String readInString;
            // try-with-resources closes the asset stream even if reading throws.
            try (InputStream is = context.getAssets().open(fileName)) {
                readInString = readTextFromSDcard(is);
            }

            languageListEntity = JSON.parseObject(readInString, LanguageListEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            languageListEntity = null;
        }
        return languageListEntity;
    }

    //通过inputsteam读入字符串
    private String readTextFromSDcard(InputStream is) throws Exception {
        // Decodes the asset as UTF-8. Lines are joined without separators, so line breaks never
        // reach the JSON parser.
        InputStreamReader reader = new InputStreamReader(is, "utf-8");
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuilder buffer = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }
}
