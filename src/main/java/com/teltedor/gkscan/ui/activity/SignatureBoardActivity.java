/*
 * Full-screen landscape board where the user either draws a signature by hand or types text, then
 * stores the result as a PNG and prepends it to the signature list kept in shared preferences
 * under "SignList". A radio group switches between the hand panel and the text panel, and
 * whichever panel is visible decides what Finish and Clear act on. Finish turns typed text into a
 * bitmap sized to the text field, scales any bitmap with a 500x500 limit, writes it at quality 70,
 * and sets result code SIGN_RESULT with hasBitmap false. finish restores portrait orientation
 * before closing.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.model.entity.LocalSignEntity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.SoftKeyboardUtils;
import com.teltedor.gkscan.view.HeadWritingView.SmartDrawingView;

import java.util.List;

/**
 * 写字，手写界面
 */
public class SignatureBoardActivity extends BaseActivity implements View.OnClickListener {

    private View mBtnBack;
    private View mBtnBack1;
    private RadioGroup mRgToggle;
    private RadioButton mRbHandwrite;//手写按钮
    private RadioButton mRbText;     //文字按钮
    private GKImageView mIvColorBlue;
    private GKImageView mIvColorBlack;
    private GKImageView mIvColorRed;
    private View mBtnFinish;
    private View mBtnClear;
    private View mLayoutHand;
    private View mTvHandTips;
    private SmartDrawingView mSdvHandWrite;
    private RelativeLayout mLayoutText;
    private EditText mEtText;
    private InputMethodManager mInputMethodManager;
    /**
     * Set on Finish from the drawing or the rendered text, and released with destroyBitmap once
     * its scaled copy exists.
     */
    private Bitmap mRetBitmap = null;

    public static final String SIGN_RESULT_HASBITMAP = "hasBitmap";
    public static final int SIGN_RESULT = 1000;

    /**
     * Started with plain startActivity; the custom enter and exit animations are applied right
     * after the start call.
     */
    public static void launch(SignatureActivityZoom activity) {

        Intent intent = new Intent(activity, SignatureBoardActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.act_skip_in_anim, R.anim.act_skip_out_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //强制设置为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The orientation and the no-title window feature are requested before super.onCreate, and
        // requestWindowFeature must come before any content is set.
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_signatureboard);

        initView();

        // ADJUST_NOTHING keeps the board from resizing or panning when the keyboard opens for text
        // mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    private void initView() {
        //返回
        mBtnBack1 = findViewById(R.id.btn_signactivity_back);
        mBtnBack1.setOnClickListener(this);

        //标签班
        mRgToggle = findViewById(R.id.rg_signactivity_toggle);
        mRbHandwrite = findViewById(R.id.rb_signactivity_handWrite);
        mRbText = findViewById(R.id.rb_signactivity_text);
        initRgToggle();

        //选择颜色
        mIvColorBlue = findViewById(R.id.btn_signactivity_colorBlue);
        mIvColorBlack = findViewById(R.id.btn_signactivity_colorBlack);
        mIvColorRed = findViewById(R.id.btn_signactivity_colorRed);
        findViewById(R.id.layout_signactivity_colorBlue).setOnClickListener(this);
        findViewById(R.id.layout_signactivity_colorRed).setOnClickListener(this);
        findViewById(R.id.layout_signactivity_colorBlack).setOnClickListener(this);

        //完成和清除
        mBtnFinish = findViewById(R.id.btn_signactivity_finish);
        mBtnClear = findViewById(R.id.btn_signactivity_clear);
        mBtnFinish.setOnClickListener(this);
        mBtnClear.setOnClickListener(this);

        //手写
        mLayoutHand = findViewById(R.id.layout_signactivity_hand);
        mTvHandTips = findViewById(R.id.tv_signactivity_handTip);
        mSdvHandWrite = findViewById(R.id.sdv_signactivity_handView);
        initSdvHandWrite();

        //文字
        mLayoutText = findViewById(R.id.layout_signactivity_text);
        mEtText = findViewById(R.id.et_signactivity_text);
        // The text field uses a font bundled in assets; getNewBitMap copies this typeface so the
        // saved image matches the typed text.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "DroidSansFallback_34.ttf");
        mEtText.setTypeface(typeface);

        // Runs after the group listener is installed, so if the hand button was not already
        // checked the listener fires and sets up the hand panel.
        mRbHandwrite.setChecked(true);
    }

