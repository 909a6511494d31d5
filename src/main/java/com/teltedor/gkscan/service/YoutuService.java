/*
 * Takes an image record and the paths of its card images, and merges card OCR results into that
 * record. startYoutuService packs the entity and paths into an intent, and onHandleIntent unpacks
 * them into fields; card type 0 or a missing entity ends the request there. Results reach
 * yuntuBack with a request code. It merges the items into the record's card item list, sets the
 * OCR state, saves the record and posts an ImgDaoOperateEntity. For ID cards, the post waits until
 * both sides have answered.
 */
package com.teltedor.gkscan.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.netNew.youtu.Youtu;
import com.teltedor.gkscan.netNew.youtu.YoutuHelper;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.BizlicenseEntity;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.DriverlicenseEntity;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.IDCardEntity;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NameCardEntity;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NormalCardItemEntity;
import com.teltedor.gkscan.ui.entity.ImgDaoOperateEntity;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import java.util.ArrayList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class YoutuService extends IntentService implements YoutuHelper.YuntuCallback, Youtu.YoutuProgressListener {
    public static final String TAG = "YoutuService";

    /**
     * These codes come back to yuntuBack and choose which result type is expected.
     */
    public static final int HTTPCODE_NAMECARD = 1000;
    public static final int HTTPCODE_BIZ = 1001;
    public static final int HTTPCODE_DRI = 1002;
    public static final int HTTPCODE_IDCARD_FRONT = 1003;
    public static final int HTTPCODE_IDCARD_BACK = 1004;

    public static final String IMGDAOENTITY = "ImgDaoEntity";
    public static final String MAIN_IMGPATH = "main";
    public static final String ASSIS_IMGPATH = "assis";
    private ImgDaoEntity mImgDaoEntity;
    /**
     * Card type 1 uses both a main and an assistant image path; other nonzero types use only the
     * main path.
     */
    private int mImgType = 0;
    private String mStringMian;
    private String mStringAssis;
    /**
     * Counts ID-card side callbacks within one request; the refresh event is posted when it
     * reaches 2.
     */
    private int mIDCardBackCount = 0 ;


    /**
     * The entity is carried as a Serializable extra under IMGDAOENTITY, next to the two path
     * extras read by onHandleIntent.
     */
    public static void startYoutuService(Context context, ImgDaoEntity imgDaoEntity, String mianPath, String assisPath) {
        Intent intent = new Intent(context, YoutuService.class);
        intent.putExtra(IMGDAOENTITY, imgDaoEntity);
        intent.putExtra(MAIN_IMGPATH, mianPath);
        intent.putExtra(ASSIS_IMGPATH, assisPath);
        context.startService(intent);
    }


    public YoutuService() {
        super("YoutuService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset at the start of each request so that the two-sides check counts only this
        // request's callbacks.
        mIDCardBackCount = 0 ;
        mImgDaoEntity = (ImgDaoEntity) intent.getSerializableExtra(IMGDAOENTITY);
        if (mImgDaoEntity == null) {
            return;
        }
        mImgType = mImgDaoEntity.getCardType();
        if (mImgType == 0) {
            return;
        }
        if (mImgType != 1) {
            mStringMian = intent.getStringExtra(MAIN_IMGPATH);
        } else {
            mStringMian = intent.getStringExtra(MAIN_IMGPATH);
            mStringAssis = intent.getStringExtra(ASSIS_IMGPATH);
        }
    }


    @Override
    public synchronized void yuntuBack(int code, final Object result) {
        switch (code) {
            case HTTPCODE_NAMECARD:
                // 名片
                if (result != null && result instanceof NameCardEntity) {
                    mImgDaoEntity.setCardItemList(((NameCardEntity) result).getItems());
                }
                break;
            case HTTPCODE_BIZ:
                // 营业执照
                if (result != null && result instanceof BizlicenseEntity) {
                    mImgDaoEntity.setCardItemList(((BizlicenseEntity) result).getItems());
                }
                break;
            case HTTPCODE_DRI:
                // 驾驶证
                if (result != null && result instanceof DriverlicenseEntity) {
                    mImgDaoEntity.setCardItemList(((DriverlicenseEntity) result).getItems());
                }
                break;
            case HTTPCODE_IDCARD_FRONT:
                // 证件照/身份证 face
                if (result != null && result instanceof IDCardEntity) {
                    ArrayList<NormalCardItemEntity> frontList = mImgDaoEntity.getCardItemList();
                    // Front items are inserted at index 0 and back items are appended, so front
                    // fields come first whichever side answers first.
                    frontList.addAll(0, ((IDCardEntity) result).getItems());
                    mImgDaoEntity.setCardItemList(frontList);
                }
                // Counted even when the result is missing or of another type, so a failed side
                // still counts toward the pair.
                mIDCardBackCount ++;
                break;
            case HTTPCODE_IDCARD_BACK:
                // back
                if (result != null && result instanceof IDCardEntity) {
                    ArrayList<NormalCardItemEntity> backList = mImgDaoEntity.getCardItemList();
                    backList.addAll(backList.size(), ((IDCardEntity) result).getItems());
                    mImgDaoEntity.setCardItemList(backList);
                }
                mIDCardBackCount ++;
                break;
            default:
                break;
        }
        // The OCR state is 1 when any items exist and 0 otherwise. For an ID card whose front
        // returned 3 items and whose back failed, the state is 1.
        if (mImgDaoEntity.getCardItemList() != null && mImgDaoEntity.getCardItemList().size() > 0) {
            mImgDaoEntity.setOcrStates(1);
        } else {
            mImgDaoEntity.setOcrStates(0);
        }
        DaoDataOperateHelper.getInstance().updateImg(mImgDaoEntity);

        // 身份证需正反面都返回后才通知刷新
        if (code == HTTPCODE_IDCARD_BACK || code == HTTPCODE_IDCARD_FRONT){
            // The refresh is posted only on the second side's callback; the first callback only
            // saves the partial list.
            if (mIDCardBackCount == 2){
                RxBus.singleton().post(new ImgDaoOperateEntity(mImgDaoEntity, 1000));
                // Clearing the entity ends this request's handling once its event is sent.
                mImgDaoEntity = null;
            }
        } else {
            RxBus.singleton().post(new ImgDaoOperateEntity(mImgDaoEntity, 1000));
            mImgDaoEntity = null;
        }
    }

    @Override
    public void progress(int predictTime, float predictPercent) {

    }

    @Override
    public void failed(int predictTime, Exception ex) {

    }

}
