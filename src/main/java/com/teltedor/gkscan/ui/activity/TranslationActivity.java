/*
 * Screen where the user edits source text, picks source and target languages, requests a
 * translation and shares both texts. initData restores the last target language from the
 * "Language" preferences and otherwise falls back to automatic-to-English; it then fills the
 * source box from the Intent. Pressing OK tries TranslateHelper first. If the helper returns empty
 * text, the request falls back to BasicSubscribe.translate, whose answer comes back through
 * onSuccess or onFault under INDEX_TRANSLATE. mLastTranStr remembers the source text plus both
 * language codes so that an identical repeat is skipped, and every failure path clears it so the
 * same request can be retried.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.bottomMenu.bottomShareMenu.BottomShareMenuFragment;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.TranslateHelper;
import com.teltedor.gkscan.model.entity.LanguageEntity;
import com.teltedor.gkscan.netNew.entity.TranslateEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.TranslateModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.ToastUtils;

import java.util.List;

/**
 * 翻译界面
 */
public class TranslationActivity extends BaseActivity implements View.OnClickListener, OnSuccessAndFaultListener {
    /**
     * These request codes are passed to LanguageSelectActivity, and onActivityResult compares
     * against REQUEST_SRC to decide whether the pick updates the source or the target language.
     */
    public static final int REQUEST_SRC = 1000;//翻译的源语言
    public static final int REQUEST_DEST = 1001;//翻译目标语言
    /**
     * Passed to OnSuccessAndFaultSub as the index, so onSuccess can recognise the server
     * translation response.
     */
    public static final int INDEX_TRANSLATE = 1002;//可直接进行输入的翻译

    private Handler mHandler = new Handler();
    //布局部分
    private View mMainLayout;
    private TextView mTvTitle;
    private View mBtnBack;
    private View mBtnShare;
    private TextView mTvSrcLanguage;//原始语言
    private EditText mEtSrc;//原始文字
    private View mBtnOK;//确定按钮
    private TextView mTvDestLanguage;//目标语言（翻译结果的语言）
    private EditText mEtDest;//翻译后的文字
    /**
     * Holds the source text, the destination code and the source code concatenated from the last
     * request. An empty value means no request is remembered.
     */
    private String mLastTranStr = "";

    //数据部分
    public static final String TranslationStr = "TranslationStr";
    public static final String ArticleName = "ArticleName";
    private String mArticleName;
    private String mSrcStr;
    private String mDestStr;
    private LanguageEntity mSrcLanguageEntity;
    private LanguageEntity mDestLanguageEntity;

