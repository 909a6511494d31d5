/*
 * Previews a PDF whose title and file path arrive as intent extras, rendering its pages in a
 * PDFView. onCreate must run initView before reading the extras because the title and the viewer
 * are used right after. A missing or nonexistent path ends the activity with a toast; otherwise
 * the share button offers the file as application/pdf and the save button copies it into
 * FileUtils.LocalPath under its own file name.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.bottomMenu.bottomShareMenu.ShareBuilder;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.githang.statusbar.StatusBarCompat;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.util.ArrayList;

public class PdfPreviewActivity extends BaseActivity implements View.OnClickListener {

    public static final String PATH = "PdfPreviewActivity_Path";
    public static final String TITLE = "PdfPreviewActivity_Title";


    private PDFView pdfView;
    private FrameLayout frameComtainer;

    private TopTitleBackView topTitleBackView;
    private OperateItemView otvShare, otvSave;

    private String mPdfPath;

    private String mTitleStr;

    /**
     * Starts the preview; resultFilePath must name an existing file or the preview closes at once.
     */
    public static void launch(Activity context, String title, String resultFilePath) {
        Intent intent = new Intent(context, PdfPreviewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(PATH, resultFilePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfpreview);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initView();
        setTopTitleViewHeight(new View[]{
                (View) findViewById(R.id.view_toptitle_top)
        });

        mTitleStr = getIntent().getStringExtra(TITLE);
        topTitleBackView.setTitle(mTitleStr);
        mPdfPath = getIntent().getStringExtra(PATH);


        setData(mPdfPath);

    }

    /**
     * Validates the path, then loads the file with swiping, 10 units of page spacing and
     * annotation rendering enabled.
     */
    private void setData(String path) {
        if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
            ToastUtils.showNormal(getString(R.string.invalid_img));
            finish();
            return;
        }
       // Frees any document already held by the viewer before loading the new one.
       pdfView.recycle();
       pdfView
                .fromFile(new File(path))
                .enableSwipe(true)
                .spacing(10)
                .enableAnnotationRendering(true)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int total) {

                    }
                })
                .load();
    }


    private void initView() {

        topTitleBackView = findViewById(R.id.ctb_pdfpreview_top);
        topTitleBackView.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        frameComtainer = findViewById(R.id.frameComtainer);

        otvShare = findViewById(R.id.oiv_pdfpreview_share);
        otvSave = findViewById(R.id.oiv_pdfpreview_save);

        pdfView = findViewById(R.id.pdfView);

        otvShare.setOnClickListener(this);
        otvSave.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.oiv_pdfpreview_share) {
            ArrayList<String> list = new ArrayList<>();
            list.add(mPdfPath);
            ShareBuilder.init(this)
                    .shareType("application/pdf")
                    .filePathList(list)
                    .showPopupWindow();
        } else if (v.getId() == R.id.oiv_pdfpreview_save) {

            // The copy keeps the source file's name, so saving the same PDF again targets the same
            // path in LocalPath.
            File localFile = new File(FileUtils.LocalPath, new File(mPdfPath).getName());
            FileUtils.saveFileToLocal(mPdfPath, localFile.getPath());
            ToastUtils.showNormal("已经保存到" + localFile.getPath());

        }
    }

}
