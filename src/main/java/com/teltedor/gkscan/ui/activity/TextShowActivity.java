/*
 * Displays one of two bundled plain-text documents, chosen by an integer passed in the launching
 * Intent. launch puts that integer under CONTENT_TYPE. onCreate inflates the layout, tints the
 * status bar white, binds the views in initView and only then runs initData, because initData
 * writes the title and body into those views. The text is read from the app's assets as UTF-8,
 * line by line. A missing or unrecognised type leaves both the title and the body empty.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.githang.statusbar.StatusBarCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TextShowActivity extends BaseActivity {
    public static final String CONTENT_TYPE="content_type";
    private int mType;
    public static final int TYPE_NONE=0;
    public static final int TYPE_AGREEMENT=1;
    public static final int TYPE_PRIVACY=2;
    public static void launch(Activity activity,int type) {
        Intent intent=new Intent(activity,TextShowActivity.class);
        intent.putExtra(CONTENT_TYPE,type);
        activity.startActivity(intent);
    }

    private TopTitleBackView mTopView;
    private TextView mTvContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.white),true);
        initView();
        initData();
    }

    private void initData() {
        // When the extra is absent, TYPE_NONE is returned, which takes the default branch and
        // keeps the empty title and content.
        mType=getIntent().getIntExtra(CONTENT_TYPE,TYPE_NONE);
        String title="";
        String content="";
        switch (mType){
            case TYPE_AGREEMENT:
                title="用户协议";
                content=readContentFromAssets("AGREEMENT.txt");
                break;
            case TYPE_PRIVACY:
                title="隐私政策";
                content=readContentFromAssets("PRIVACY.txt");
                break;
            case TYPE_NONE:
            default:
                break;
        }
        mTopView.setTitle(title);
        mTvContent.setText(content);
    }

    private void initView() {
        mTopView=findViewById(R.id.ttbv_activitytext_toptitle);
        setTopTitleViewHeight(mTopView.getTopFitView());
        mTopView.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvContent=findViewById(R.id.tv_activitytext_content);
    }

    /**
     * try-with-resources closes the asset stream once it has been read. If the asset cannot be
     * opened or read, the IOException is logged and an empty string is returned, so the screen
     * shows a blank body instead of failing.
     */
    private String readContentFromAssets(String filename){
        try (InputStream inputStream=getAssets().open(filename)) {
            return getString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";

    }

    //把inputstream信息转化为字符串
    private String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // readLine strips each line terminator and the loop appends "\n" in its place. For
            // example, "a\r\nb" becomes "a\nb\n", which always ends with a trailing newline.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
