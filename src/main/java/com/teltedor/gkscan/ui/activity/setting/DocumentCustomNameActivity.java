package com.teltedor.gkscan.ui.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.GKConfigHolder;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.RoundedBackgroundSpan;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.SoftKeyboardUtils;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings screen for building the document name pattern. The editor shows date fields and the
 * project tag as labelled chips, and every edit is converted back into a SimpleDateFormat pattern
 * stored in the config holder.
 */
public class DocumentCustomNameActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    // Holds a typed quote while the pattern is built, so it is not taken for a pattern quote.
    private static final char TYPED_QUOTE = '\u0000';
    private TopTitleBackView mTtbvTop;
    private ImageView mIvClear;
    private EditText mEtInput;
    private TextView mTvExampleTitle;
    private TextView mTvExampleTime;
    private TextView mTvTag_year;
    private TextView mTvTag_month;
    private TextView mTvTag_day;
    private TextView mTvTag_hour;
    private TextView mTvTag_minute;
    private TextView mTvTag_second;
    private TextView mTvTag_tag;


    private View mLayoutTag;

    private GKConfigHolder mGKConfigHolder;
    private long nowTime;


    public static void launch(Activity srcActivity) {
        srcActivity.startActivity(new Intent(srcActivity, DocumentCustomNameActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_custom_name);
        mGKConfigHolder = GKConfigController.getInstance().getLocalConfig();
        nowTime = System.currentTimeMillis();

        initView();
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardOnGlobalChangeListener());
        // Must exist before the setText call below, because that call fires afterTextChanged,
        // which runs format() over this list.
        mTagList = new ArrayList<>();
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first layout pass, so the keyboard is requested only once per
                // creation.
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //延时再弹出软键盘
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mInputMethodManager == null) {
                            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        }
                        SoftKeyboardUtils.showSoftKeyboard(mInputMethodManager);
                    }
                }, 80L);
            }
        });

        String srcFormatStr = mGKConfigHolder.getDocumentFormat();
        LogUtils.e("kkminnnn", "srcFormatStr   mGKConfigHolder.getDocumentFormat() : " + mGKConfigHolder.getDocumentFormat());
        // A quote toggles SimpleDateFormat literal mode, so even-index pieces are pattern letters
        // and odd-index pieces are quoted text. For example, "yyyyMMdd'Scan'" gives ["yyyyMMdd",
        // "Scan"]. split keeps a leading empty piece, so "'Scan'yyyy" gives ["", "Scan", "yyyy"]
        // and the parity still holds.
        // A typed quote is stored escaped as '' and comes back as one quote.
        String[] bs = srcFormatStr.replace("''", String.valueOf(TYPED_QUOTE)).split("'");
        int begin = srcFormatStr.trim().indexOf("'");
        Editable retEditable = new Editable.Factory().newEditable("");
        for (int i = 0; i < bs.length; i++) {
            String str = bs[i];
            LogUtils.e("retEditable", " retEditable " + i + "   :  " + str);

            if (i % 2 == 0) {
                retEditable.append(checkFormatTag(str));
            } else {
                retEditable.append(str.replace(TYPED_QUOTE, '\''));
            }
        }
        // The tag flag is stored inside quotes (see format), so it ends up in odd, literal pieces.
        // It is therefore matched here over the joined text rather than in checkFormatTag.
        Pattern mPattern = Pattern.compile(Constants.TAG_Flag);
        Matcher mMatcher = mPattern.matcher(retEditable);
        RoundedBackgroundSpan span = new RoundedBackgroundSpan(ContextCompat.getColor(this, R.color.C47bafe), ContextCompat.getColor(this, R.color.white));
        while (mMatcher.find()) {
            mTvTag_tag.setVisibility(View.GONE);
            // The label is padded with two spaces on each side, the same as in onClick.
            String tagToInsert = "  " + getString(R.string.tag) + "  ";
            retEditable.replace(mMatcher.start(), mMatcher.end(), tagToInsert);
            mTagList.add(new TagHolder(mTvTag_tag, span, tagToInsert, Constants.TAG_Flag));
            retEditable.setSpan(span, mMatcher.start(), mMatcher.start() + tagToInsert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // This fires afterTextChanged, which calls format() with the chips just built.
        mEtInput.setText(retEditable);
        format();
    }

    // 将日期格式符替换为带背景的标签
    private Editable checkFormatTag(String str) {
        Editable retEditable = new Editable.Factory().newEditable(str);

        Matcher yearMatcher = Pattern.compile("yyyy").matcher(retEditable);
        RoundedBackgroundSpan yearSpan = new RoundedBackgroundSpan(ContextCompat.getColor(this, R.color.C47bafe), ContextCompat.getColor(this, R.color.white));
        while (yearMatcher.find()) {
            mTvTag_year.setVisibility(View.GONE);
            String tagToInsert = "  " + getString(R.string.year) + "  ";
            retEditable.replace(yearMatcher.start(), yearMatcher.end(), tagToInsert);
            mTagList.add(new TagHolder(mTvTag_year, yearSpan, tagToInsert, "yyyy"));
            retEditable.setSpan(yearSpan, yearMatcher.start(), yearMatcher.start() + tagToInsert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher monthMatcher = Pattern.compile("MM").matcher(retEditable);
        RoundedBackgroundSpan monthSpan = new RoundedBackgroundSpan(ContextCompat.getColor(this, R.color.C47bafe), ContextCompat.getColor(this, R.color.white));
        while (monthMatcher.find()) {
            mTvTag_month.setVisibility(View.GONE);
            String tagToInsert = "  " + getString(R.string.month) + "  ";
            retEditable.replace(monthMatcher.start(), monthMatcher.end(), tagToInsert);
            mTagList.add(new TagHolder(mTvTag_month, monthSpan, tagToInsert, "MM"));
            retEditable.setSpan(monthSpan, monthMatcher.start(), monthMatcher.start() + tagToInsert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher dayMatcher = Pattern.compile("dd").matcher(retEditable);
        RoundedBackgroundSpan daySpan = new RoundedBackgroundSpan(ContextCompat.getColor(this, R.color.C47bafe), ContextCompat.getColor(this, R.color.white));
        while (dayMatcher.find()) {
            mTvTag_day.setVisibility(View.GONE);
            String tagToInsert = "  " + getString(R.string.day) + "  ";
            retEditable.replace(dayMatcher.start(), dayMatcher.end(), tagToInsert);
            mTagList.add(new TagHolder(mTvTag_day, daySpan, tagToInsert, "dd"));
            retEditable.setSpan(daySpan, dayMatcher.start(), dayMatcher.start() + tagToInsert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher hourMatcher = Pattern.compile("HH").matcher(retEditable);
        RoundedBackgroundSpan hourSpan = new RoundedBackgroundSpan(ContextCompat.getColor(this, R.color.C47bafe), ContextCompat.getColor(this, R.color.white));
        while (hourMatcher.find()) {
            mTvTag_hour.setVisibility(View.GONE);
            String tagToInsert = "  " + getString(R.string.hour) + "  ";
            retEditable.replace(hourMatcher.start(), hourMatcher.end(), tagToInsert);
            mTagList.add(new TagHolder(mTvTag_hour, hourSpan, tagToInsert, "HH"));
            retEditable.setSpan(hourSpan, hourMatcher.start(), hourMatcher.start() + tagToInsert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher minuteMatcher = Pattern.compile("mm").matcher(retEditable);
        RoundedBackgroundSpan minuteSpan = new RoundedBackgroundSpan(ContextCompat.getColor(this, R.color.C47bafe), ContextCompat.getColor(this, R.color.white));
        while (minuteMatcher.find()) {
            mTvTag_minute.setVisibility(View.GONE);
            String tagToInsert = "  " + getString(R.string.minute) + "  ";
            retEditable.replace(minuteMatcher.start(), minuteMatcher.end(), tagToInsert);
            mTagList.add(new TagHolder(mTvTag_minute, minuteSpan, tagToInsert, "mm"));
            retEditable.setSpan(minuteSpan, minuteMatcher.start(), minuteMatcher.start() + tagToInsert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher secondMatcher = Pattern.compile("ss").matcher(retEditable);
        RoundedBackgroundSpan secondSpan = new RoundedBackgroundSpan(ContextCompat.getColor(this, R.color.C47bafe), ContextCompat.getColor(this, R.color.white));
        while (secondMatcher.find()) {
            mTvTag_second.setVisibility(View.GONE);
            String tagToInsert = "  " + getString(R.string.second) + "  ";
            retEditable.replace(secondMatcher.start(), secondMatcher.end(), tagToInsert);
            mTagList.add(new TagHolder(mTvTag_second, secondSpan, tagToInsert, "ss"));
            retEditable.setSpan(secondSpan, secondMatcher.start(), secondMatcher.start() + tagToInsert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return retEditable;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows the tag button bar above the soft keyboard while the keyboard is open, and hides the
     * bar otherwise.
     */
    private class KeyboardOnGlobalChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        int mScreenHeight = 0;

        private int getScreenHeight() {
            // A height of 0 means the screen height has not been read yet; after the first read it
            // is cached.
            if (mScreenHeight > 0) {
                return mScreenHeight;
            }
            mScreenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            return mScreenHeight;
        }

        //当键盘弹出隐藏的时候会 调用此方法。
        @Override
        public void onGlobalLayout() {
            final Rect r = new Rect();
            //获取当前界面可视部分
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            //获取屏幕的高度
            final int screenHeight = getScreenHeight();

            //此处为测得屏幕高度和可视界面高度之差，即为设备默认软件盘高度
            final int heightDifference = screenHeight - r.bottom;

            //超过屏幕五分之一则表示弹出了软键盘
            final boolean keyboardOpen = Math.abs(heightDifference) > screenHeight / 5;

            if (keyboardOpen) {
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mLayoutTag.getLayoutParams());
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // The bottom margin equal to the keyboard height lifts the bar to sit just above
                // the keyboard.
                params.setMargins(0, 0, 0, heightDifference);
                mLayoutTag.setLayoutParams(params);
                mLayoutTag.setVisibility(View.VISIBLE);
            } else {
                mLayoutTag.setVisibility(View.GONE);
            }
        }
    }

    private Handler mHandler = new Handler();
    private InputMethodManager mInputMethodManager;

    @Override
    protected void onResume() {
        super.onResume();
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // On first launch, the show request posted from the first layout comes after this hide. On
        // later resumes the keyboard stays hidden.
        SoftKeyboardUtils.hideSoftKeyboard(mInputMethodManager, mEtInput);
    }

    @Override
    protected void onDestroy() {
        mInputMethodManager = null;
        ViewNullUtils.nullView(mIvClear);
        if (mEtInput != null) {
            mEtInput.removeTextChangedListener(this);
            mEtInput = null;
        }
        ViewNullUtils.nullView(mTvExampleTime);
        ViewNullUtils.nullView(mTvTag_year);
        ViewNullUtils.nullView(mTvTag_month);
        ViewNullUtils.nullView(mTvTag_day);
        ViewNullUtils.nullView(mTvTag_hour);
        ViewNullUtils.nullView(mTvTag_minute);
        ViewNullUtils.nullView(mTvTag_second);
        ViewNullUtils.nullView(mTvTag_tag);
        ViewNullUtils.nullView(mEtInput);

        super.onDestroy();
    }

    private void initView() {
        mTtbvTop = (TopTitleBackView) findViewById(R.id.ttbv_customname_toptitle);
        setTopTitleViewHeight(mTtbvTop.getTopFitView());
        mTtbvTop.setTitle(getString(R.string.custoDocumentName));
        mTtbvTop.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTtbvTop.setRight(getString(R.string.save));
        mTtbvTop.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button persists the holder; the back button finishes without calling
                // saveConfig, although format() has already updated the holder.
                GKConfigController.getInstance().saveConfig(mGKConfigHolder);
                finish();
            }
        });
        mIvClear = (ImageView) findViewById(R.id.iv_customname_clear);
        mIvClear.setOnClickListener(this);

        mEtInput = (EditText) findViewById(R.id.et_customname_tags);
        mEtInput.addTextChangedListener(this);

        mTvExampleTitle = (TextView) findViewById(R.id.tv_customname_example_title);
        SimpleDateFormat mFormat = new SimpleDateFormat(mGKConfigHolder.getDocumentFormat().replace(Constants.TAG_Flag, getString(R.string.allProj_cn)));
        mTvExampleTitle.setText(mFormat.format(nowTime));

        mTvExampleTime = (TextView) findViewById(R.id.tv_customname_example_time);
        mTvExampleTime.setText(TimeUtils.stampToStr_Second(nowTime));

        mLayoutTag = findViewById(R.id.layout_customname_tags);
        mTvTag_year = (TextView) findViewById(R.id.tv_customname_tag_year);
        mTvTag_year.setOnClickListener(this);
        mTvTag_month = (TextView) findViewById(R.id.tv_customname_tag_month);
        mTvTag_month.setOnClickListener(this);
        mTvTag_day = (TextView) findViewById(R.id.tv_customname_tag_day);
        mTvTag_day.setOnClickListener(this);
        mTvTag_hour = (TextView) findViewById(R.id.tv_customname_tag_hour);
        mTvTag_hour.setOnClickListener(this);
        mTvTag_minute = (TextView) findViewById(R.id.tv_customname_tag_minute);
        mTvTag_minute.setOnClickListener(this);
        mTvTag_second = (TextView) findViewById(R.id.tv_customname_tag_second);
        mTvTag_second.setOnClickListener(this);
        mTvTag_tag = (TextView) findViewById(R.id.tv_customname_tag_tag);
        mTvTag_tag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name;
        String format;
        switch (v.getId()) {
            case R.id.iv_customname_clear:
                mEtInput.setText("");
                return;
            case R.id.tv_customname_tag_year:
                name = getString(R.string.year);
                format = "yyyy";
                break;
            case R.id.tv_customname_tag_month:
                name = getString(R.string.month);
                format = "MM";
                break;
            case R.id.tv_customname_tag_day:
                name = getString(R.string.day);
                format = "dd";
                break;
            case R.id.tv_customname_tag_hour:
                name = getString(R.string.hour);
                format = "HH";
                break;
            case R.id.tv_customname_tag_minute:
                name = getString(R.string.minute);
                format = "mm";
                break;
            case R.id.tv_customname_tag_second:
                name = getString(R.string.second);
                format = "ss";
                break;
            case R.id.tv_customname_tag_tag:
                name = getString(R.string.tag);
                format = "'" + Constants.TAG_Flag + "'";
                break;
            default:
                name = "";
                format = "";
                break;
        }
        int index = mEtInput.getSelectionStart();
        Editable editable = mEtInput.getText();

        // Padded the same way as chips built in onCreate.
        String tagToInsert = "  " + name + "  ";

        RoundedBackgroundSpan span = new RoundedBackgroundSpan(ContextCompat.getColor(this, R.color.C47bafe), ContextCompat.getColor(this, R.color.white));
        mTagList.add(new TagHolder(v, span, name, format));
        // Without this, the insert below would run format() from afterTextChanged before the span
        // exists, and the chip text would be saved as literal text. format() clears the flag.
        delayFormat = true;
        editable.insert(index, tagToInsert);
        // 给插入的tag添加span
        editable.setSpan(span, index, index + tagToInsert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        format();

        // Each field can be inserted only once; afterTextChanged shows the button again when its
        // chip is deleted.
        v.setVisibility(View.GONE);
    }

    /**
     * The span object is the key used to find a chip's current range in the editor text. view is
     * the button to restore on deletion, and tagFormat is the pattern fragment that format()
     * substitutes.
     */
    private class TagHolder {
        public View view;
        public Object span;
        public String tag;
        public String tagFormat;

        public TagHolder(View v, Object ro, String t, String f) {
            view = v;
            span = ro;
            tag = t;
            tagFormat = f;
        }
    }

    private List<TagHolder> mTagList;
    private boolean delayFormat;

    @Override
    public void afterTextChanged(Editable s) {
        // Chips can disappear on any edit except the insert in onClick, whose span is not yet set.
        // A span that is no longer attached reports a start of -1.
        if (!delayFormat) {
            // 删除了
            Iterator<TagHolder> it = mTagList.iterator();
            while (it.hasNext()) {
                TagHolder th = it.next();
                int start = mEtInput.getText().getSpanStart(th.span);
                // 范围不存在则被删除了
                if (start < 0) {
                    it.remove();
                    th.view.setVisibility(View.VISIBLE);
                }
            }
        }
        if (!delayFormat) {
            format();
        }
    }

    /**
     * Rebuilds the pattern from the editor text. Plain text is wrapped in quotes, and each chip
     * closes and reopens the quote around its fragment. For example, "Scan" followed by a year
     * chip becomes "'Scan'yyyy''", which reduces to "'Scan'yyyy".
     */
    private void format() {
        Editable retEditable = new Editable.Factory().newEditable(mEtInput.getText());
        // A typed quote stands aside until the empty literals are dropped, then is escaped as ''.
        for (int i = TextUtils.indexOf(retEditable, '\''); i >= 0; i = TextUtils.indexOf(retEditable, '\'')) {
            retEditable.replace(i, i + 1, String.valueOf(TYPED_QUOTE));
        }
        retEditable.insert(0, "'");
        retEditable.insert(retEditable.length(), "'");

        // Ranges are read fresh for each holder because each replace shifts the spans that follow
        // it.
        for (TagHolder th : mTagList) {
            int start = retEditable.getSpanStart(th.span);
            int end = retEditable.getSpanEnd(th.span);
            // Skips chips whose span is detached or empty.
            if (start < 0 || end <= 0 || end <= start) continue;
            retEditable.replace(start, end, "'" + th.tagFormat + "'");
        }
        delayFormat = false;
        // Drops the empty literals left where a chip touches the start, the end or another chip. A
        // lone flag chip inside text yields "'ScanFLAG'", with the flag kept inside the quotes.
        String ret = retEditable.toString().replace("''", "").replace(String.valueOf(TYPED_QUOTE), "''");
        mGKConfigHolder.setDocumentFormat(ret);
        LogUtils.e("format", "format : " + ret);

        // The flag sits inside quotes, so its replacement prints as literal text in the preview.
        ret = mGKConfigHolder.getDocumentFormat().replace(Constants.TAG_Flag, getString(R.string.allProj_cn));
        // Uses the fixed nowTime so the preview does not change while the user edits.
        SimpleDateFormat mFormat = new SimpleDateFormat(ret);
        mTvExampleTitle.setText(mFormat.format(nowTime));
    }
}
