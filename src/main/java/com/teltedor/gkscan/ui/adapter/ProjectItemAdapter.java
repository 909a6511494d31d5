/*
 * Backs a RecyclerView grid of the images in one scan project. Each cell shows a thumbnail sized
 * from the constructor's width, a loading overlay until processing finishes, OCR and card badges,
 * an optional remark, and optional date and size details. While select mode is on, taps and long
 * taps toggle images in mSelectList and are forwarded to the registered listeners. That selection
 * then feeds delete, save-to-gallery and batch OCR. Deletion and export run on worker threads, and
 * deletion posts its list changes back through mHandler. Batch OCR goes to a lazily created
 * MultImgOcrHelper whose progress callbacks drive the loading popup, and most methods read mList
 * unchecked, so they expect setList to have run and onDestroy not yet.
 */
package com.teltedor.gkscan.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.AdSwitch;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.MultImgOcrHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.netNew.entity.OCREntity;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.FileSizeUtil;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.view.CircleNumTextView;
import com.teltedor.gkscan.view.loadPopupWindow.LoadPopupWindowImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * project Item Adapter
 */
public class ProjectItemAdapter extends RecyclerView.Adapter<ProjectItemAdapter.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener, MultImgOcrHelper.MultOcrProgressBack {

    /**
     * Host activity: the Glide context, the source of strings, and the screen finished when the
     * project is emptied or found invalid; onDestroy clears it.
     */
    private BaseActivity mActivity;
    /**
     * Images of the current project in display order; positions in it are stored as view tags at
     * bind time and read back by the click handlers.
     */
    private ArrayList<ImgDaoEntity> mList;
    private ItemClickListener mItemClickListener;
    private ItemLongClickListener mItemLongClickListener;
    /**
     * Told whenever the selection is emptied, including after a delete and before a gallery save.
     */
    private Select0Listener mSelect0Listener;
    //选择模式
    private boolean isSelectMode = false;
    //选中列表
    private List<ImgDaoEntity> mSelectList;
    private LayoutInflater mLayoutInflater;

    //图片父项目数据库id
    private long mParentImgProId = 0;
    /**
     * Database id of the folder holding the project; delSelect removes the project from this
     * folder when its last image is deleted.
     */
    private long mGrandFloderId = 0;
    /**
     * 条目宽度
     */
    private int mWidth = 0;
    /**
     * Fixed thumbnail decode width for Glide, 100 dp in pixels, independent of the layout width
     * mWidth.
     */
    private int mMiniImgWidth = Utils.dip2px(100);
    /**
     * 内外边距宽度
     */
    private int mPadding = 0;
    /**
     * Cached result: once true it short-circuits both isAllFinish and isSelectAllFinish until
     * setList recomputes it.
     */
    private boolean isAllFinish = false;
    /**
     * Handler() binds to the looper of the thread that builds the adapter, so runnables posted
     * from the delete thread run there; onDestroy nulls it under the adapter lock.
     */
    private Handler mHandler = new Handler();
    /**
     * Progress popup driven by the batch OCR callbacks and dismissed on finish or cancel.
     */
    private LoadPopupWindowImpl mLoadPopupWindowImpl;
    //是否展示详情
    private boolean mShowDetails;

