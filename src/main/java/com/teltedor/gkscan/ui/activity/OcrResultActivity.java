/*
 * Shows the recognized text of one scanned image, taken from the ImgDaoEntity passed under
 * IMG_ENTITY, and offers copy, word segmentation, space removal, translation, proofreading and
 * sharing as a file. setShowContent is the single path that puts text on screen: it resets the
 * space toggle, records the text in mStrContent and rewraps each URLSpan it can locate as an
 * AutolinkSpan. Tapping such a span fills mOperateUrl and mOperateText and opens a
 * MidItemPopuWindow whose choice comes back through itemClick. finish persists the entity and
 * posts it on RxBus, and proofread text returns through onActivityResult.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.bottomMenu.bottomShareMenu.ShareBuilder;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SocieShareHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.jieba.CustomBottomSheetDialog;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.entity.ImgDaoOperateEntity;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.ListenTouchTextView;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.utils.ClipboardUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.TaskVipShowControlUtil;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.utils.VipShowControl;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import jackmego.com.jieba_android.JiebaSegmenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for every button and as the OperateBack receiver of the link popup.
 */
public class OcrResultActivity extends BaseActivity implements View.OnClickListener, MidItemPopuWindow.OperateBack {

    public static final String IMG_ENTITY = "img_entity";

    public static final String OCR_ENTITY = "ocr_entity";

    public static final String OCR_BITMAP_W = "width";

    public static final String OCR_BITMAP_H = "height";

    /**
     * onActivityResult accepts a proofread result only with this request code and result code
     * 1000.
     */
    public static final int PROOFREAD_REQUESTCODE = 1000;

    private View mainLayout;

    private View mBtnBack;

    private View mBtnShare;

    private GKImageView mVipRechargeTip;

    private GKImageView mTranslateVipTip;

    private ListenTouchTextView mLttvContent;

    private OperateItemView mOivCopy;

    private OperateItemView mOivBigboom;

    private OperateItemView mOivDelBlank;

    private OperateItemView mOivTranslate;

    private OperateItemView mOivMore;

    private int mWidth;
    private int mHeight;

    private MidItemPopuWindow mOperatePopupWindow;

    private MidItemPopuWindow mEmailPopupWindow;
    private MidItemPopuWindow mPhonePopupWindow;

    /**
     * Full link of the last tapped AutolinkSpan, scheme included; used by the open-URL choice.
     */
    private String mOperateUrl;

    /**
     * Visible text of the last tapped link, scheme prefix removed; used for copy, dial and email.
     */
    private String mOperateText;

    /**
     * Text with its spaces kept; the space toggle derives the stripped version from this, not from
     * the view.
     */
    private String mStrContent;

    private ImgDaoEntity mImgDaoEntity;

    private String mShareFilePath;

    private InputMethodManager mInputMethodManager;

    /**
     * True while the shown text has its spaces removed; every setShowContent call resets it to
     * false.
     */
    private boolean isDelBlank = false;

    private Thread mThread;

    public static void startOcrResultActivity(Activity context, ImgDaoEntity daoEntity) {
        Intent intent = new Intent(context, OcrResultActivity.class);
        intent.putExtra(IMG_ENTITY, daoEntity);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure here, such as a missing IMG_ENTITY extra, ends the activity through the
        // catch below.
        try {
            setContentView(R.layout.activity_ocr_result);
            setTopTitleViewHeight(new View[]{findViewById(R.id.view_toptitle_top)});
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            initView();
            mImgDaoEntity = (ImgDaoEntity) getIntent().getSerializableExtra(IMG_ENTITY);
            mStrContent = mImgDaoEntity.getOcrStr();
            setShowContent(mStrContent);
            //获取图片的长与高
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only the image size is read into options; no pixels are
            // allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImgDaoEntity.getThumbSrcPath(), options);
            mWidth = options.outWidth;
            mHeight = options.outHeight;

            LogUtils.e("1111", "ocrresult:");

        } catch (Exception e) {
            finish();
        }
    }