    private void initSdvHandWrite() {
        //判断是否显示书写提示标签
        mSdvHandWrite.setDrawListener(new SmartDrawingView.DrawListener() {
            @Override
            public void draw(Path mPath) {
                // Called from each drawing callback: hides the hint once something is drawn and
                // shows it again after a clear; the visibility checks skip states the view already
                // has.
                if (mSdvHandWrite.isHasDraw() && (mTvHandTips.getVisibility() != View.GONE)) {
                    mTvHandTips.setVisibility(View.GONE);
                } else if (!mSdvHandWrite.isHasDraw() && (mTvHandTips.getVisibility() != View.VISIBLE)) {
                    mTvHandTips.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initRgToggle() {
        mRgToggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == mRbHandwrite.getId()) {
                    //手写
                    mLayoutHand.setVisibility(View.VISIBLE);
                    mLayoutText.setVisibility(View.GONE);
                    mRbHandwrite.setTextColor(ContextCompat.getColor(SignatureBoardActivity.this, R.color.titleColor));
                    mRbText.setTextColor(ContextCompat.getColor(SignatureBoardActivity.this, R.color.white));

                    // The input manager is fetched on the first panel switch and reused
                    // afterwards.
                    if (mInputMethodManager == null) {
                        mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    }
                    SoftKeyboardUtils.hideSoftKeyboard(mInputMethodManager, mEtText);

                } else if (checkedId == mRbText.getId()) {
                    //文字
                    mLayoutHand.setVisibility(View.GONE);
                    mLayoutText.setVisibility(View.VISIBLE);
                    mRbText.setTextColor(ContextCompat.getColor(SignatureBoardActivity.this, R.color.titleColor));
                    mRbHandwrite.setTextColor(ContextCompat.getColor(SignatureBoardActivity.this, R.color.white));
                    //打开输入框
                    mEtText.setFocusable(true);
                    mEtText.setFocusableInTouchMode(true);
                    mEtText.requestFocus();
                    if (mInputMethodManager == null) {
                        mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    }
                    SoftKeyboardUtils.showSoftKeyboard(mInputMethodManager);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.btn_signactivity_back) {
            //返回
            finish();

        } else if (resId == R.id.layout_signactivity_colorBlack) {
            colorChoose(2);

        } else if (resId == R.id.layout_signactivity_colorBlue) {
            colorChoose(3);

        } else if (resId == R.id.layout_signactivity_colorRed) {
            colorChoose(1);

        } else if (resId == R.id.btn_signactivity_finish) {

            Intent intent = new Intent();
            // The returned intent always carries hasBitmap false, whatever is saved below.
            intent.putExtra(SIGN_RESULT_HASBITMAP, false);

            // Only the visible panel counts; an empty drawing or blank text leaves mRetBitmap
            // null, so nothing is saved and the screen simply closes.
            if (isHandWritePanel()) {
                if (mSdvHandWrite.isHasDraw()) {
                    mRetBitmap = mSdvHandWrite.getDrawBitmap();
                }
            } else {
                if (!TextUtils.isEmpty(mEtText.getText().toString())) {
                    mRetBitmap = getNewBitMap(mEtText.getText().toString());
                }
            }
            if (mRetBitmap != null && !mRetBitmap.isRecycled()) {
                //先将图片进行处理,保证图片不至于很大
                Bitmap zoomBitmap = BitmapUtils.getZoomImageMaxSize(mRetBitmap, 500, 500);
                BitmapUtils.destroyBitmap(mRetBitmap);
                // Names the file by the current time in milliseconds inside the signature folder.
                String savePath = FileUtils.Path_Sign + System.currentTimeMillis() + "_sign.png";
                FileUtils.saveImgBitmapToPath(zoomBitmap, savePath, 70);
                BitmapUtils.destroyBitmap(zoomBitmap);
                LocalSignEntity localSignEntity = new LocalSignEntity();
                localSignEntity.setSignType(2);
                localSignEntity.setSignSrcUrl(savePath);
                List<LocalSignEntity> signList = SharedPreferencesHelper.getInstance().getLocalSignEntityList("SignList");
                // Inserted at index 0 so the newest signature comes first when
                // SignatureActivityZoom reloads the list in onResume; the whole list is written
                // back.
                signList.add(0, localSignEntity);
                SharedPreferencesHelper.getInstance().putDataList("SignList", signList);
            }

            setResult(SIGN_RESULT, intent);
            finish();

        } else if (resId == R.id.btn_signactivity_clear) {
            // Clear follows the visible panel too: it wipes the drawing or empties the text field,
            // never both.
            if (isHandWritePanel()) {
                mSdvHandWrite.clear();
            } else {
                mEtText.setText("");
            }
        }
    }

    @Override
    public void finish() {
        // Switches back to portrait before closing, since this screen forced landscape in
        // onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.finish();
    }

    /**
     * 选择画笔颜色，1：红色，2：黑色，3：蓝色
     */
    private void colorChoose(int resColor) {
        // Clears the selection mark from all three swatches, then marks only the chosen one; an
        // unknown code leaves all unmarked and keeps black.
        mIvColorBlue.setImageBitmap(null);
        mIvColorBlack.setImageBitmap(null);
        mIvColorRed.setImageBitmap(null);
        int penColor = Color.BLACK;
        if (resColor == 1) {
            //红色
            penColor = 0xffd0021b;
            mIvColorRed.setImageResource(R.mipmap.sign_color_select);
        } else if (resColor == 2) {
            //黑色
            penColor = Color.BLACK;
            mIvColorBlack.setImageResource(R.mipmap.sign_color_select);
        } else if (resColor == 3) {
            //蓝色
            penColor = 0xff356bdb;
            mIvColorBlue.setImageResource(R.mipmap.sign_color_select);
        }

        // The same color goes to the drawing pen and the text field, and getNewBitMap later reads
        // it back from the field.
        mSdvHandWrite.setPaintColor(penColor);
        mEtText.setTextColor(penColor);
    }

    /**
     * The hand layout's visibility, set by the radio listener, is what decides which panel is
     * active.
     */
    public boolean isHandWritePanel() {
        return mLayoutHand.getVisibility() == View.VISIBLE;
    }

    public Bitmap getNewBitMap(String text) {
        // 准备画板
        int etWidth = mEtText.getWidth();
        int etHeight = mEtText.getHeight();

        //根据字数计算字号
        int textSize = (etWidth - 20) / text.length() - 10;
        if (textSize > etHeight - 20) {
            textSize = etHeight - 20 - 10;
        }

        Rect rect = new Rect(0, 0, etWidth, etHeight);
        // ARGB_4444 keeps an alpha channel, so pixels outside the text stay transparent in the
        // saved PNG.
        Bitmap newBitmap = Bitmap.createBitmap(etWidth, etHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newBitmap);
        Paint textPaint = new Paint();
        //新建的paint需要把editext中paint的属性赋过来
        textPaint.setColor(mEtText.getCurrentTextColor());
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        // With centre alignment the x passed to drawText is the middle of the text, so centerX
        // centres it horizontally.
        textPaint.setTextAlign(Paint.Align.CENTER);

        //字体
        Typeface typeface = mEtText.getTypeface();
        textPaint.setTypeface(typeface);
        //测量并计算文字绘制坐标
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // top is negative and bottom positive, so half their sum is the offset from the baseline
        // to the glyph box centre; with top -40 and bottom 10 it is -15, giving baseline = centerY
        // + 15, which centres the text vertically.
        float distance = fontMetrics.top / 2f + fontMetrics.bottom / 2f;
        int baseline = (int) (rect.centerY() - distance);
        canvas.drawText(text, rect.centerX(), baseline, textPaint);
        return newBitmap;
    }
}
