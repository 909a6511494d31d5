/*
 * Runs text recognition over a list of image entities, keeping at most LIMIT_COUNT requests in
 * flight. startOcr resets the counters and launches the first requests; each onSuccess or onFault
 * callback records the outcome, reports progress through MultOcrProgressBack and calls
 * nextOcrEntity to start the next index. Finished, succeeded and failed counts together decide
 * when the run ends with multOcrFinish. cancleOcr sets a flag that stops further requests and
 * makes later callbacks be ignored.
 */
package com.teltedor.gkscan.helper;

import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.netNew.fileUpload.FileRequestBody;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class MultImgOcrHelper implements OnSuccessAndFaultListener {


    /**
     * Requests in flight at once; each completion starts at most one more, so this many run side
     * by side.
     */
    private static final int LIMIT_COUNT = 2;
    private List<ImgDaoEntity> mList;
    private MultOcrProgressBack mMultOcrProgressBack;

    /**
     * Index of the last image sent; it grows only from the first batch and from nextOcrEntity.
     */
    private int progressStartIndex = 0;
    /**
     * Count of callbacks received, success or failure; the run ends when it reaches the list size.
     */
    private int progressFinishIndex = 0;

    private boolean isCancle = false;

    /**
     * Upload callbacks that ignore every event; only this class's result listener methods drive
     * progress.
     */
    FileRequestBody.RetrofitCallback mRetrofitCallback = new FileRequestBody.RetrofitCallback() {
        @Override
        public void onSuccess(Call call, Response response) {
        }

        @Override
        public void onLoading(long total, long progress) {
        }

        @Override
        public void onFailure(Call call, Throwable t) {

        }
    };

    /**
     * Sets keyed by image index, so the success and failure totals count distinct images.
     */
    private Set<Integer> failCountSet = new HashSet<>();
    private Set<Integer> successCountSet = new HashSet<>();

    public MultImgOcrHelper() {
        mList = new ArrayList<>();
    }

    /**
     * Copies the entries, so later changes to the caller's list do not affect a run.
     */
    public void setList(List<ImgDaoEntity> mList) {
        this.mList.clear();
        this.mList.addAll(mList);
    }

    public List<ImgDaoEntity> getList() {
        return this.mList;
    }

    public void setMultOcrProgressBack(MultOcrProgressBack multOcrProgressBack) {
        this.mMultOcrProgressBack = multOcrProgressBack;
    }


    public void cancleOcr() {
        isCancle = true;
    }

    /**
     * Counters and the cancel flag reset before any request, so a helper can be reused. An empty
     * list reports finish with 0 and 0 at once.
     */
    public void startOcr() {
        if (this.mMultOcrProgressBack != null) {
            this.mMultOcrProgressBack.multOcrStart();
        }
        progressFinishIndex = 0;
        progressStartIndex = 0;
        failCountSet.clear();
        successCountSet.clear();
        isCancle = false;
        if (this.mList != null && mList.size() > 0) {
            // 使用限定个数的方法
            setLimitCountOcr();
        } else {
            if (this.mMultOcrProgressBack != null) {
                this.mMultOcrProgressBack.multOcrFinish(successCountSet.size(), failCountSet.size());
            }
            return;
        }
    }

    private void setLimitCountOcr() {
        // With 5 images this starts indices 0 and 1; with 1 image, only index 0.
        for (int i = 0; i < mList.size() && i < LIMIT_COUNT; i++) {
            if (isCancle) {
                break;
            }
            ImgDaoEntity entity = mList.get(i);
            progressStartIndex = i;
            ocrEntity(i, entity);
        }
    }


    /**
     * Synchronized so two completions arriving together do not start the same index twice. Trace
     * with 3 images: first finish starts index 2; second and third only return, since no index is
     * left; the third sees 3 finished and reports multOcrFinish.
     */
    private synchronized void nextOcrEntity() {
        if (isCancle) {
            return;
        }
        if (progressFinishIndex >= mList.size()) {
            if (mMultOcrProgressBack != null) {
                mMultOcrProgressBack.multOcrFinish(successCountSet.size(), failCountSet.size());
            }
            return;
        }
        progressStartIndex++;

        if (null == mList) {
            return;
        }
        if (progressStartIndex >= mList.size()) {
            return;
        }
        ImgDaoEntity entity = mList.get(progressStartIndex);
        ocrEntity(progressStartIndex, entity);
    }

    private void ocrEntity(int index, ImgDaoEntity entity) {
        synchronized (MultImgOcrHelper.class) {
            if (null != mMultOcrProgressBack) {
                mMultOcrProgressBack.multOcrIndexStart(progressStartIndex, mList.size(), successCountSet.size(),
                        failCountSet.size());
            }
        }
        String path = entity.getResultPath();
        // A new OcrHelper per request; the index is echoed back as the callback code, which maps
        // the result to its entity.
        new OcrHelper().youtuOcr(index, path, mRetrofitCallback, this);
    }

    @Override
    public void onSuccess(int code, Object params) {
        if (isCancle) {
            return;
        }
        if (null == mList || mList.size() <= 0) {
            return;
        }
        ImgDaoEntity entity = mList.get(code);
        if (entity == null) {
            return;
        }
        boolean issuccess = true;
        GeneralResult generalResult = null;
        if (params instanceof GeneralResult) {
            generalResult = (GeneralResult) params;
            // Only a result with at least one word counts as success; any other params object is a
            // failure.
            if (generalResult.getWordsResultNumber() > 0) {
                issuccess = true;
            } else {
                issuccess = false;
            }
        } else {
            issuccess = false;
        }
        if (issuccess) {
            if (generalResult.getWordsResultNumber() <= 0) {
                entity.setOcrStates(2);
            } else {
                entity.setOcrStates(1);
                // Recognized words are joined one per line, skipping null entries, and stored with
                // the entity in the database.
                StringBuffer buffer = new StringBuffer();
                List<? extends WordSimple> list = generalResult.getWordList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        buffer.append(list.get(i).getWords());
                        buffer.append("\n");
                    }
                }
                entity.setOcrEntityStr(buffer.toString());
            }
            DaoDataOperateHelper.getInstance().updateImg(entity);

            progressFinishIndex++;
            successCountSet.add(code);
            if (null != this.mMultOcrProgressBack) {
                this.mMultOcrProgressBack.multOcrIndexFinish(code, mList.size(),
                        successCountSet.size(), failCountSet.size(), true);
            }
            nextOcrEntity();
        } else {
            progressFinishIndex++;
            failCountSet.add(code);
            if (null != this.mMultOcrProgressBack) {
                this.mMultOcrProgressBack.multOcrIndexFinish(code, mList.size(),
                        successCountSet.size(), failCountSet.size(), false);
            }
            nextOcrEntity();
        }
    }

    @Override
    public void onFault(int code, String msg) {
        if (isCancle) {
            return;
        }
        // A fault counts as finished and failed, then advances the queue just like a success.
        progressFinishIndex++;
        failCountSet.add(code);
        if (null != this.mMultOcrProgressBack) {
            this.mMultOcrProgressBack.multOcrIndexFinish(code, mList.size(),
                    successCountSet.size(), failCountSet.size(), false);
        }
        nextOcrEntity();
    }

    public interface MultOcrProgressBack {
        void multOcrStart();

        void multOcrIndexStart(int currentIndex, int totalCount, int successCount, int failCount);

        void multOcrIndexFinish(int currentIndex, int totalCount, int successCount, int failCount,
                                boolean isSuccess);

        void multOcrFinish(int successCount, int failCount);
    }

}