    /**
     * The content fills the source box, and the article name becomes the share title.
     */
    public static void startTranslationActivity(BaseActivity baseActivity, String articleName, String content) {
        Intent intent = new Intent(baseActivity, TranslationActivity.class);
        intent.putExtra(TranslationStr, content);
        intent.putExtra(ArticleName, articleName);
        baseActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);
        setTopTitleViewHeight(findViewById(R.id.view_toptitle_top));
        initView();
        initData(getIntent());
    }

    private void initData(Intent intent) {
        // The defaults are an automatic source with an empty code, which the OK handler turns into
        // "auto" for TranslateHelper, and a target of English with code "en".
        mSrcLanguageEntity = new LanguageEntity("#", getString(R.string.translate_auto), "");
        mDestLanguageEntity = new LanguageEntity("#", getString(R.string.translate_english), "en");

        //从配置文件里加载
        SharedPreferences preferences = getSharedPreferences("Language", MODE_PRIVATE);
        //目标语言
        String language = preferences.getString("LastUseLanguage_Dest", null);
        if (!TextUtils.isEmpty(language)) {
            // The stored value is a JSON array of languages. Each entry has its initial reset to
            // "#", and only the first entry becomes the target.
            List<LanguageEntity> languageEntities = JSON.parseArray(language, LanguageEntity.class);
            if (null != languageEntities) {
                for (LanguageEntity languageEntity : languageEntities) {
                    languageEntity.setInitial("#");
                }
            }
            if (null != languageEntities && languageEntities.size() > 0) {
                mDestLanguageEntity = languageEntities.get(0);
            }
        }
        setSrcLanguageEntity(mSrcLanguageEntity);
        setDestLanguageEntity(mDestLanguageEntity);

        // Both language labels are already set at this point, so a null Intent only skips the
        // prefilled text.
        if (null == intent) {
            return;
        }
        mArticleName = intent.getStringExtra(ArticleName);
        mSrcStr = intent.getStringExtra(TranslationStr);
        mEtSrc.setText(mSrcStr);
    }

    private void initView() {
        mMainLayout = findViewById(R.id.layout_translation_main);
        //topTitle部分
        mBtnBack = this.findViewById(R.id.iv_toptitle_text_back);
        mBtnBack.setOnClickListener(this);
        mBtnShare = this.findViewById(R.id.tv_toptitle_text_right);
        mBtnShare.setOnClickListener(this);
        mTvTitle = this.findViewById(R.id.tv_toptitle_text_title);
        mTvTitle.setText(R.string.translation_title);

        //确定按钮
        mBtnOK = this.findViewById(R.id.tv_translation_ok);
        mBtnOK.setOnClickListener(this);

        mTvSrcLanguage = findViewById(R.id.tv_translation_srcLanguage);
        mTvSrcLanguage.setOnClickListener(this);
        mTvDestLanguage = findViewById(R.id.tv_translation_destLanguage);
        mTvDestLanguage.setOnClickListener(this);
        //原始文本
        mEtSrc = findViewById(R.id.et_translation_src);
        mEtSrc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps mSrcStr in step with the source box, including the setText made in
                // initData, so that OK and share always read the current text.
                mSrcStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //目标文本（翻译结果）
        mEtDest = findViewById(R.id.et_translation_dest);
        mEtDest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mDestStr follows both translation results written by setDestStr and manual edits
                // of the result box, and the share text uses whichever came last.
                mDestStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toptitle_text_back:
                finish();
                break;
            case R.id.tv_toptitle_text_right: {
                // Without a passed name, the share title becomes the new-project label followed by
                // the current time.
                if (TextUtils.isEmpty(mArticleName)) {
                    //当前时间作为默认存储名称,防止出现 null
                    mArticleName = getString(R.string.newProj) + TimeUtils.stampToStr(TimeUtils.getTimeStmp());
                }

                StringBuilder content = new StringBuilder();
                String strSrc = getString(R.string.originalArticle);
                String strDest = getString(R.string.translateArticle);
                // The share body is the source label and text, four line breaks, then the target
                // label and text; a null mDestStr becomes empty. For example,
                // "Original:\r\nhi\r\n\r\n\r\n\r\nTranslation:\r\n".
                content.append(strSrc + ":\r\n" + mSrcStr + "\r\n\r\n\r\n\r\n");
                content.append(strDest + ":\r\n" + (mDestStr == null ? "" : mDestStr));

                BottomShareMenuFragment.showMenu(TranslationActivity.this, mArticleName, null, content.toString(), null);

                break;
            }
            case R.id.tv_translation_srcLanguage:
                // The current language name is passed to the picker, and the REQUEST_* code routes
                // the answer back through onActivityResult.
                LanguageSelectActivity.startLanguageSelectActivityForResult(this, 0x65, REQUEST_SRC, mSrcLanguageEntity.getName());
                break;
            case R.id.tv_translation_destLanguage:
                LanguageSelectActivity.startLanguageSelectActivityForResult(this, 0x66, REQUEST_DEST, mDestLanguageEntity.getName());
                break;
            case R.id.tv_translation_ok: {//在线翻译
                showDialogWithState(1000, getString(R.string.loading), null);
                // For example, source "hello" with target "en" and an automatic source "" gives
                // "helloen". Pressing OK again without changing anything matches this key, so the
                // dialog is closed after 500 ms and no request is sent.
                String newStr = mSrcStr + mDestLanguageEntity.getCode() + mSrcLanguageEntity.getCode();
                if (!TextUtils.isEmpty(mLastTranStr) && mLastTranStr.equals(newStr)) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideDialogWithState();
                        }
                    }, 500);
                    return;
                }

                // Recorded before the request runs, and cleared again if the request fails.
                mLastTranStr = "" + newStr;
                String from="";
                // An empty source code means automatic detection. TranslateHelper receives "auto",
                // while the fallback server call below receives the raw empty code.
                if (!TextUtils.isEmpty(mSrcLanguageEntity.getCode())){
                    from=mSrcLanguageEntity.getCode();
                }else {
                    from="auto";
                }
                TranslateHelper translateHelper=new TranslateHelper();
                translateHelper.translate(from, mDestLanguageEntity.getCode(), mSrcStr, new TranslateHelper.TranslateCallback() {
                    @Override
                    public void onTranslateDone(String destText) {
                        // An empty helper result starts the server request. The loading dialog
                        // stays open until onSuccess or onFault hides it.
                        if (!TextUtils.isEmpty(destText)) {
                            setDestStr(destText);
                            hideDialogWithState();
                        } else {
                            BasicSubscribe.translate(UserInfoController.getInstance().getAvailableUserInfo().getToken(),
                                    mSrcStr, mDestLanguageEntity.getCode(), mSrcLanguageEntity.getCode(),
                                    new OnSuccessAndFaultSub(INDEX_TRANSLATE, TranslationActivity.this, TranslateModel.class));
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onSuccess(int index, Object o) {
        // The dialog is hidden first, so every outcome below closes it.
        hideDialogWithState();
        switch (index) {
            case INDEX_TRANSLATE:
                TranslateModel translateModel = (TranslateModel) o;
                // Only status 1000 with a non-null entity whose state is 1 fills the target box.
                // Every other combination shows a message and clears mLastTranStr so that the same
                // request can be sent again.
                if (1000 == translateModel.getStatus()) {
                    TranslateEntity translateEntity = translateModel.getResult();
                    if (translateEntity != null) {
                        if (translateEntity.getState() == 1) {
                            setDestStr(translateEntity.getResult());
                        } else {
                            ToastUtils.showNormal(translateEntity.getMessage());
                            mLastTranStr = "";
                        }
                    } else {
                        ToastUtils.showNormal(getString(R.string.tryAgain));
                        mLastTranStr = "";
                    }

                } else {
                    ToastUtils.showNormal(translateModel.getMsg());
                    mLastTranStr = "";
                }

                break;
        }
    }

    @Override
    public void onFault(int index, String str) {
        // Any network failure closes the dialog, shows the error text and forgets the last
        // request, so that pressing OK retries it.
        hideDialogWithState();
        ToastUtils.showNormal(str);
        mLastTranStr = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 100 is handled, and other results keep the current languages. Any
        // request code other than REQUEST_SRC updates the target language.
        switch (resultCode) {
            case 100:
                if (requestCode == REQUEST_SRC) {
                    LanguageEntity srcLanguage = (LanguageEntity) data.getSerializableExtra("result_language");
                    setSrcLanguageEntity(srcLanguage);
                } else {
                    LanguageEntity destLanguage = (LanguageEntity) data.getSerializableExtra("result_language");
                    setDestLanguageEntity(destLanguage);
                }

                break;
        }
    }

    /**
     * Stores the entity and shows its name. It is used both for the restored defaults and for
     * picker results, so the label and the field never diverge.
     */
    private void setSrcLanguageEntity(LanguageEntity srcLanguageEntity) {
        mSrcLanguageEntity = srcLanguageEntity;
        mTvSrcLanguage.setText(mSrcLanguageEntity.getName());
    }

    public void setDestLanguageEntity(LanguageEntity destLanguageEntity) {
        mDestLanguageEntity = destLanguageEntity;
        mTvDestLanguage.setText(mDestLanguageEntity.getName());
    }

    public void setDestStr(String destStr) {
        // An empty result is ignored, and the previous translation stays in both the box and
        // mDestStr.
        if (TextUtils.isEmpty(destStr))
            return;
        mDestStr = destStr;
        mEtDest.setText(destStr);
        mEtDest.setFocusable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
