/*
 * Runs OCR requests off the caller's thread, using one shared Youtu client and one single-thread
 * executor owned by a lazily created singleton. Each public method queues a task that decodes an
 * image file into a Bitmap and sends it through Youtu. The task wraps the JSON reply in an entity
 * type chosen by the method, then reports either the entity or the exception through the callback.
 * The executor has one thread, so queued requests run one at a time in submission order. Callbacks
 * fire on that worker thread, not on the caller's thread.
 */
package com.teltedor.gkscan.netNew.youtu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.IDCardEntity;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NormalCardEntity;
import com.teltedor.gkscan.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class YoutuHelper {
    public static final String TAG = "YoutuHelper";

    private ExecutorService mSingleThreadPool ;
    private Youtu mYoutu ;

    /**
     * failed receives any exception from decoding, networking, JSON parsing or entity
     * construction. It also receives one thrown by yuntuBack itself, since that call runs inside
     * the same try.
     */
    public interface YuntuCallback<T> {
        void yuntuBack(int requestId, T bean);

        void failed(int requestId, Exception e);
    }

    private static volatile YoutuHelper instance = null;

    /**
     * Takes the lock on every call, not only the first; together with the volatile field this
     * ensures all threads share one instance.
     */
    public static YoutuHelper getInstance() {
        synchronized (YoutuHelper.class) {
            if (instance == null) {
                instance = new YoutuHelper();
            }
        }
        return instance;
    }

    private YoutuHelper() {
        mYoutu = new Youtu("YOUR_APP_ID", "YOUR_SECRET_ID", "YOUR_SECRET_KEY", Youtu.API_YOUTU_END_POINT);
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }

    /**
     * 通用文字识别
     */
    public void normalCard(final int requestId , final String path, final String ocrUrl, final YuntuCallback yuntuCallback, final Youtu.YoutuProgressListener listener) {
        mSingleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // decodeFile returns null for a missing or unreadable path; normalOcr then
                    // sends a request without an image field instead of failing here.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    JSONObject normal = mYoutu.normalOcr(requestId, bitmap, ocrUrl,listener);
                    if (yuntuCallback != null) {
                        NormalCardEntity normalBean = new NormalCardEntity(normal);
                        yuntuCallback.yuntuBack(requestId, normalBean);
                    }
                    // Recycling comes after the callback, so the bitmap is still valid while the
                    // entity is built. If anything above throws, this line is skipped and the
                    // bitmap is left to garbage collection.
                    destroyBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "normalCard   Exception : " + e);
                    if (yuntuCallback != null )
                        yuntuCallback.failed(requestId ,e);
                }
            }
        });
    }

    /**
     *  为了灵活的传递参数，可以使用该接口
     *
     * @param param     参数
     */
    public void normalCardWithParam(final int requestId , final String path, final String ocrUrl,
                                    final Map param, final YuntuCallback yuntuCallback,
                                    final Youtu.YoutuProgressListener listener) {
        mSingleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // param is a raw Map, so any non-String key makes the entry loop in Youtu
                    // throw ClassCastException, which is then reported through failed.
                    JSONObject normal = mYoutu.normalOcrWithParam(requestId, bitmap, ocrUrl,param,listener);
                    if (yuntuCallback != null) {
                        NormalCardEntity normalBean = new NormalCardEntity(normal);
                        yuntuCallback.yuntuBack(requestId, normalBean);
                    }
                    destroyBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "normalCard   Exception : " + e);
                    if (yuntuCallback != null )
                        yuntuCallback.failed(requestId ,e);
                }
            }
        });
    }

    /**
     * 身份证识别
     */
    public void idCard(final int requestId , final String path, final String ocrUrl, final YuntuCallback yuntuCallback, final Youtu.YoutuProgressListener listener) {
        mSingleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    JSONObject normal = mYoutu.normalOcr(requestId, bitmap, ocrUrl,listener);
                    if (yuntuCallback != null) {
                        // The flow matches normalCard except the reply is wrapped in IDCardEntity;
                        // the caller's ocrUrl alone decides which API path is called.
                        IDCardEntity normalBean = new IDCardEntity(normal);
                        yuntuCallback.yuntuBack(requestId, normalBean);
                    }
                    destroyBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "idCard   Exception : " + e);
                    if (yuntuCallback != null )
                        yuntuCallback.failed(requestId ,e);
                }
            }
        });
    }


    /**
     * 释放图片
     */
    public static void destroyBitmap(Bitmap bitmap) {
        // Skips the null returned by a failed decode and avoids recycling the same bitmap twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}
