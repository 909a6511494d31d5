/*
 * Keeps one process-wide copy of the camera settings in memory and mirrors every change to storage
 * through CameraSPUtils. init loads all five values from storage and must run before the setters,
 * because each setter passes the saved context along. With no context, the field changes but
 * nothing is written. isReady lets callers check that every value, and a non-empty list of each
 * kind, was loaded or set.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class ConfigController {


    private Size mPreSize;
    private Size mPicSize;
    private String mCameraID;

    // 照片尺寸集合
    private ArrayList<Size> mPicSizeList = new ArrayList<Size>();
    // 预览列表集合
    private ArrayList<Size> mPreSizeList = new ArrayList<Size>();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ConfigController instance = null;
    private Context mContext;

    private ConfigController() {
    }

    public static ConfigController getInstance() {
        if (instance == null) {
            synchronized (ConfigController.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // create only one instance.
                if (instance == null) {
                    instance = new ConfigController();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        mPreSize = CameraSPUtils.getPreSize(mContext);
        mPicSize = CameraSPUtils.getPicSize(mContext);
        mCameraID = CameraSPUtils.getCameraID(mContext);
        // Replaces the initial empty lists; when nothing was stored these become null, which
        // isReady treats as not ready.
        mPreSizeList = CameraSPUtils.getPreSizeList(mContext);
        mPicSizeList = CameraSPUtils.getPicSizeList(mContext);
    }


    public boolean isReady() {
        if (mPreSize == null
                || mPicSize == null
                || TextUtils.isEmpty(mCameraID)
                || mPreSizeList == null
                || mPreSizeList.size() < 1
                || mPicSizeList == null
                || mPicSizeList.size() < 1
        ) {
            return false;
        }
        return true;
    }

    public Size getPreSize() {
        return mPreSize;
    }

    public void setPreSize(Size mPreSize) {
        this.mPreSize = mPreSize;
        Log.e("mPreSizemPreSize", "mPreSize : " + mPreSize);
        CameraSPUtils.setPreSize(mContext, mPreSize);
    }

    public Size getPicSize() {
        return mPicSize;
    }

    public void setPicSize(Size mPicSize) {
        this.mPicSize = mPicSize;
        CameraSPUtils.setPicSize(mContext, mPicSize);
    }

    public String getCameraID() {
        return mCameraID;
    }

    public void setCameraID(String mCameraID) {
        this.mCameraID = mCameraID;
        CameraSPUtils.setCameraID(mContext, mCameraID);
    }

    public ArrayList<Size> getPicSizeList() {
        // Returns the live list, so changes a caller makes to it reach storage only when
        // setPicSizeList is called.
        return mPicSizeList;
    }

    public void setPicSizeList(ArrayList<Size> mPicSizeList) {
        this.mPicSizeList = mPicSizeList;
        CameraSPUtils.setPicSizeList(mContext, mPicSizeList);
    }

    public ArrayList<Size> getPreSizeList() {
        return mPreSizeList;
    }

    public void setPreSizeList(ArrayList<Size> mPreSizeList) {
        this.mPreSizeList = mPreSizeList;
        CameraSPUtils.setPreSizeList(mContext, mPreSizeList);
    }
}
