/*
 * Applies image filters to a Bitmap or to an image file in place, and keeps the display list of
 * the modes it offers. Modes above BASE_GPUIMAGE_FLITER go to GPUImage filters. Every other mode
 * is passed to the native GscannerHelp or ScannerHelper pipeline, which runs on a thread handle
 * created and destroyed around each call. It is a lazily created singleton. Both filtering methods
 * are synchronized because they share one GPUImage instance.
 */
package com.teltedor.gkscan.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltedor.gkscan.GscannerHelp;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ScannerHelper;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;

public class FliterHelper {
    /**
     * The GPU test is strictly greater than this value. Modes 1001–1003 therefore use GPUImage,
     * while 1000 itself and all lower values take the native path unchanged.
     */
    public static final int BASE_GPUIMAGE_FLITER = 1000;
    public static final int FLITERMODE_EMPTY = -1;
    public static final int FLITERMODE_COMPLEX = 1;
    public static final int FLITERMODE_LINEAR = 15;
    public static final int FLITERMODE_GRAY = 10;
    public static final int FLITERMODE_BLACK_WHITE =16;
    public static final int FLITERMODE_AUTO = 17;
    public static final int GPUMODE_COLOR_INVERT = BASE_GPUIMAGE_FLITER + 1;
    public static final int GPUMODE_EXPOSURE = BASE_GPUIMAGE_FLITER + 2;
    public static final int GPUMODE_MONOCHROME = BASE_GPUIMAGE_FLITER + 3;
    private ScannerHelper mScannerHelper;
    private GPUImage mGPUImage;
    private GPUImageFilterGroup mFilterGroup;
    private static volatile FliterHelper instance;
    private List<FliterEntity> mFliterList;

    public List<FliterEntity> getFliterList() {
        return mFliterList;
    }

    /**
     * This is a non-static inner class, so each instance is tied to a FliterHelper. initFliterList
     * creates every one of them.
     */
    public class FliterEntity{
        public int fliterMode = FLITERMODE_EMPTY;
        public String fliterName;

        public FliterEntity(int fliterMode, String fliterName){
            this.fliterMode = fliterMode;
            this.fliterName = fliterName;
        }

    }

    /**
     * Fixes the display order: empty, linear, complex, gray, black-white, then the three GPU
     * modes. The names are resolved once here, at singleton construction, and the list is never
     * rebuilt.
     */
    private void initFliterList(){
        mFliterList = new ArrayList<>();
        mFliterList.add(new FliterEntity(FLITERMODE_EMPTY, GKAppLication.getAppContext().getString(R.string.fliter_empty)));
        mFliterList.add(new FliterEntity(FLITERMODE_LINEAR, GKAppLication.getAppContext().getString(R.string.fliter_linear)));
        mFliterList.add(new FliterEntity(FLITERMODE_COMPLEX, GKAppLication.getAppContext().getString(R.string.fliter_complex)));
        mFliterList.add(new FliterEntity(FLITERMODE_GRAY, GKAppLication.getAppContext().getString(R.string.fliter_gray)));
        mFliterList.add(new FliterEntity(FLITERMODE_BLACK_WHITE, GKAppLication.getAppContext().getString(R.string.fliter_white_black)));
        mFliterList.add(new FliterEntity(GPUMODE_COLOR_INVERT, GKAppLication.getAppContext().getString(R.string.gpu_fliter_color_invert)));
        mFliterList.add(new FliterEntity(GPUMODE_EXPOSURE, GKAppLication.getAppContext().getString(R.string.gpu_fliter_exposure)));
        mFliterList.add(new FliterEntity(GPUMODE_MONOCHROME, GKAppLication.getAppContext().getString(R.string.gpu_fliter_monochrome)));
    }

    /**
     * Takes the class lock on every call. Because instance is only assigned inside the lock, at
     * most one FliterHelper is ever built.
     */
    public static FliterHelper getInstance(){
        synchronized (FliterHelper.class){
            if(instance == null){
                instance = new FliterHelper();
            }
        }
        return instance;
    }
    private FliterHelper(){
        // The ScannerHelper is captured at construction and used only by doFileFliter's native
        // path.
        mScannerHelper = GKAppLication.getScannerHelper();
        mGPUImage = new GPUImage(GKAppLication.getAppContext());
        mFilterGroup = new GPUImageFilterGroup();
        mFilterGroup.addFilter(new GPUImageGrayscaleFilter());
        initFliterList();
    }

    public synchronized Bitmap doBitmapFliter(Bitmap bm, int fliterMode){
        Bitmap oldBm = bm;
        // The method filters a mutable copy, so the caller's bm is never modified and stays owned
        // by the caller.
        Bitmap result = oldBm.copy(oldBm.getConfig(), true);

        // For example, mode 1002 applies GPUImageExposureFilter. Mode 1004 gets a null filter, so
        // the unmodified copy is returned.
        if(fliterMode > BASE_GPUIMAGE_FLITER){
            GPUImageFilter gpuImageFilter = getGPUFliter(fliterMode);
            if(gpuImageFilter != null){
                mGPUImage.setImage(result);
                mGPUImage.setFilter(gpuImageFilter);
                Bitmap filterBm = mGPUImage.getBitmapWithFilterApplied();
                mGPUImage.deleteImage();
                // The GPU filter produces a new bitmap, so the intermediate copy is destroyed and
                // result is replaced.
                BitmapUtils.destroyBitmap(result);
                result = filterBm;
            }
        }else{
            // The native path filters result in place, using a thread handle that exists only for
            // this call.
            int thread = GscannerHelp.createGKImgThread();
            GscannerHelp.fliter2Bitmap(thread,result,fliterMode);
            GscannerHelp.destroyGKImageThread(thread);
        }
        return result;
    }

    /**
     * Overwrites the image at path with the filtered version, saved with quality 77. For an
     * unknown mode above 1000 the file is left untouched.
     */
    public synchronized void doFileFliter(String path, int fliterMode){
        if(fliterMode > BASE_GPUIMAGE_FLITER) {
            GPUImageFilter gpuImageFilter = getGPUFliter(fliterMode);

            if (gpuImageFilter != null) {
                Bitmap adjustedBitmap = BitmapFactory.decodeFile(path);
                mGPUImage.setImage(adjustedBitmap);
                mGPUImage.setFilter(gpuImageFilter);
                Bitmap filterBm = mGPUImage.getBitmapWithFilterApplied();
                mGPUImage.deleteImage();

                FileUtils.saveImgBitmapToPath(filterBm, path, 77);
            }
        }else{

                // Steps run in order: load the image by path into an id, filter it, save it back
                // to the same path, then release the image and the thread handle.
                int thread = mScannerHelper.createGKImgThread();
                int imgId = mScannerHelper.loadImg4Path(path);
                mScannerHelper.fliterLoadImg(thread, imgId, fliterMode);
                mScannerHelper.saveImg2Path(imgId, path, 77);
                mScannerHelper.recyclerImage(imgId);
                mScannerHelper.destroyGKImageThread(thread);
        }

    }

    /**
     * Invert, exposure and monochrome map to filters. Every other mode yields null.
     */
    private GPUImageFilter getGPUFliter(int fliterMode){
        // Each call returns a new filter instance. Modes with no case here, including every native
        // mode, fall through to null.
        switch (fliterMode){
            case GPUMODE_COLOR_INVERT:{
                return new GPUImageColorInvertFilter();

            }
            case GPUMODE_EXPOSURE:{
                return new GPUImageExposureFilter();

            }
            case GPUMODE_MONOCHROME:{
                return new GPUImageMonochromeFilter();
            }

        }
        return null;
    }
}
