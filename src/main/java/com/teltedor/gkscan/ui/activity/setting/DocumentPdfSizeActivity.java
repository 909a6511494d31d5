/*
 * Lists PDF page sizes for the user to pick, add or delete: ten built-in presets plus custom sizes
 * kept in SharedPreferences under PDF_DRY_LIST. mList backs the adapter and places custom sizes
 * before the presets. mLocalList holds only the custom sizes and is the list saved after every add
 * or delete, so the two lists must always be changed together. Picking a size writes it to the
 * config holder and saves it at once. New sizes come from a dialog built on first use, whose width
 * and height fields pass through a filter that limits decimal places.
 */
package com.teltedor.gkscan.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.GKConfigHolder;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.model.entity.PdfSizeEntity;
import com.teltedor.gkscan.ui.adapter.PdfSizeAdapter;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.ui.view.dialog.CommonDialog;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pdf纸张尺寸
 */
public class DocumentPdfSizeActivity extends BaseActivity implements View.OnClickListener, PdfSizeAdapter.SelectPdfSizeListener {

    private TopTitleBackView mTopTitleBackView;
    private RecyclerView mRvSizeList;
    private PdfSizeAdapter mPdfSizeAdapter;
    private Button mBtnCreate;
    private CommonDialog mCommonDialog;
    private EditText mEtDialogName;
    private EditText mEtDialogWidth;
    private EditText mEtDialogHeight;
    /**
     * Loaded before initData, which passes its current PDF size to the adapter as the selected
     * entry.
     */
    private GKConfigHolder mGKConfigHolder;
    //所有size
    private List<PdfSizeEntity> mList;
    //本地存在的可新增的size
    private List<PdfSizeEntity> mLocalList;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DocumentPdfSizeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_pdfsize);
        mGKConfigHolder = GKConfigController.getInstance().getLocalConfig();
        // initView must come first because initData calls setList on the adapter that initView
        // creates.
        initView();
        initData();
    }


    private void initData() {
        mList = new ArrayList<>();
        mList.add(PdfSizeEntity.getA3());
        mList.add(PdfSizeEntity.getA4());
        mList.add(PdfSizeEntity.getA5());
        mList.add(PdfSizeEntity.getB4());
        mList.add(PdfSizeEntity.getB5());
        mList.add(PdfSizeEntity.getLetter());
        mList.add(PdfSizeEntity.getTabloid());
        mList.add(PdfSizeEntity.getLegal());
        mList.add(PdfSizeEntity.getExecutive());
        mList.add(PdfSizeEntity.getPostcard());

        // The saved list is null before anything has been stored; an empty list is then created so
        // later add and remove calls work. Stored sizes are put at index 0 in their saved order,
        // ahead of the presets.
        mLocalList = SharedPreferencesHelper.getInstance().getDataPdfSizeList(PDF_DRY_LIST);
        if (mLocalList != null) {
            if (mLocalList.size() > 0) {
                mList.addAll(0, mLocalList);
            }
        } else {
            mLocalList = new ArrayList<PdfSizeEntity>();
        }

        mPdfSizeAdapter.setList(mList, mGKConfigHolder.getPdfSize());
    }


    private void initView() {

        mTopTitleBackView = (TopTitleBackView) findViewById(R.id.ttbv_documentpdfsize_toptitle);
        mTopTitleBackView.setTitle(getString(R.string.pdfSize));
        setTopTitleViewHeight(mTopTitleBackView.getTopFitView());
        mTopTitleBackView.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRvSizeList = (RecyclerView) findViewById(R.id.rv_documentpdfsize_list);
        mRvSizeList.setLayoutManager(new LinearLayoutManager(this));
        mPdfSizeAdapter = new PdfSizeAdapter();
        mPdfSizeAdapter.setSelectPdfSizeListener(this);
        mRvSizeList.setAdapter(mPdfSizeAdapter);

        mBtnCreate = (Button) findViewById(R.id.btn_documentpdfsize_create);
        mBtnCreate.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_documentpdfsize_create:
                // The dialog is built on the first tap and reused; hideCommonDialog clears its
                // fields between uses.
                if (mCommonDialog == null) {
                    initCommonDialog();
                }
                mCommonDialog.show();
                break;
            case R.id.tv_pdfsize_dialog_cancle:
                hideCommonDialog();
                break;
            case R.id.tv_pdfsize_dialog_ok:
                String name = mEtDialogName.getText().toString();
                String width_s = mEtDialogWidth.getText().toString();
                // Empty fields become 0 so the range check below rejects them. Text that is not a
                // number makes parseFloat throw NumberFormatException, which shows the limit toast.
                String height_s = mEtDialogHeight.getText().toString();
                float width;
                float height;
                try {
                    width = TextUtils.isEmpty(width_s) ? 0F : Float.parseFloat(width_s);
                    height = TextUtils.isEmpty(height_s) ? 0F : Float.parseFloat(height_s);
                } catch (NumberFormatException e) {
                    ToastUtils.showNormal(getString(R.string.newPdfSizeLimit));
                    return;
                }
                // The name is checked after parsing, so a bad number together with an empty name
                // shows the limit toast, not the name toast.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showNormal(getString(R.string.newPdfSizeNameEmpty));
                    return;
                }
                // Both sides must lie between 1 and 72 inclusive: 21 by 29.7 passes, while 0.5 or
                // the 0 given for an empty field is rejected.
                if (width < 1F || width > 72F || height < 1F || height > 72F) {
                    ToastUtils.showNormal(getString(R.string.newPdfSizeLimit));
                    return;
                }

                PdfSizeEntity pdfSizeEntity = new PdfSizeEntity(name, width, height, false, true);
                // Duplicates are found with indexOf, so through PdfSizeEntity.equals, against both
                // presets and custom sizes.
                if (mList.indexOf(pdfSizeEntity) >= 0) {
                    ToastUtils.showNormal(getString(R.string.hasPdfSize));
                    return;
                }
                // Added at the front of both lists, matching the order initData rebuilds from
                // storage.
                mList.add(0, pdfSizeEntity);
                mLocalList.add(0, pdfSizeEntity);
                mPdfSizeAdapter.notifyDataSetChanged();
                //每次操作本地成功后都保存到本地
                SharedPreferencesHelper.getInstance().putDataList(PDF_DRY_LIST, mLocalList);
                hideCommonDialog();

                break;

        }
    }

    /**
     * Does nothing if the dialog was never built; otherwise clears the fields so the next opening
     * starts empty.
     */
    private void hideCommonDialog() {
        if (mCommonDialog != null) {
            mCommonDialog.cancel();
            mEtDialogName.setText("");
            mEtDialogWidth.setText("");
            mEtDialogHeight.setText("");
        }
    }

    /**
     * The ok and cancel views use this activity's onClick, which tells them apart by view id.
     */
    private void initCommonDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_child_createpdfsize, null, false);
        mCommonDialog = new CommonDialog(this, inflate);
        TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_pdfsize_dialog_title);
        tvTitle.setText(getString(R.string.newPdfSize));
        mEtDialogName = (EditText) inflate.findViewById(R.id.et_pdfsize_dialog_name);
        mEtDialogWidth = (EditText) inflate.findViewById(R.id.et_pdfsize_dialog_width);
        mEtDialogWidth.setFilters(new InputFilter[]{lengthfilter});
        mEtDialogHeight = (EditText) inflate.findViewById(R.id.et_pdfsize_dialog_height);
        mEtDialogHeight.setFilters(new InputFilter[]{lengthfilter});
        inflate.findViewById(R.id.tv_pdfsize_dialog_ok).setOnClickListener(this);
        inflate.findViewById(R.id.tv_pdfsize_dialog_cancle).setOnClickListener(this);

    }

    //限制输入的小数位数
    private static final int DECIMAL_DIGITS = 1;
    /**
     * Only edits placed after an existing dot are limited. With dest "12.3" and "4" typed at the
     * end, dotValue is "3", diff = 1 + 1 - 1 = 1, and the returned slice is empty, so the key is
     * rejected. With dest "12.", split drops the trailing empty part and leaves one element, so
     * the first decimal digit gets through.
     */
    InputFilter lengthfilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 删除等特殊字符，直接返回
            if ("".equals(source.toString())) {
                return null;
            }
            String dValue = dest.toString();
            String[] splitArray = dValue.split("\\.");
            if (splitArray.length > 1 && dstart > dValue.indexOf('.')) {
                String dotValue = splitArray[1];
                // With two characters after the split, diff = 2 + 1 - 1 = 2, so up to two characters
                // are cut from the end of the insertion.
                int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
                if (diff > 0) {
                    return source.subSequence(start, Math.max(start, end - diff));
                }
            }
            return null;
        }
    };

    /**
     * SharedPreferences key for the custom size list.
     */
    public static final String PDF_DRY_LIST = "dry_list";

    @Override
    public void selectSize(PdfSizeEntity pdfSizeBean) {
        // The selection is saved at once, unlike the toggles in DocumentManagerActivity, which are
        // saved on pause.
        mGKConfigHolder.setPdfSize(pdfSizeBean);
        GKConfigController.getInstance().saveConfig(mGKConfigHolder);
    }

    @Override
    public void longClick(PdfSizeEntity pdfSizeBean) {
        if (pdfSizeBean != null) {
            // Only entries whose isCanDel is true get the delete prompt; any other entry shows an
            // error toast.
            if (pdfSizeBean.isCanDel()) {
                DialogUtils.showSelectDialog(DocumentPdfSizeActivity.this, true, getString(R.string.del_pdfsize), new SelectDialog.BtnClickBack() {
                    @Override
                    public void rightOk(SelectDialog selectDialog) {
                        // Removed from both lists by equals, then the custom list is saved again
                        // so the deletion persists.
                        mList.remove(pdfSizeBean);
                        mLocalList.remove(pdfSizeBean);
                        SharedPreferencesHelper.getInstance().putDataList(PDF_DRY_LIST, mLocalList);

                        mPdfSizeAdapter.notifyDataSetChanged();
                        selectDialog.dismiss();
                    }

                    @Override
                    public void leftCancle(SelectDialog selectDialog) {
                        selectDialog.dismiss();
                    }
                });
            } else {
                ToastUtils.showNormal(getString(R.string.system_size_del_err));
            }
        }
    }
}
