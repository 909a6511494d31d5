/*
 * Shows text extracted earlier in an editable field next to the source image, so the user can
 * correct it and hand the edited text back to the caller. A caller starts it through
 * launchForResult with the text and an image path. onCreate reads both extras, builds the views,
 * then fills the editor and loads the image from the path parsed as a Uri. The title's finish
 * button, or choosing save in the back-key prompt, returns the current text under RESULT_CONTENT
 * with RESULT_CODE; the other ways out finish without setting a result. The prompt appears only
 * when the editor text differs from the text received.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.view.photoview.PhotoView;
import com.githang.statusbar.StatusBarCompat;

/**
 * 校对
 *      把文字提取后，可以对照图片进行校对
 */
public class ProofreadActivity extends BaseActivity {
    /**
     * Result code passed to setResult on save; callers must compare resultCode with this value
     * rather than Activity.RESULT_OK, which is a different number.
     */
    public static final int RESULT_CODE  = 1000 ;

    /**
     * Extra key under which the edited text travels back in the result Intent.
     */
    public static final String RESULT_CONTENT  = "result_content" ;
    /**
     * Extra keys read by onCreate from the launching Intent.
     */
    public static final String IMG_PATH  = "img_path" ;
    public static final String TEXT_CONTENT  = "text_content" ;

    private TopTitleBackView mTtbvTitle ;

    private PhotoView mPvImg ;

    private EditText mEtContent ;

    /**
     * Text as received at launch, never edited afterwards, so it serves as the baseline that
     * isContentChange compares the editor against.
     */
    private String mStrContent ;
    private String mImgPath ;



    /**
     * The caller must be a BaseActivity, so the result arrives in that activity's onActivityResult
     * with the given requestCode.
     */
    public static void launchForResult(BaseActivity context, int requestCode, String content, String imgPath) {
        Intent intent = new Intent(context, ProofreadActivity.class) ;
        intent.putExtra(TEXT_CONTENT , content) ;
        intent.putExtra(IMG_PATH , imgPath) ;
        context.startActivityForResult(intent , requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proofread);
        mStrContent = getIntent().getStringExtra(TEXT_CONTENT) ;
        mImgPath = getIntent().getStringExtra(IMG_PATH) ;

        StatusBarCompat.setStatusBarColor(this , ContextCompat.getColor(this , R.color.titleColor) , false);

        // initView has to run before setText and setImageURI, because initView is what assigns
        // mEtContent and mPvImg through findViewById.
        initView();

        mEtContent.setText(mStrContent);

        // The image extra is parsed as it is, so launchForResult must be given a non-null path or
        // Uri string.
        mPvImg.setImageURI(Uri.parse(mImgPath));

    }

    private void initView() {
        mTtbvTitle = findViewById(R.id.ttv_proofread_title) ;
        mTtbvTitle.setTitle(getString(R.string.proofreading));
        // The title back arrow finishes at once, with no unsaved-change prompt and no result,
        // unlike the system back key handled in onBackPressed.
        mTtbvTitle.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTtbvTitle.setRight(getString(R.string.finish));
        // The right title button saves even when the text is unchanged.
        mTtbvTitle.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndQuit();
            }
        });

        mPvImg = findViewById(R.id.pv_proofread_preview);

        mEtContent = findViewById(R.id.et_proofread_edit);
    }


    @Override
    public void onBackPressed() {
        // Asks only when the text has changed; otherwise the default back handling finishes
        // without a result.
        if(isContentChange()){
                    MaterialDialogUtils.showBasicDialog(this , getString(R.string.app_tip) , getString(R.string.data_change_ask_save))
                    .positiveText(getString(R.string.saveAndQuit))
                    .negativeText(getString(R.string.quit))
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Any action other than positive or negative matches neither case, so
                            // the activity stays open.
                            switch (which){
                                case POSITIVE:{
                                    saveAndQuit();
                                    break;
                                }
                                case NEGATIVE:{
                                    ProofreadActivity.this.finish();
                                    break;
                                }
                            }
                        }
                    }).show();
        }else {
            super.onBackPressed();
        }
    }

    private void saveAndQuit(){

        Intent intent = new Intent() ;
        intent.putExtra(RESULT_CONTENT , getContentStr());
        // setResult has to come before finish, or the caller will not receive the edited text.
        setResult(RESULT_CODE , intent);

        ProofreadActivity.this.finish();
    }


    private boolean isContentChange(){

        // getContentStr never returns null, so calling equals on it cannot throw; with a null
        // baseline, any content, even empty, counts as a change.
        return !getContentStr().equals(mStrContent);
    }

    private String getContentStr(){
        // Falls back to an empty string if this is called before initView has assigned the editor.
        return (mEtContent == null || mEtContent.getText() == null)?"":mEtContent.getText().toString();
    }

    @Override
    protected boolean dealTopStatusView() {
        return false;
    }


}
