/*
 * Shows a bottom-anchored dialog of document actions (take photo, album, correction result, OCR,
 * share) plus an editable document title and a finish button. showMenu packs a
 * BottomOperateMenuData into the arguments and adds the fragment through an overridden show that
 * tolerates saved state. onViewCreated unpacks mode, project and image list into fields, and the
 * click handlers hand that same list to the registered listener. Every menu action first dismisses
 * the dialog, and dismiss reports mode, project and list back to the listener before the action
 * callback runs. The fragment listens on EventBus from onCreateView until onDestroy.
 */
package com.teltedor.gkscan.bottomMenu.bottomOperateMenu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.EventBusEntity.ImgServiceStateEntity;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomOperateMenuFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Mode values stored in BottomOperateMenuData.mode; the fragment passes the chosen one back
     * unchanged through the listener's dismiss callback.
     */
    public static final int MODE_TAKE_SINGLE = 0;
    public static final int MODE_TAKE_MULT = 1;
    public static final int MODE_TAKE_FROMABLUM = 2;
    public static final int MODE_TAKE_SCANCARD = 3;

    public static final String DATA = "BottomOperateMenuFragment_data";//操作数据

    /************UI资源*************/
    private View frView;//布局view
    private Window window;
    TextView tvTitle;//文档标题
    TextView tvFinish;//完成
    BottomOperateMenuView bomvTake;//拍照
    BottomOperateMenuView bomvAblum;//相册
    BottomOperateMenuView bomvScanResult;//矫正结果
    BottomOperateMenuView bomvOcrText;//ocr
    BottomOperateMenuView bomvShare;//分享

    private ImgProjDaoEntity mImgProjDaoEntity;//当前操作的文档图片
    private List<ImgDaoEntity> mList;//当前拍摄的图片集合
    private int mMode;

    /************其他*************/

    private MidItemPopuWindow mSharePopupWindow;//分享窗口
    private BottomOperateMenuListener mBottomOperateMenuListener;//点击回调


    /**
     * Call setBottomOperateMenuListener on the returned fragment to receive clicks; the data is
     * only read later, in onViewCreated, from the arguments bundle.
     */
    public static BottomOperateMenuFragment showMenu(FragmentActivity fragmentActivity, BottomOperateMenuData data) {
        BottomOperateMenuFragment df = new BottomOperateMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA, data);
        df.setArguments(bundle);
        df.show(fragmentActivity.getSupportFragmentManager(), "DF");
        return df;
    }

    /**
     * 底部弹出口
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Must run before the dialog's content is attached, so it is done here rather than in
        // onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        frView = inflater.inflate(R.layout.dialog_fr_bottom, null);

        tvTitle = frView.findViewById(R.id.tv_bottommenu_title);
        tvFinish = frView.findViewById(R.id.tv_bottommenu_finish);
        tvTitle.setOnClickListener(this);
        tvFinish.setOnClickListener(this);

        bomvTake = frView.findViewById(R.id.bomv_bottommenu_take);
        bomvAblum = frView.findViewById(R.id.bomv_bottommenu_ablum);
        bomvScanResult = frView.findViewById(R.id.bomv_bottommenu_scan);
        bomvOcrText = frView.findViewById(R.id.bomv_bottommenu_ocrtext);
        bomvShare = frView.findViewById(R.id.bomv_bottommenu_share);



        bomvTake.setOnClickListener(this);
        bomvAblum.setOnClickListener(this);
        bomvScanResult.setOnClickListener(this);
        bomvOcrText.setOnClickListener(this);
        bomvShare.setOnClickListener(this);


        // Balanced by the guarded unregister in onDestroy.
        EventBus.getDefault().register(this);

        return frView;
    }

    /**
     * 接受图片操作事件，实现通知用户可干扰事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImgDaoEntityServiceEvent(ImgServiceStateEntity event) {

        if (event == null) {
            return;
        }

        if (event.getImgDaoEntity() == null) {
            return;
        }

        if (event.getTaskName() == TaskName.Save) {
            checkFinished(mList);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();

        // Null data means there is nothing to operate on, so the dialog closes straight away;
        // mMode is then still 0 when dismiss reports to the listener.
        BottomOperateMenuData data = (BottomOperateMenuData) arguments.getSerializable(DATA);
        if (data == null) {
            dismiss();
            return;
        }

        mMode = data.mode;
        mImgProjDaoEntity = data.imgProjDaoEntity;
        mList = data.list;
        // Replaced by an empty list so the listener callbacks never receive null.
        if (mList == null) {
            mList = new ArrayList<>();
        }


        setMode(mMode);
        setImg(mList);

        //通知是否可以操作
        checkFinished(mList);
    }

    public void setBottomOperateMenuListener(BottomOperateMenuListener bottomOperateMenuListener) {
        this.mBottomOperateMenuListener = bottomOperateMenuListener;
    }


    /**
     * The title is shown only when the list has at least one image and a project is set; otherwise
     * the layout's default text stays.
     */
    private void setImg(List<ImgDaoEntity> list) {

        if (list == null || list.size() <= 0) {
            return;
        }

        if (mImgProjDaoEntity != null) {
            tvTitle.setText(mImgProjDaoEntity.getTitle());
        }

    }

    /**
     * Makes all five action entries visible.
     */
    private void setMode(int mode) {
        bomvTake.setVisibility(View.VISIBLE);
        bomvAblum.setVisibility(View.VISIBLE);
        bomvScanResult.setVisibility(View.VISIBLE);
        bomvOcrText.setVisibility(View.VISIBLE);
        bomvShare.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart because the dialog's window exists by now; the transparent background
        // lets the layout's own shape show instead of the default dialog frame.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);//去除圆角

        //设置从底部划入的动画
        window.setWindowAnimations(R.style.bottomDialog);
        //设置窗体大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Full screen width in pixels, so the sheet spans edge to edge at the bottom.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_bottommenu_title) {
            // Opens a rename dialog prefilled with the current title.
            MaterialDialogUtils.showInputDialog(getActivity(), "修改文档名", "将文档名 " + tvTitle.getText().toString() + " 改为")
                    .input(tvTitle.getText().toString(), tvTitle.getText().toString(), new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {

                        }
                    })
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            String fileName = dialog.getInputEditText().getText().toString();
                            // Input that is only whitespace is rejected: for example "  " trims to
                            // "" and shows the toast, while " a " is accepted and stored
                            // untrimmed.
                            if (fileName != null && !TextUtils.isEmpty(fileName.trim())) {
                                mImgProjDaoEntity.setTitle(fileName);//更新数据库
                                // The entity is changed first, then persisted, then the label is
                                // refreshed from the entity so the UI matches what was saved.
                                DaoDataOperateHelper.getInstance().updateImgProj(mImgProjDaoEntity);
                                tvTitle.setText(mImgProjDaoEntity.getTitle());//更新UI
                            } else {
                                ToastUtils.showNormal("文档名不能为空");
                            }
                        }
                    })
                    .show();
        } else if (id == R.id.tv_bottommenu_finish) {
            dismiss();
        } else {

            // Any other clicked view closes the menu first; because dismiss notifies the listener,
            // its dismiss callback fires before the matching action callback below.
            dismiss();
            if (id == R.id.bomv_bottommenu_take) {//拍照

                if (mBottomOperateMenuListener != null) {
                    mBottomOperateMenuListener.toCamera();
                }

            } else if (id == R.id.bomv_bottommenu_ablum) {//相册

                if (mBottomOperateMenuListener != null) {
                    mBottomOperateMenuListener.toAblum();
                }

            } else if (id == R.id.bomv_bottommenu_scan) {//矫正结果

                if (mBottomOperateMenuListener != null) {
                    mBottomOperateMenuListener.toResult(mList);
                }

            } else if (id == R.id.bomv_bottommenu_ocrtext) {//ocr识别

                if (mBottomOperateMenuListener != null) {
                    mBottomOperateMenuListener.toOcr(mList);
                }

            } else if (id == R.id.bomv_bottommenu_share) {//分享

                if (mBottomOperateMenuListener != null) {
                    mBottomOperateMenuListener.shareAction(mList);
                }

            }
        }
    }


    /**
     * The listener is cleared here, so a dismiss after destruction no longer reports back.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded so destruction does not fail when onCreateView never registered this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        frView = null;
        window = null;
        tvTitle = null;
        tvFinish = null;
        bomvTake = null;
        bomvAblum = null;
        bomvScanResult = null;
        bomvOcrText = null;
        bomvShare = null;

        mImgProjDaoEntity = null;
        mList = null;

        mBottomOperateMenuListener = null;
        if (mSharePopupWindow != null) {
            mSharePopupWindow.dismiss();
            mSharePopupWindow.onDestroy();
            mSharePopupWindow = null;
        }

    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
        if (mBottomOperateMenuListener != null) {
            mBottomOperateMenuListener.dismiss(mMode, mImgProjDaoEntity, mList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Class c = Class.forName("androidx.fragment.app.DialogFragment");
            Field dismissed = c.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shown = c.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    /**
     * Callbacks from the menu; the list methods receive the fragment's own image list, never null
     * once the view has been created.
     */
    public interface BottomOperateMenuListener {

        void dismiss(int mode, ImgProjDaoEntity entity, List<ImgDaoEntity> list);

        void toCamera();

        void toAblum();

        void toResult(List<ImgDaoEntity> list);

        void toOcr(List<ImgDaoEntity> list);

        void shareAction(List<ImgDaoEntity> list);
    }

    /************ 其他功能模块 *******************/

    //判断完成状态，当前始终视为已完成
    private boolean checkFinished(List<ImgDaoEntity> list) {
        return true;
    }

}