    /**
     * Detaches every URLSpan from the view's text, leaving the plain characters.
     */
    private void removeAllSpan(TextView textView) {
        URLSpan[] oldUrls = textView.getUrls();
        Spannable ss = (Spannable) textView.getText();
        for (int i = 0; i < oldUrls.length; i++) {
            ss.removeSpan(oldUrls[i]);
        }
    }

    /**
     * Replaces the shown text and relinks it; because it resets isDelBlank and overwrites
     * mStrContent, callers that must keep either value restore it afterwards.
     */
    private void setShowContent(String ocrString) {
        isDelBlank = false;
        if (mOivDelBlank != null && mOivDelBlank.getTvTitle() != null) {
            mOivDelBlank.getTvTitle().setText(R.string.del_space);
        }
        mStrContent = ocrString;
        mLttvContent.setText(ocrString);
        // These are the URLSpans the view attached while setting the text; their URLs may carry a
        // scheme that the visible text lacks.
        URLSpan[] urls = mLttvContent.getUrls();
        if (mLttvContent.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) mLttvContent.getText();
            for (int i = 0; i < urls.length; i++) {
                URLSpan urlSpan = urls[i];
                // The unmodified URL is kept for the span's open action, while url may be
                // shortened below so it can be found in the visible text.
                String originalText = urlSpan.getURL();
                String url = urlSpan.getURL();
                String str = spannable.toString();

                int start = str.indexOf(url);
                int end = start + url.length();

                // Fallback chain when the URL is not in the text, e.g. text "Call 13912345678"
                // with span "tel:13912345678": the search fails, "tel:" is stripped, and the next
                // search gives start 5, end 16. Only the first matching prefix in this order is
                // removed.
                if (start == -1) {
                    if (url.contains("http://")) {
                        url = url.replace("http://", "");
                    } else if (url.contains("https://")) {
                        url = url.replace("https://", "");
                    } else if (url.contains("rtsp://")) {
                        url = url.replace("rtsp://", "");
                    } else if (url.contains("tel:")) {
                        url = url.replace("tel:", "");
                    } else if (url.contains("mailto:")) {
                        url = url.replace("mailto:", "");
                    }

                    start = str.indexOf(url);
                    end = start + url.length();

                    if (start == -1) {
                        // Next, look for a mobile number whose digits equal those of url, which
                        // also catches a +86 prefix or a space.
                        int[] regexResult = check(spannable.toString(), url);
                        start = regexResult[0];
                        end = regexResult[1];
                    }

                    //'tel:'的匹配规则
                    if (start == -1) {
                        // Last, a landline match, which only succeeds when the whole text is one
                        // number.
                        int[] regexResult = check2(spannable.toString(), url);
                        start = regexResult[0];
                        end = regexResult[1];
                    }
                }
                // Spans whose text is never located keep their original URLSpan and its default
                // tap handling.
                if (start != -1) {
                    spannable.removeSpan(urlSpan);
                    spannable.setSpan(new AutolinkSpan(originalText, url), start,
                            end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }

    }

    @Override
    public void itemClick(MidItemPopuWindow window, String content) {
        window.dismiss();
        if (getString(R.string.copy_to_board).equals(content)) {
            ClipboardUtils.shareToClipboard(mOperateText);
            ToastUtils.showNormal(getString(R.string.copy_to_board));
        } else if (getString(R.string.openUrl).equals(content)) {
            openUrl(mOperateUrl);
        } else if (getString(R.string.callPhone).equals(content)) {
            diallPhone(mOperateText);
        } else if (getString(R.string.sendemail).equals(content)) {
            sendEmail(mOperateText);
        }
    }

    @Override
    public void dismiss(MidItemPopuWindow midItemPopuWindow) {

    }


    /**
     * Link span that routes taps into the activity's popup instead of URLSpan's default handling.
     * setShowContent passes the full URL first and the located visible text second, so url holds
     * the scheme and text does not.
     */
    public class AutolinkSpan extends URLSpan {

        String url;
        String text;

        public AutolinkSpan(String url, String text) {
            super(url);
            this.url = url;
            this.text = text;
        }


        @Override
        public void onClick(View view) {
            mOperateUrl = url;
            mOperateText = text;
            // Slot 0 holds the scheme-specific action and slot 1 always holds copy.
            String[] items = new String[2];
            items[1] = getString(R.string.copy_to_board);
            if (url.contains("http://") || url.contains("https://") || url.contains("rtsp://")) {
                items[0] = getString(R.string.openUrl);
            } else if (url.contains("tel:")) {
                items[0] = getString(R.string.callPhone);
            } else if (url.contains("mailto:")) {
                items[0] = getString(R.string.sendemail);
            }

            // The popup is created on the first tap and reused afterwards with the new items.
            if (mOperatePopupWindow == null) {
                mOperatePopupWindow = MidItemPopuWindow.showAtLocation(OcrResultActivity.this
                        , getString(R.string.operate), items, mainLayout
                        , OcrResultActivity.this);
            } else {
                mOperatePopupWindow.setItems(items);
                mOperatePopupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
            }

        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Draws every such link underlined in card_item_green.
            paint.setColor(ContextCompat.getColor(OcrResultActivity.this, R.color.card_item_green));
            paint.setUnderlineText(true); // 下划线
        }
    }


    /**
     * Because the pattern is anchored with ^ and $ and runs on the whole first argument, a range
     * appears only when the entire text is one landline number, e.g. "010-12345678" gives {0, 12};
     * otherwise, or on any exception, {-1, -1}.
     */
    private int[] check2(String businessName, String content) {
        try {
            int[] results = {-1, -1};

            Pattern wechat = Pattern.compile("^(\\d{2,4}-?)?\\d{7,8}$"); //固话号码正则
            Matcher matcherWc = wechat.matcher(businessName);
            boolean isRightMwc = matcherWc.find();

            if (isRightMwc) {
                results[0] = matcherWc.start();
                results[1] = matcherWc.end();
            }
            return results;
        } catch (Exception e) {
            return new int[]{-1, -1};
        }
    }

    /**
     * Returns {start, end} of the first mobile number in the text whose digits equal those of the
     * second argument, or {-1, -1}. For "tel +8613912345678 now" the range is {4, 18}, including
     * the optional +86 prefix.
     */
    private int[] check(String businessName, String content) {
        try {
            int[] results = {-1, -1};

            Pattern wechat = Pattern.compile("((\\+86|0086)?\\s?1\\d{10})"); //手机号码正则
            Matcher matcherWc = wechat.matcher(businessName);
            // Comparing digits only lets "+8613912345678" in the text match a URL reduced to
            // "8613912345678" or similar.
            String digits = content.replaceAll("\\D", "");

            while (matcherWc.find()) {
                if (matcherWc.group().replaceAll("\\D", "").equals(digits)) {
                    results[0] = matcherWc.start();
                    results[1] = matcherWc.end();
                    break;
                }
            }
            return results;
        } catch (Exception e) {
            return new int[]{-1, -1};
        }

    }

    /**
     * Binds views and listeners; it must run before setShowContent, which writes to mLttvContent.
     */
    private void initView() {
        mainLayout = findViewById(R.id.layout_ocrresult_main);
        mBtnBack = findViewById(R.id.iv_toptitle_text_back);
        mBtnBack.setOnClickListener(this);
        mBtnShare = findViewById(R.id.tv_toptitle_text_right);
        mBtnShare.setOnClickListener(this);
        mLttvContent = findViewById(R.id.lttv_ocrresult_content);
        mLttvContent.setOnClickListener(this);
        mVipRechargeTip = findViewById(R.id.toptitle_vip_giv);
        mTranslateVipTip = findViewById(R.id.ocrresult_vip_giv);

        mOivCopy = findViewById(R.id.otv_ocrresult_copy);
        mOivCopy.setOnClickListener(this);

        mOivBigboom = findViewById(R.id.otv_ocrresult_bigboom);
        mOivBigboom.setOnClickListener(this);

        mOivDelBlank = findViewById(R.id.otv_ocrresult_delBlank);
        mOivDelBlank.setOnClickListener(this);

        mOivTranslate = findViewById(R.id.otv_ocrresult_translate);
        mOivTranslate.setOnClickListener(this);

        mOivMore = findViewById(R.id.otv_ocrresult_proofread);
        mOivMore.setOnClickListener(this);

        LogUtils.e("1111", "ocr:" + VipShowControl.ocrIsOpenRecharge());

        // The badges appear only for a non-VIP user while recharge is enabled; the same test gates
        // sharing and translation in onClick.
        if (!UserInfoController.getInstance().isVip() && VipShowControl.ocrIsOpenRecharge()) {
            mVipRechargeTip.setVisibility(View.VISIBLE);
            mTranslateVipTip.setVisibility(View.VISIBLE);
        } else {
            mVipRechargeTip.setVisibility(View.GONE);
            mTranslateVipTip.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toptitle_text_back:
                finish();
                break;
            case R.id.tv_toptitle_text_right:
                // A non-VIP user with recharge enabled is sent to GetOrRenewVipActivity and
                // nothing is shared.
                if (!UserInfoController.getInstance().isVip() && VipShowControl.ocrIsOpenRecharge()) {
                    GetOrRenewVipActivity.launch(this, 4);
                    return;
                }
                if (mInputMethodManager == null) {
                    mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                }
                List<ImgDaoEntity> entityList = new ArrayList<>();
                entityList.add(mImgDaoEntity);
                String str = "";
                if (!TextUtils.isEmpty(mLttvContent.getText())) {
                    str = mLttvContent.getText().toString();
                }

                // Name order: entity name, else the first 10 characters of the text (fewer if
                // shorter), with non-word characters stripped, e.g. text "Hello, world" gives
                // "Hello, wor", then "Hellowor"; else the current time in ms. Java's \W is
                // ASCII-only by default, so CJK characters are stripped too.
                String fileName = "";

                fileName = mImgDaoEntity.getName();
                if (TextUtils.isEmpty(fileName)) {
                    fileName = str.substring(0, str.length() <= 10 ? str.length() : 10);
                }
                //去掉文件名中的非单词字符
                fileName = fileName.replaceAll("\\W", "");

                if (TextUtils.isEmpty(fileName)) {
                    fileName += System.currentTimeMillis();
                }

                try {
                    // Writes the shown text to a file named by fileName in the directory from
                    // getMinuteTempFile, then offers that path with a wildcard MIME type; a write
                    // failure shows a toast suggesting copying instead.
                    String result = FileUtils.createTxt(FileUtils.getMinuteTempFile(), fileName, str);
                    List<String> list = new ArrayList<>();
                    list.add(result);
                    ShareBuilder.init(this)
                            .shareType("*/*")
                            .filePathList(list)
                            .showPopupWindow();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showNormal("分享失败，请稍后重试或者通过复制分享");
                }
                break;
            case R.id.otv_ocrresult_copy:
                if (mLttvContent == null) {
                    return;
                }
                TaskVipShowControlUtil.isShowvip();
                // Copies what the view shows, so the space-stripped text is copied while the
                // toggle is on.
                ClipboardUtils.shareToClipboard(mLttvContent.getText().toString());
                ToastUtils.showNormal(getString(R.string.already_copy_to_board));
                break;
            case R.id.otv_ocrresult_delBlank:
                // setShowContent resets isDelBlank and sets mStrContent to what it shows, so both
                // are saved first and restored at the end; otherwise the toggle would never stay
                // on and a second tap could not bring the spaces back. Only plain spaces are
                // removed, not tabs or line breaks.
                String keptContent = mStrContent;
                isDelBlank = !isDelBlank;
                boolean delBlankNow = isDelBlank;
                if (isDelBlank) {
                    setShowContent(keptContent.replace(" ", ""));
                    if (mOivDelBlank != null && mOivDelBlank.getTvTitle() != null) {
                        mOivDelBlank.getTvTitle().setText(R.string.resume_space);
                    }
                } else {
                    setShowContent(keptContent);
                    if (mOivDelBlank != null && mOivDelBlank.getTvTitle() != null) {
                        mOivDelBlank.getTvTitle().setText(R.string.del_space);
                    }
                }
                mStrContent = keptContent;
                isDelBlank = delBlankNow;
                break;
            case R.id.otv_ocrresult_bigboom:
                // Splits the shown text into words with the shared Jieba segmenter and lists them
                // in a bottom sheet.
                JiebaSegmenter segmenter = JiebaSegmenter.getJiebaSegmenterSingleton();
                ArrayList<String> words = segmenter.getDividedString(mLttvContent.getText().toString());
                CustomBottomSheetDialog customBottomSheetDialog = new CustomBottomSheetDialog(this, words);
                customBottomSheetDialog.show();
                break;
            case R.id.otv_ocrresult_proofread:
                // The shown text and the entity's image go to ProofreadActivity; the edited text
                // comes back in onActivityResult.
                ProofreadActivity.launchForResult(OcrResultActivity.this, PROOFREAD_REQUESTCODE,
                        mLttvContent.getText().toString(), mImgDaoEntity.getUsefulImg());
                break;
            case R.id.otv_ocrresult_translate:
                TaskVipShowControlUtil.isShowvip();
                // Same VIP gate as sharing; otherwise the entity name and shown text go to
                // TranslationActivity.
                if (!UserInfoController.getInstance().isVip() && VipShowControl.ocrIsOpenRecharge()) {
                    GetOrRenewVipActivity.launch(this, 3);
                } else {
                    TranslationActivity.startTranslationActivity(this, mImgDaoEntity.getName(), mLttvContent.getText().toString());
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        // Re-evaluates the badges so a VIP change made in another screen shows on return.
        super.onResume();
        if (!UserInfoController.getInstance().isVip() && VipShowControl.ocrIsOpenRecharge()) {
            mVipRechargeTip.setVisibility(View.VISIBLE);
            mTranslateVipTip.setVisibility(View.VISIBLE);
        } else {
            mVipRechargeTip.setVisibility(View.GONE);
            mTranslateVipTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (mOperatePopupWindow != null) {
            mOperatePopupWindow.dismiss();
            mOperatePopupWindow.onDestroy();
            mOperatePopupWindow = null;
        }

        if (mEmailPopupWindow != null) {
            mEmailPopupWindow.onDestroy();
            mEmailPopupWindow = null;
        }
        if (mPhonePopupWindow != null) {
            mPhonePopupWindow.onDestroy();
            mPhonePopupWindow = null;
        }

        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }

        ViewNullUtils.nullView(mBtnBack);
        ViewNullUtils.nullView(mBtnShare);

        mInputMethodManager = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (mImgDaoEntity != null && mImgDaoEntity.getOcrStr() != null) {
            DaoDataOperateHelper.getInstance().updateImg(mImgDaoEntity);
            RxBus.singleton().post(new ImgDaoOperateEntity(mImgDaoEntity, 1000));
        }
        super.finish();
    }

    /**
     * Prints to standard output each 11-digit substring that starts with one of the listed
     * prefixes; it returns nothing.
     */
    public static void checkCellphone(String str) {

        //匹配手机号码
        String regExp = "((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(18[0,5-9]))\\d{8}";

        //此对象是用来匹配我们的字符串
        Pattern p = Pattern.compile(regExp);

        //此对象是用来拿查询结果的
        Matcher m = p.matcher(str);
        while (m.find()) {
            System.out.println("查询到一个符合的手机号码：" + m.group());
        }
    }

    /**
     * Hands the full URL to whichever app handles ACTION_VIEW for it.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    private void sendEmail(String text) {
        SocieShareHelper.localShareTheEmail(this, text, "", "", 100);
    }

    //拨打电话
    public void diallPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PROOFREAD_REQUESTCODE && resultCode == 1000) {

            mStrContent = data.getStringExtra("result_content");

            setShowContent(mStrContent);

            try {
                if (null != mImgDaoEntity) {
                    mImgDaoEntity.setOcrEntityStr(mStrContent);
                }
                DaoDataOperateHelper.getInstance().updateImg(mImgDaoEntity);
            } catch (Exception e) {
                LogUtils.e("StrContent", "Exception --- " + e.getMessage());
            }
        }
    }
}