    /**
     * picWidth sets each cell's width and padding is added to the root height; the details flag is
     * read from the global config once, so a changed setting needs a new adapter.
     */
    public ProjectItemAdapter(BaseActivity activity, int picWidth, int padding, LoadPopupWindowImpl loadPopupWindowImpl) {
        mActivity = activity;
        this.mWidth = picWidth;
        this.mLoadPopupWindowImpl = loadPopupWindowImpl;
        this.mPadding = padding;
        mSelectList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mActivity);
        mShowDetails = GKConfigController.getInstance().getConfig().getIsShowDetailed() == 1;
    }

    /**
     * Scans mList for the first unfinished image. A true result is cached so later calls skip the
     * scan, while false is recomputed on every call.
     */
    public boolean isAllFinish() {
        if (isAllFinish) {
            return true;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (!mList.get(i).getIsFinished()) {
                isAllFinish = false;
                return isAllFinish;
            }
        }
        isAllFinish = true;
        return isAllFinish;
    }

    /**
     * Cancels the running batch and hides its popup; startOcr must have created the helper first.
     */
    public void cancleScanALLOCR() {
        mMultImgOcrHelper.cancleOcr();
        mLoadPopupWindowImpl.dismiss();
    }

    /**
     * Checks only what getSelectListEntity returns, which is the whole list when nothing is
     * selected. A true result here is not cached, but a cached true from isAllFinish or setList
     * returns true without looking at the selection.
     */
    public boolean isSelectAllFinish() {
        if (isAllFinish) {
            return true;
        }
        List<ImgDaoEntity> selectListEntity = getSelectListEntity();
        for (int i = 0; i < selectListEntity.size(); i++) {
            if (!selectListEntity.get(i).getIsFinished()) {
                isAllFinish = false;
                return false;
            }
        }
        return true;
    }

    /**
     * Installs an image list for a project. Null entries are first stripped from imgList in place
     * and the project's stored id list is rewritten to the survivors. If that leaves nothing, the
     * project record is deleted, a toast is shown, the activity is finished and the old list is
     * kept. Otherwise the parent ids and finished flag are recomputed and the rows refreshed. For
     * example, three entries with the middle one null leave two images, and the project's id list
     * holds their two ids.
     */
    public void setList(long parentProjID, long grandFloderId, ArrayList<ImgDaoEntity> imgList) {
        //当出现有一条数据损坏时；
        if (imgList != null && imgList.size() > 0) {
            List<Long> imgListIds = new ArrayList<>();
            boolean needReflash = false;
            // An iterator lets elements be removed during the walk; ids are collected only for the
            // entries kept.
            for (Iterator<ImgDaoEntity> iterator = imgList.iterator(); iterator.hasNext(); ) {
                ImgDaoEntity value = iterator.next();
                if (value == null) {
                    iterator.remove();
                    needReflash = true;
                } else {
                    imgListIds.add(value.getId());
                }
            }
            if (needReflash) {
                if (imgList == null || imgList.size() <= 0) {
                    ImgProjDaoEntity projEntity = DaoDataOperateHelper.getInstance().querryImgProjByID(parentProjID);
                    DaoDataOperateHelper.getInstance().delImgProj(projEntity);
                    ToastUtils.showNormal(mActivity.getString(R.string.invalidDocument));
                    mActivity.finish();
                    return;

                }

                // The project's id list is replaced with the surviving ids so the database no
                // longer refers to the broken entry.
                ImgProjDaoEntity daoProjEntity = DaoDataOperateHelper.getInstance().querryImgProjByID(parentProjID);
                daoProjEntity.setImgList(imgListIds);
                DaoDataOperateHelper.getInstance().updateImgProj(daoProjEntity);
            }
        }

        mParentImgProId = parentProjID;
        mGrandFloderId = grandFloderId;
        // Starts true and is cleared by the first unfinished image found below.
        isAllFinish = true;
        // The list is kept by reference, so later removals here, such as in delSelect, change the
        // caller's list too.
        this.mList = imgList;
        ArrayList<Integer> indexs = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) == null) {
                indexs.add(i);
            } else if (!mList.get(i).getIsFinished()) {
                isAllFinish = false;
            }
        }

        for (int i : indexs) {
            mList.remove(i);
        }

        notifyDataSetChanged();
    }

    /**
     * Re-queues each unfinished image with the service as edge finding, crop, rotate, filter and
     * save, in that order. Finished images are skipped, and an unset or empty list does nothing. A
     * second call before the work finishes queues the same images again.
     */
    public void checkFinish() {
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                ImgDaoEntity ImgDaoEntity = mList.get(i);
                if (!(ImgDaoEntity.getIsFinished())) {
                    GKServiceOperateManager.getInstance().putTask(TaskName.FindEdge, ImgDaoEntity);
                    GKServiceOperateManager.getInstance().putTask(TaskName.CropFile, ImgDaoEntity);
                    GKServiceOperateManager.getInstance().putTask(TaskName.Rotate, ImgDaoEntity);
                    GKServiceOperateManager.getInstance().putTask(TaskName.Fliter, ImgDaoEntity);
                    GKServiceOperateManager.getInstance().putTask(TaskName.Save, ImgDaoEntity);
                }

            }
        }

    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    public void setSelect0Listener(Select0Listener listener) {
        mSelect0Listener = listener;
    }

    /**
     * 删除选中项目
     */
    public void delSelect(final DelFinishBack delFinishBack) {
        final List<ImgDaoEntity> delList = new ArrayList<ImgDaoEntity>(mSelectList);
        final List<ImgDaoEntity> remainList = new ArrayList<ImgDaoEntity>();
        if (mList != null) {
            remainList.addAll(mList);
        }
        // Captured before the thread starts so a later onDestroy, which nulls mActivity, does not
        // stop the finish call.
        final BaseActivity activity = mActivity;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Loaded once, mutated for every deleted image, then written back in the single
                // update below.
                ImgProjDaoEntity daoProjEntity = DaoDataOperateHelper.getInstance().querryImgProjByID(mParentImgProId);

                for (ImgDaoEntity ImgDaoEntity : delList) {
                    if (ImgDaoEntity == null) {
                        continue;
                    }
                    DaoDataOperateHelper.getInstance().delImg(ImgDaoEntity,true);
                    // Boxed to a Long so List.remove(Object) removes the matching id rather than
                    // the element at that index.
                    daoProjEntity.getImgList().remove(new Long(ImgDaoEntity.getId()));
                    // remainList tracks what is left: deleting 2 of 3 images leaves size 1 and the
                    // project survives, while deleting all 3 leaves 0 and removes the project
                    // below.
                    remainList.remove(ImgDaoEntity);
                }

                DaoDataOperateHelper.getInstance().updateImgProj(daoProjEntity);

                //删除项目
                if (remainList.size() <= 0) {

                    // Only reached when every image of the project was deleted.
                    FloderDaoEntity daoFloderEntity_temp = DaoDataOperateHelper.getInstance().querryFloderByID(mGrandFloderId);
                    //将当前项目 从直接父目录中删除
                    daoFloderEntity_temp.getImgProjList().remove(new Long(mParentImgProId));
                    DaoDataOperateHelper.getInstance().updateFloder(daoFloderEntity_temp);
                    //删除当前项目
                    DaoDataOperateHelper.getInstance().delImgProj(daoProjEntity);
                    if (activity != null) {
                        activity.finish();
                    }
                }

                // The list and selection updates, the view refresh and the callbacks are posted to
                // the handler. notifyDataSetChanged must run on the thread that owns the
                // RecyclerView. After onDestroy the handler is null, so nothing is posted.
                synchronized (ProjectItemAdapter.this) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the deleted entities by equality from the live list; with an
                            // empty selection delList is empty and nothing changes.
                            mList.removeAll(delList);
                            mSelectList.clear();
                            if (mSelect0Listener != null) {
                                mSelect0Listener.select_0();
                            }
                            notifyDataSetChanged();
                            if (delFinishBack != null) {
                                delFinishBack.finish();
                            }
                        }
                    });
                }
                }
            }
        }).start();

    }

    /**
     * 返回选中的的列表
     */
    public List<ImgDaoEntity> getSelectListIndex() {
        // Returns the live selection list itself, so callers see and cause changes to it.
        return mSelectList;
    }

    /**
     * Returns a new list: the selected images in selection order, or every image when nothing is
     * selected.
     */
    public ArrayList<ImgDaoEntity> getSelectListEntity() {
        ArrayList<ImgDaoEntity> list = new ArrayList<ImgDaoEntity>();
        if (mSelectList.size() <= 0) {
            list.addAll(mList);
        } else {
            for (ImgDaoEntity idx : mSelectList) {
                list.add(idx);
            }
        }
        return list;
    }

    /**
     * 不论是否多选
     */
    public List<ImgDaoEntity> getRealSelectListEntity(){
        // Returns the live selection, which may be empty, with no fallback to the whole list.
        return mSelectList;
    }

    /**
     * Collects stored OCR results in list order for images whose OCR state is non-zero; images
     * never recognised are skipped.
     */
    public List<OCREntity> getAllOCREntityFromLocal() {
        List<OCREntity> ocrEntities = new ArrayList<OCREntity>();
        for (int i = 0; i < mList.size(); i++) {
            ImgDaoEntity ImgDaoEntity = mList.get(i);
            if (ImgDaoEntity.getOcrStates() != 0) {//已经ocr的
                OCREntity ocrEntity = ImgDaoEntity.getOcrEntity();
                ocrEntities.add(ocrEntity);
            }
        }
        return ocrEntities;
    }

    /**
     * Same fallback as getSelectListEntity, so with no selection it covers every image; images
     * without an OCR result are dropped, not added as null.
     */
    public List<OCREntity> getSelectOCREntityFromLocal() {
        ArrayList<ImgDaoEntity> imgList = getSelectListEntity();
        List<OCREntity> ocrEntities = new ArrayList<OCREntity>();
        for (int i = 0; i < imgList.size(); i++) {
            ImgDaoEntity ImgDaoEntity = imgList.get(i);
            OCREntity ocrEntity = ImgDaoEntity.getOcrEntity();
            if (ocrEntity != null) {
                ocrEntities.add(ocrEntity);
            }
        }
        return ocrEntities;
    }

    /**
     * 批量识别
     */
    public void scanAllOCREntityFromNet() {
        ArrayList<ImgDaoEntity> targetList = new ArrayList<ImgDaoEntity>();
        ArrayList<ImgDaoEntity> realTargetEntityList = new ArrayList<ImgDaoEntity>();
        if (isSelectMode) {
            targetList.addAll(getSelectListEntity());
        } else {
            targetList.addAll(mList);
        }

        for (int i = 0; i < targetList.size(); i++) {
            if (!targetList.get(i).hasOcred()) {
                realTargetEntityList.add(targetList.get(i));
            }
        }
        // Runs after the targets are gathered, because leaving select mode clears the selection
        // they were read from.
        setSelectMode(false);
        startOcr(realTargetEntityList);
    }

    /**
     * 开始识别
     */
    public void startOcr(List<ImgDaoEntity> imgs) {
        if (mMultImgOcrHelper == null) {
            mMultImgOcrHelper = new MultImgOcrHelper();
            mMultImgOcrHelper.setMultOcrProgressBack(this);
        }
        mMultImgOcrHelper.setList(imgs);
        mMultImgOcrHelper.startOcr();
    }

    private Map<View, AnimatorSet> mAnimatorSetMap;
    /**
     * Remark view toggled by the latest remark-icon tap, held in a field so the animation
     * listeners can reach it.
     */
    private View mViewRemake;

    /**
     * 保存到相册
     */
    public void saveBmp2Gallery(final SaveFinishBack saveFinishBack) {
        if (mSelectList.size() <= 0) {
            mSelectList.addAll(mList);
        }
        final ArrayList<ImgDaoEntity> tranSelectList = new ArrayList<ImgDaoEntity>();
        tranSelectList.addAll(mSelectList);
        if (mSelect0Listener != null) {
            mSelect0Listener.select_0();
        }
        //保存图片到相册
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ImgDaoEntity ImgDaoEntity : tranSelectList) {
                    Bitmap bitmap = FileUtils.getBitmapFromPath(ImgDaoEntity.getUsefulImg());
                    // Each file is named after the image, or after its formatted creation date
                    // and its id when the name is empty.
                    if (!TextUtils.isEmpty(ImgDaoEntity.getName())) {
                        FileUtils.saveImageToGallery(mActivity, bitmap, ImgDaoEntity.getName());
                    } else {
                        FileUtils.saveImageToGallery(mActivity, bitmap, TimeUtils.stampToStr(ImgDaoEntity.getCreateDate()) + "_" + ImgDaoEntity.getId());
                    }
                    // Each bitmap is released right after saving so only one decoded image is held
                    // at a time.
                    BitmapUtils.destroyBitmap(bitmap);
                }
                if (saveFinishBack != null) {
                    saveFinishBack.finish();
                }
                getSelectList().clear();
            }
        }).start();


    }

    /**
     * Returns the live list, which is null before setList and after onDestroy.
     */
    public ArrayList<ImgDaoEntity> getList() {
        return mList;
    }

    /**
     * 是否是选择模式
     *
     * @param isSelect 是否选择
     */
    public void setSelectMode(final boolean isSelect) {
        isSelectMode = isSelect;
        if (!isSelectMode) {
            clearSelectList();
        }
        notifyDataSetChanged();

    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * 清空当前选中列表
     */
    public void clearSelectList() {
        getSelectList().clear();
        if (mSelect0Listener != null) {
            mSelect0Listener.select_0();
        }
    }

    @Override
    public ProjectItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_projectitem, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProjectItemAdapter.ViewHolder holder, int position) {
        ImgDaoEntity ImgDaoEntity = mList.get(position);
        if (ImgDaoEntity == null) {
            return;
        }
        if (ImgDaoEntity.getIsFinished()) {
            holder.layout_loading.setVisibility(View.GONE);
        } else {
            holder.layout_loading.setVisibility(View.VISIBLE);
        }
        String imgPath = ImgDaoEntity.getUsefulImgWithThumb();

        // Decodes at mMiniImgWidth by width times 221/153, center-cropped. The cache signature
        // joins the update date and path, so an image with a new update date reloads rather than
        // showing the cached bitmap.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.img_holer_ver)
                .error(R.mipmap.img_holer_ver)
                .override(mMiniImgWidth, (int) (mMiniImgWidth * (1f) / 153f * 221f))
                .signature(new ObjectKey(ImgDaoEntity.getUpdateDate() + imgPath))
                .centerCrop();
        Glide.with(mActivity)
                .load(imgPath)
                .apply(requestOptions)
                .into(holder.iv_image);

        int ocrState = ImgDaoEntity.getOcrStates();
        if (ocrState != 0) {
            Glide.with(mActivity)
                    .load(R.mipmap.ic_preview_ocr)
                    .into(holder.iv_ocr);
            holder.iv_ocr.setVisibility(View.VISIBLE);
        } else {
            holder.iv_ocr.setVisibility(View.GONE);
        }

        // Only the icon is shown for a remark; the text keeps whatever visibility it had and is
        // toggled by tapping the icon. getRemake must not return null here.
        if (TextUtils.isEmpty(ImgDaoEntity.getRemake().trim())) {
            holder.iv_remake.setVisibility(View.GONE);
            holder.tv_remake.setVisibility(View.GONE);
        } else {
            holder.iv_remake.setVisibility(View.VISIBLE);
            // The icon carries the remark text view as its plain tag so onClick can animate it
            // without a lookup.
            holder.iv_remake.setTag(holder.tv_remake);
            holder.tv_remake.setText(ImgDaoEntity.getRemake());
        }

        if (ImgDaoEntity.getCardType() != 0) {
            holder.iv_cardType.setVisibility(View.VISIBLE);
        } else {
            holder.iv_cardType.setVisibility(View.GONE);
        }
        // Titles are 1-based and zero-padded below ten: position 0 gives 01, 8 gives 09 and 9
        // gives 10, then a space and the name, or nothing when the name is empty.
        holder.tv_title.setText(((position < 9) ? ("0" + (position + 1)) : (position + 1)) + " " + (TextUtils.isEmpty(ImgDaoEntity.getName()) ? "" : ImgDaoEntity.getName()));

        if (isSelectMode) {
            if (holder.cntv_select.getVisibility() != View.VISIBLE) {
                holder.cntv_select.setVisibility(View.VISIBLE);
            }
            // The badge shows the 1-based order of selection, not the row: the third image picked
            // shows 3 whatever its position.
            int index = mSelectList.indexOf(ImgDaoEntity);
            if (index < 0) {
                holder.cntv_select.setType(1);
                holder.cntv_select.setText("");
            } else {
                if (mSelectList.contains(ImgDaoEntity)) {
                    holder.cntv_select.setType(2);
                    holder.cntv_select.setText((index + 1) + "");
                }
            }
        } else {
            if (holder.cntv_select.getVisibility() != View.GONE) {
                holder.cntv_select.setVisibility(View.GONE);
            }
        }
        holder.layout_main.setTag(R.id.project_item_select_view, holder.cntv_select);
        holder.layout_main.setTag(R.id.project_item_entity, position);
        holder.layout_main.setOnClickListener(this);

        holder.tv_remake.setTag(R.id.project_item_entity, position);
        holder.iv_remake.setOnClickListener(this);
        holder.tv_remake.setOnClickListener(this);

        holder.iv_ocr.setTag(R.id.project_item_entity, position);
        holder.iv_ocr.setOnClickListener(this);

        holder.layout_main.setOnLongClickListener(this);

        // The file size is read from disk on each bind while details are on.
        if (mShowDetails) {
            holder.layout_detail.setVisibility(View.VISIBLE);
            holder.tv_createTime.setText(TimeUtils.stampToStr_Minute(ImgDaoEntity.getCreateDate()));
            holder.tv_fileSize.setText(FileSizeUtil.getAutoFileOrFilesSize(ImgDaoEntity.getUsefulImg()));

        } else {
            holder.layout_detail.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero items while no list is set, so the RecyclerView can attach before setList.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layout_project:
                Integer index_this = (Integer) v.getTag(R.id.project_item_entity);
                // The tag index is range-checked because it was set at bind time and the list may
                // have shrunk since.
                if (index_this >= 0 && index_this < mList.size()) {
                    ImgDaoEntity ImgDaoEntity = mList.get(index_this);
                    if (isSelectMode) {
                        if (mSelectList.contains(ImgDaoEntity)) {
                            mSelectList.remove(ImgDaoEntity);
                            notifyDataSetChanged();
                            if (mItemClickListener != null) {
                                mItemClickListener.itemClick(v, index_this, mSelectList, false);
                            }
                        } else {
                            if (!mSelectList.contains(ImgDaoEntity)) {
                                mSelectList.add(ImgDaoEntity);
                            }
                            notifyDataSetChanged();
                            if (mItemClickListener != null) {
                                mItemClickListener.itemClick(v, index_this, mSelectList, false);
                            }
                        }

                    } else {
                        // Called without a null check here, so the click listener must be set
                        // before taps arrive outside select mode.
                        mItemClickListener.itemClick(v, index_this, mSelectList, false);
                    }
                } else {
                    return;
                }
                break;
            case R.id.iv_project_ocr:
                Integer index_ocr = (Integer) v.getTag(R.id.project_item_entity);
                if (mItemClickListener != null) {
                    mItemClickListener.showOcr(v, index_ocr, mList.get(index_ocr));
                }
                break;
            case R.id.iv_project_remake:
                mViewRemake = (View) v.getTag();
                // Fading in shows the view at animation start and fading out hides it only at the
                // end, so it stays visible throughout both animations.
                if (mViewRemake.getVisibility() == View.GONE) {
                    ViewAnimationUtils.alpha(mViewRemake, 100, 0, 1, new ViewAnimationUtils.SimpleAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mViewRemake.setVisibility(View.VISIBLE);

                        }
                    });
                } else {
                    ViewAnimationUtils.alpha(mViewRemake, 100, 1, 0, new ViewAnimationUtils.SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mViewRemake.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            case R.id.tv_project_remake:
                Integer index_remake = (Integer) v.getTag(R.id.project_item_entity);
                if (mItemClickListener != null) {
                    mItemClickListener.itemClick(v, index_remake, mSelectList, true);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v_root_rccv_imgitem) {
        if (v_root_rccv_imgitem.getId() == R.id.layout_project) {
            Integer index_this = (Integer) v_root_rccv_imgitem.getTag(R.id.project_item_entity);
            ImgDaoEntity ImgDaoEntity = mList.get(index_this);
            if (isSelectMode) {
                if (mSelectList.contains(ImgDaoEntity)) {
                    mSelectList.remove(ImgDaoEntity);
                    CircleNumTextView selectView = (CircleNumTextView) v_root_rccv_imgitem
                            .getTag(R.id.project_item_select_view);
                    notifyDataSetChanged();
                    if (mItemLongClickListener != null) {
                        mItemLongClickListener.itemLongClick(selectView, index_this, mSelectList);
                    }
                } else {
                    if (!mSelectList.contains(ImgDaoEntity)) {
                        mSelectList.add(ImgDaoEntity);
                    }
                    CircleNumTextView selectView = (CircleNumTextView) v_root_rccv_imgitem.getTag(R.id.project_item_select_view);
                    notifyDataSetChanged();
                    if (mItemLongClickListener != null) {
                        mItemLongClickListener.itemLongClick(selectView, index_this, mSelectList);
                    }
                }

            } else {

                CircleNumTextView selectView = (CircleNumTextView) v_root_rccv_imgitem
                        .getTag(R.id.project_item_select_view);
                mItemLongClickListener.itemLongClick(selectView, index_this, mSelectList);
            }
        }
        return true;
    }

    /**
     * itemClick's last flag is true only for taps on the remark text.
     */
    public static interface ItemClickListener {
        //点击事件
        public void itemClick(View view, int index, List<ImgDaoEntity> selectList, boolean isAdvice);

        public void showOcr(View view, int index, ImgDaoEntity ImgDaoEntity); //显示识别的结果
    }

    public static interface ItemLongClickListener {
        public void itemLongClick(CircleNumTextView count, int index, List<ImgDaoEntity> selectList);
    }

    /**
     * Called when the selection is emptied.
     */
    public static interface Select0Listener {
        public void select_0();
    }

    /**
     * Called on the handler thread after the list and selection have been updated.
     */
    public static interface DelFinishBack {
        public void finish();
    }

    /**
     * Called on the gallery worker thread after every image is written.
     */
    public static interface SaveFinishBack {
        public void finish();
    }

    /**
     * Toggles one image's selection like a cell tap but without refreshing the rows; outside
     * select mode it does nothing.
     */
    public void selectIndex(int index_this, CircleNumTextView selectView) {
        ImgDaoEntity ImgDaoEntity = mList.get(index_this);
        if (isSelectMode) {
            if (mSelectList.contains(ImgDaoEntity)) {
                mSelectList.remove(ImgDaoEntity);
                if (mItemClickListener != null) {
                    mItemClickListener.itemClick(selectView, index_this, mSelectList, false);
                }
            } else {
                if (!mSelectList.contains(ImgDaoEntity)) {
                    mSelectList.add(ImgDaoEntity);
                }
                if (mItemClickListener != null) {
                    mItemClickListener.itemClick(selectView, index_this, mSelectList, false);
                }
            }

        }
    }

    /**
     * Compares sizes only, so it holds whenever the selection has at least as many entries as the
     * list.
     */
    public boolean isSelectAll() {
        return mSelectList.size() >= mList.size();
    }

    /**
     * Replaces the selection with every image in list order, so badges number them 1 to n by
     * position.
     */
    public void setSelectAll() {
        List<ImgDaoEntity> nowList = new ArrayList<ImgDaoEntity>();
        nowList.addAll(mList);
        getSelectList().clear();
        mSelectList.addAll(nowList);
        notifyDataSetChanged();
    }


    /**
     * Empties the selection, tells the listener and rebinds the rows.
     */
    public void clearSelectAll() {
        getSelectList().clear();
        if (mSelect0Listener != null) {
            mSelect0Listener.select_0();
        }
        notifyDataSetChanged();
    }

    /**
     * After onDestroy the field is null and a fresh empty list is returned, so clear calls on it
     * have no effect instead of throwing; it shares the adapter lock with onDestroy.
     */
    private synchronized List<ImgDaoEntity> getSelectList() {
        if (mSelectList != null) {
            return mSelectList;
        }
        return new ArrayList<>();
    }

    /**
     * Drops the activity, data and listeners and removes anything posted to the handler. It holds
     * the adapter lock, so delSelect's worker either posts first, and the post is removed here, or
     * finds a null handler.
     */
    public synchronized void onDestroy() {
        mActivity = null;
        mList = null;
        mItemClickListener = null;
        mItemLongClickListener = null;
        mSelect0Listener = null;
        mSelectList = null;
        mLayoutInflater = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Inner class so the constructor can read the adapter's mWidth and mPadding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        View mViewRoot;
        ImageView iv_ocr;
        ImageView iv_cardType;
        CircleNumTextView cntv_select;
        TextView tv_remake;
        ImageView iv_remake;
        TextView tv_title;
        View layout_loading;
        ViewGroup layout_main;
        View layout_detail;
        TextView tv_fileSize;
        TextView tv_createTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mViewRoot = itemView.findViewById(R.id.layout_root);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_project_img);
            cntv_select = (CircleNumTextView) itemView.findViewById(R.id.cntv_project_select);
            iv_ocr = (ImageView) itemView.findViewById(R.id.iv_project_ocr);
            iv_cardType = (ImageView) itemView.findViewById(R.id.iv_project_iscard);
            iv_remake = (ImageView) itemView.findViewById(R.id.iv_project_remake);
            tv_remake = (TextView) itemView.findViewById(R.id.tv_project_remake);
            tv_title = (TextView) itemView.findViewById(R.id.tv_project_title);
            layout_loading = itemView.findViewById(R.id.layout_loading);
            layout_main = (ViewGroup) itemView.findViewById(R.id.layout_project);
            layout_detail = itemView.findViewById(R.id.layout_project_detail);
            tv_fileSize = (TextView) itemView.findViewById(R.id.tv_project_fileSize);
            tv_createTime = (TextView) itemView.findViewById(R.id.tv_project_createTime);

            //根据宽度动态设置图片高度
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(mWidth, (int) ((mWidth) * (1f) / 153f * 221f));

            // Cell height is mWidth times 221/153: 306 px gives 442, and the root adds mPadding,
            // so padding 10 makes it 452.
            layout_main.setLayoutParams(params);

            ViewGroup.LayoutParams paramsRoot = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) ((mWidth) * (1f) / 153f * 221f) + mPadding
            );
            mViewRoot.setLayoutParams(paramsRoot);

        }
    }


    @Override
    public void multOcrStart() {
        mLoadPopupWindowImpl.show();
        mLoadPopupWindowImpl.setProgressTitle("开始识别，共 " + mMultImgOcrHelper.getList().size() + " 张");
        if (AdSwitch.isMainShowAd()) {
            mLoadPopupWindowImpl.showAd();
        }
    }

    @Override
    public void multOcrFinish(int success, int fail) {
        mLoadPopupWindowImpl.setProgressTitle("识别完成");
        mLoadPopupWindowImpl.dismiss();
        ToastUtils.showNormal("识别完成，" + success + "张识别成功，" + fail + "张识别失败");
        notifyDataSetChanged();
    }

    @Override
    public void multOcrIndexStart(int currentIndex, int totalCount, int successCount, int failCount) {
        mLoadPopupWindowImpl.setProgressTitle("第 " + (currentIndex + 1) + " 张，" + "共 " + mMultImgOcrHelper.getList().size() + " 张");
    }

    @Override
    public void multOcrIndexFinish(int currentIndex, int totalCount, int successCount, int failCount,boolean isSuccess) {
    }

    /**
     * 转换成真正的数据
     */
    public List<ImgDaoEntity> tranRealList(List<ImgDaoEntity> temp_list){
        List<ImgDaoEntity> temp_list_final=new ArrayList<>();

        if(temp_list!=null&&temp_list.size()>0){

            ArrayList<ImgDaoEntity> list=getList();

            Map<String,ImgDaoEntity> map=new HashMap<>();

            for(ImgDaoEntity imgDaoEntity:list){

                if(imgDaoEntity!=null){
                    map.put(imgDaoEntity.getSrcPath(),imgDaoEntity);
                }
            }

            for(int i=0;i<temp_list.size();i++){
                ImgDaoEntity tempEntity=temp_list.get(i);
                if(tempEntity!=null){
                    temp_list_final.add(map.get(tempEntity.getSrcPath()));
                }

            }

        }

        return temp_list_final;

    }

    /**
     * Created on the first startOcr; cancleScanALLOCR and the progress callbacks read it.
     */
    private MultImgOcrHelper mMultImgOcrHelper;
}
