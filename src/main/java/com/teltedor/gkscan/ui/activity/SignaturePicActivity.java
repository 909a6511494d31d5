/*
 * Lets the user place a crop box over a picture passed in through GKAppLication, optionally rotate
 * it, and on confirmation turns the cropped, filtered image into a saved signature with styled
 * variants. The launch methods store the bitmap and an optional fractional RectF, and initView
 * turns that rect into four pixel crop points and starts MyThread. MyThread filters a copy of the
 * bitmap under mFilterLock, the same lock the rotate action takes, then blocks on mLock until
 * mWakeUp is set. The finish button sets the flag and lets it save, while finish() and onDestroy
 * set it after destroying the bitmaps.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ScannerHelper;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.manager.GKActivityManager;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.model.entity.LocalSignEntity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.TopTitleBackView;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.PointUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.cropImageView.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描    述：裁剪签名图片，经滤镜处理后生成签名
 */
public class SignaturePicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for a RectF whose edges are fractions of the bitmap's width and height, not
     * pixels; initView multiplies them by the bitmap size.
     */
    public static final String SELECT_RECT = "select_rect";

    private TopTitleBackView mTtbvTitle;
    private CropImageView mCivImg;

    private TempPoint[] mNewTempPoints;

    private View mVRotateRight;
    private View mVFinish;
    private Bitmap mBitmap;
    private Bitmap mFliterBitmap;
    private MyThread mMyThread;
    /**
     * Static, so this one monitor is shared by every instance of the activity; MyThread waits on
     * it and the finish button, finish() and onDestroy notify it.
     */
    private static Object mLock = new Object();
    /**
     * Held while the filtered copy is made and while a rotation runs, so the two bitmaps are never
     * rotated in the middle of a filter pass.
     */
    private final Object mFilterLock = new Object();
    /**
     * Guarded by mLock and only ever set to true, so a notify sent before MyThread starts waiting
     * is not lost: the wait loop checks the flag first.
     */
    private boolean mWakeUp;
    private ExecutorService mExecutorService;


    /**
     * The bitmap travels through GKAppLication rather than the Intent; a null or recycled bitmap
     * shows a toast and starts nothing.
     */
    public static void launch(BaseActivity activity, RectF rectF, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            ToastUtils.showNormal(activity.getString(R.string.invalid_img_try_again));
            return;
        }
        GKAppLication.setSignPicBitmap(bitmap);
        Intent starter = new Intent(activity, SignaturePicActivity.class);
        starter.putExtra(SELECT_RECT, rectF);
        activity.startActivity(starter);
    }

    /**
     * Default crop box as fractions of the bitmap size, used when no SELECT_RECT extra is given;
     * on a 1000 x 2000 image, left 0.16296 becomes x 162 and top 0.31015 becomes y 620.
     */
    private float RateLeft = 0.16296f;

    private float RateTop = 0.31015f;

    private float RateRight = 0.84074f;

    private float RateBottom = 0.689847f;

    /**
     * Same as the other launch but without a rect, so onCreate falls back to the Rate fractions.
     */
    public static void launch(BaseActivity activity, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            ToastUtils.showNormal(activity.getString(R.string.invalid_img_try_again));
            return;
        }
        GKAppLication.setSignPicBitmap(bitmap);
        Intent intent = new Intent(activity, SignaturePicActivity.class);
        activity.startActivity(intent);
    }

    private RectF mSelectRectF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_pic);

        // Three worker threads, shared by the rotate action and by MyThread's eleven
        // style-generation tasks.
        mExecutorService = Executors.newFixedThreadPool(3);

        mBitmap = GKAppLication.getSignPicBitmap();
        Utils.dip2px(250);

        // Null when the activity was started through the two-argument launch.
        mSelectRectF = getIntent().getParcelableExtra(SELECT_RECT);
        if (mSelectRectF == null) {
            mSelectRectF = new RectF(RateLeft, RateTop, RateRight, RateBottom);
        }
        initView();
    }

    private void initView() {
        mTtbvTitle = (TopTitleBackView) findViewById(R.id.ttbv_signaturePicAct_toptitle);
        mTtbvTitle.setTitle(getString(R.string.signature));
        setTopTitleViewHeight(new View[]{mTtbvTitle.getTopFitView()}, ContextCompat.getColor(this, R.color.titleColor));
        mTtbvTitle.setBackViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCivImg = (CropImageView) findViewById(R.id.civ_signaturePicAct_img);
        mCivImg.setImageBitmap(mBitmap);
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        // Corners are built clockwise from top-left, and dispatchTouchEvent treats index 0 as the
        // smallest and index 2 as the largest x and y. Fractions are scaled and truncated, e.g.
        // right 0.84074 on a width of 1000 gives x 840.
        TempPoint leftTop = new TempPoint((int) (mSelectRectF.left * width), (int) (mSelectRectF.top * height));
        TempPoint rightTop = new TempPoint((int) (mSelectRectF.right * width), (int) (mSelectRectF.top * height));
        TempPoint rightBottom = new TempPoint((int) (mSelectRectF.right * width), (int) (mSelectRectF.bottom * height));
        TempPoint leftBottom = new TempPoint((int) (mSelectRectF.left * width), (int) (mSelectRectF.bottom * height));
        TempPoint[] tempPoints = new TempPoint[]{leftTop, rightTop, rightBottom, leftBottom};
        mCivImg.setCropPoints(tempPoints);

        mVRotateRight = findViewById(R.id.iv_signaturePicAct_rotateRight);
        mVRotateRight.setOnClickListener(this);

        mVFinish = findViewById(R.id.iv_signaturePicAct_finish);
        mVFinish.setOnClickListener(this);

        // Started here so filtering runs while the user adjusts the box; it must come after
        // mBitmap is read, since the thread copies it.
        mMyThread = new MyThread();
        mMyThread.start();
    }

    private int translateX = 0;
    private int translateY = 0;
    private boolean shouleMove = false;

    /**
     * Drags the whole crop box when a touch starts inside it, before the event reaches the views;
     * the event is still passed to super so the CropImageView keeps its own handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCivImg != null) {
            // Touch position relative to the displayed image: the view's offset in its parent and
            // the image's offset inside the view are both subtracted.
            int downX = (int) ev.getX() - mCivImg.getLeft() - mCivImg.getActLeft();
            int downY = (int) ev.getY() - mCivImg.getTop() - mCivImg.getActTop();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    shouleMove = mCivImg.pointInsideCheck(ev);
                    if (shouleMove) {
                        translateX = downX;
                        translateY = downY;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (shouleMove) {
                        TempPoint[] tempPoints = mCivImg.getCropPoints();
                        // Each point is replaced by a copy before being translated, so
                        // setCropPoints receives new objects rather than the ones the view
                        // returned.
                        tempPoints[0] = new TempPoint(tempPoints[0]);
                        tempPoints[1] = new TempPoint(tempPoints[1]);
                        tempPoints[2] = new TempPoint(tempPoints[2]);
                        tempPoints[3] = new TempPoint(tempPoints[3]);
                        if (tempPoints == null) {
                            break;
                        }
                        // Finger movement since the last event is in screen pixels; dividing by
                        // the view scale gives image pixels, e.g. a 30 px move at scale 1.5 shifts
                        // the box 20 px.
                        int scaleOffsetX = (int) ((downX - translateX) / mCivImg.getScaleX());
                        int scaleOffsetY = (int) ((downY - translateY) / mCivImg.getScaleY());
                        // 移动后超出图片范围则不移动
                        if (tempPoints[0].x + scaleOffsetX < 0
                                || tempPoints[2].x + scaleOffsetX > mCivImg.getActWidth() / mCivImg.getScaleX()) {
                            // Each axis is checked on its own, so a box at the left edge can still
                            // move vertically; a move that would leave the image is dropped whole
                            // rather than clamped to the edge.
                            scaleOffsetX = 0;
                        }
                        if (tempPoints[0].y + scaleOffsetY < 0
                                || tempPoints[2].y + scaleOffsetY > mCivImg.getActHeight() / mCivImg.getScaleY()) {
                            scaleOffsetY = 0;
                        }
                        for (TempPoint tempPoint : tempPoints) {
                            tempPoint.translate(scaleOffsetX, scaleOffsetY);
                        }
                        mCivImg.setCropPoints(tempPoints);
                        // The reference point advances only after a move, so the next ACTION_MOVE
                        // measures from here.
                        translateX = downX;
                        translateY = downY;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Ends the drag; dragging again needs a new ACTION_DOWN inside the box.
                    shouleMove = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_signaturePicAct_rotateRight:
                showDialogWithState(1000, getString(R.string.loading), null);
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Waits for any filter pass in MyThread to end. The points are rotated
                        // first because rotatePoints needs the size of the bitmap before it turns.
                        // If the filtered copy does not exist yet, only mBitmap turns and MyThread
                        // later copies the rotated image, so both stay aligned.
                        synchronized (mFilterLock) {
                            mNewTempPoints = PointUtils.rotatePoints(mCivImg.getCropPoints(), 90, mBitmap.getWidth(), mBitmap.getHeight());
                            mBitmap = BitmapRotateUtils.adjustBitmapRotation(mBitmap, 90);
                            if (mFliterBitmap != null) {
                                mFliterBitmap = BitmapRotateUtils.adjustBitmapRotation(mFliterBitmap, 90);
                            }
                        }
                        // View updates run on the UI thread; the dialog is hidden only after the
                        // new image and points are set.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCivImg.setImageBitmap(mBitmap);
                                mCivImg.setCropPoints(mNewTempPoints);
                                hideDialogWithState();
                            }
                        });
                    }
                });

                break;
            case R.id.iv_signaturePicAct_finish:
                // Releases MyThread to clip and save using the crop points as they stand now.
                synchronized (mLock) {
                    mWakeUp = true;
                    mLock.notifyAll();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // The view lets go of the bitmap before both bitmaps are passed to destroyBitmap.
        mCivImg.setImageBitmap(null);
        BitmapUtils.destroyBitmap(mBitmap);
        BitmapUtils.destroyBitmap(mFliterBitmap);
        mVRotateRight.setOnClickListener(null);
        mVFinish.setOnClickListener(null);
        // MyThread is woken only after the bitmaps have been handed to destroyBitmap, so its
        // isRecycled check sees them destroyed; when MyThread itself calls finish after saving, it
        // has already left the wait.
        synchronized (mLock) {
            mWakeUp = true;
            mLock.notifyAll();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mCivImg != null) {
            mCivImg.setImageBitmap(null);
            ViewNullUtils.nullView(mCivImg);
        }
        if (mExecutorService != null) {
            // shutdownNow drops queued rotate or style tasks and interrupts running ones before
            // the field is cleared.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
        if (mTtbvTitle != null) {
            mTtbvTitle.setBackViewListener(null);
            mTtbvTitle.setRightViewListener(null);
            ViewNullUtils.nullView(mTtbvTitle);
        }

        ViewNullUtils.nullView(mVRotateRight);
        ViewNullUtils.nullView(mVFinish);
        BitmapUtils.destroyBitmap(mBitmap);
        BitmapUtils.destroyBitmap(mFliterBitmap);
        // Wakes MyThread here too, covering a destroy that happens without finish() being called.
        synchronized (mLock) {
            mWakeUp = true;
            mLock.notifyAll();
        }
        super.onDestroy();
    }


    /**
     * 先对图片做滤镜处理，等待用户确认后裁剪并生成各样式签名
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The scanner helper works through the id from createGKImgThread, and both branches at
            // the end of run pass it to destroyGKImageThread.
            ScannerHelper scannerHelper = GKAppLication.getScannerHelper();
            int threadId = scannerHelper.createGKImgThread();
            synchronized (mFilterLock) {
                // The filter works on a copy, so mBitmap, which the view shows, stays as loaded.
                mFliterBitmap = mBitmap.copy(mBitmap.getConfig(), false);
                scannerHelper.fliter2Bitmap(threadId, mFliterBitmap, 10);
            }
            // Blocks until onClick's finish case, finish() or onDestroy sets the flag and notifies.
            synchronized (mLock) {
                try {
                    // Looping on the flag means a spurious wakeup does not continue early and a
                    // notify sent before this point is not missed; an interrupt ends the wait even
                    // with the flag still false.
                    while (!mWakeUp) {
                        mLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 退出页面时滤镜图已被回收，此时不保存
            if (mFliterBitmap != null && !mFliterBitmap.isRecycled()) {
                showDialogWithState(1000, getString(R.string.loading), null);
                // The camera screen is closed through GKActivityManager before the signature is
                // produced.
                GKActivityManager.getInstance().closeActivity(CameraActivity.class);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The filtered image is encoded as JPEG at quality 70 and loaded back into the
                // scanner helper, which returns the imageId used by the clip and save calls.
                mFliterBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] bytes = baos.toByteArray();
                int imageId;
                int[] parame = new int[8];
                // Read from the view now, so moves and rotations made before confirming count;
                // corners become x,y pairs, e.g. (162,620),(840,620),... gives
                // {162,620,840,620,...}.
                TempPoint[] cropPoints = mCivImg.getCropPoints();
                for (int i = 0; i < cropPoints.length; i++) {
                    parame[i * 2] = cropPoints[i].x;
                    parame[i * 2 + 1] = cropPoints[i].y;
                }
                imageId = scannerHelper.loadImage4Data(bytes);
                scannerHelper.clipTheImg(threadId, imageId, parame, 0);
                // A timestamped name keeps each saved signature separate; the folder is created on
                // first use.
                String savePath = FileUtils.Path_Sign + System.currentTimeMillis() + "_sign.jpg";
                File file = new File(savePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                scannerHelper.saveImg2Path(imageId, savePath, 70);
                // Image and scanner thread are released once the file is written, before the
                // styles are made.
                scannerHelper.recyclerImage(imageId);
                scannerHelper.destroyGKImageThread(threadId);
                LocalSignEntity localSignEntity = new LocalSignEntity();
                localSignEntity.setSignSrcUrl(savePath);
                // One decoded bitmap of the saved file is shared by all eleven tasks, each passing
                // a style index from 0 to 10 and storing the result in its own field of the
                // entity.
                Bitmap bitmap = BitmapFactory.decodeFile(savePath);
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_0(LocalSignEntity.creatSign(bitmap, 0));
                    }
                });
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_1(LocalSignEntity.creatSign(bitmap, 1));
                    }
                });
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_2(LocalSignEntity.creatSign(bitmap, 2));
                    }
                });
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_3(LocalSignEntity.creatSign(bitmap, 3));
                    }
                });
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_4(LocalSignEntity.creatSign(bitmap, 4));
                    }
                });
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_5(LocalSignEntity.creatSign(bitmap, 5));
                    }
                });
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_6(LocalSignEntity.creatSign(bitmap, 6));
                    }
                });
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_7(LocalSignEntity.creatSign(bitmap, 7));
                    }
                });
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_8(LocalSignEntity.creatSign(bitmap, 8));
                    }
                });
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_9(LocalSignEntity.creatSign(bitmap, 9));
                    }
                });
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        localSignEntity.setSignUrl_10(LocalSignEntity.creatSign(bitmap, 10));
                    }
                });
                // shutdown lets queued tasks finish and accepts no more; polling isTerminated
                // every 10 ms blocks until all eleven styles are set before the entity is stored.
                mExecutorService.shutdown();
                while (!mExecutorService.isTerminated()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The new entity goes to index 0, so the stored list runs newest first.
                List<LocalSignEntity> list = SharedPreferencesHelper.getInstance().getLocalSignEntityList("SignList");
                list.add(0, localSignEntity);
                SharedPreferencesHelper.getInstance().putDataList("SignList", list);
                hideDialogWithState();
                // finish() calls notify again, but nothing is waiting on the lock by
                // then.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else {
                // When the filtered bitmap is gone nothing is saved, but the scanner thread is
                // still released.
                scannerHelper.destroyGKImageThread(threadId);
            }
        }

    }

}
