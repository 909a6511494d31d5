/*
 * Persists camera settings in one private SharedPreferences file named by CAMERA_CONF: the preview
 * and picture sizes, their candidate lists and the camera id. Gson turns Size objects and lists
 * into JSON strings. Each setter serializes its value, writes it under its own key and commits.
 * Each getter reads the same key back and deserializes it. Every method does nothing, or returns
 * null, when the context is null, so callers get null both for a missing context and for a value
 * never saved.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 用户修改过的选项
 */
public class CameraSPUtils {


    /**
     * Keys inside the CAMERA_CONF file; each setter and its getter must use the same key, so
     * renaming one stops values already stored from being read.
     */
    public final static String CAMERA_PRE_SIZE = "camera_pre_size";
    public final static String CAMERA_PIC_SIZE = "camera_pic_size";
    public final static String CAMERA_CAMERAID = "camera_cameraId";
    public final static String CAMERA_PIC_LIST = "camera_pic_list";
    public final static String CAMERA_PRE_LIST = "camera_pre_list";
    public final static String CAMERA_CONF = "camera_conf";


    /**
     * 设置适合照片的尺寸集合
     */
    protected static void setPicSizeList(Context context, ArrayList<Size> sizes) {
        if (context != null) {
            Gson gson = new Gson();
            // A null list serializes to the JSON text null, which reads back as null later.
            String jsonlist = gson.toJson(sizes);
            SharedPreferences sp = context.getSharedPreferences(CAMERA_CONF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(CAMERA_PIC_LIST, jsonlist);
            // commit() writes to storage synchronously on the calling thread before returning.
            editor.commit();
        }
    }


    /**
     * 设置适合预览的尺寸集合
     */
    protected static void setPreSizeList(Context context, ArrayList<Size> sizes) {
        if (context != null) {
            Gson gson = new Gson();
            String jsonlist = gson.toJson(sizes);
            SharedPreferences sp = context.getSharedPreferences(CAMERA_CONF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(CAMERA_PRE_LIST, jsonlist);
            editor.commit();
        }
    }


    /**
     * 获取适合预览的尺寸集合
     */
    protected static ArrayList<Size> getPreSizeList(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CAMERA_CONF, Context.MODE_PRIVATE);
            // When no list was saved, the default empty string reaches Gson, which returns null
            // for an empty document, so callers must handle null as well as a list.
            String jsonlist = sp.getString(CAMERA_PRE_LIST, "");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Size>, so Gson
            // builds Size elements rather than generic maps.
            return gson.fromJson(jsonlist, new TypeToken<ArrayList<Size>>() {
            }.getType());
        }
        return null;
    }

    /**
     * 获取适合照片的尺寸集合
     */
    protected static ArrayList<Size> getPicSizeList(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CAMERA_CONF, Context.MODE_PRIVATE);
            String jsonlist = sp.getString(CAMERA_PIC_LIST, "");
            Gson gson = new Gson();
            // Same read as getPreSizeList but under the picture list key; missing data likewise
            // gives null.
            return gson.fromJson(jsonlist, new TypeToken<ArrayList<Size>>() {
            }.getType());
        }
        return null;
    }


    protected static void setPicSize(Context context, Size size) {
        if (context != null) {
            Gson gson = new Gson();
            String jsonSize = gson.toJson(size);
            SharedPreferences sp = context.getSharedPreferences(CAMERA_CONF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(CAMERA_PIC_SIZE, jsonSize);
            editor.commit();
        }
    }

    protected static Size getPicSize(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CAMERA_CONF, Context.MODE_PRIVATE);
            String json = sp.getString(CAMERA_PIC_SIZE, "");
            // Unlike the list getters, an absent value is caught here and null is returned before
            // Gson is called.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            Gson gson = new Gson();
            Size size = gson.fromJson(json, Size.class);
            return size;
        }
        return null;
    }

    protected static void setPreSize(Context context, Size size) {
        if (context != null) {
            Gson gson = new Gson();
            String jsonSize = gson.toJson(size);
            SharedPreferences sp = context.getSharedPreferences(CAMERA_CONF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(CAMERA_PRE_SIZE, jsonSize);
            editor.commit();
        }
    }

    protected static Size getPreSize(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CAMERA_CONF, Context.MODE_PRIVATE);
            String json = sp.getString(CAMERA_PRE_SIZE, "");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            Gson gson = new Gson();
            Size size = gson.fromJson(json, Size.class);
            return size;
        }
        return null;
    }

    protected static void setCameraID(Context context, String id) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CAMERA_CONF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The id is stored as a raw string, not as JSON.
            editor.putString(CAMERA_CAMERAID, id);
            editor.commit();
        }
    }

    protected static String getCameraID(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CAMERA_CONF, Context.MODE_PRIVATE);
            // The default of null means an id that was never set reads back as null.
            return sp.getString(CAMERA_CAMERAID, null);
        }
        return null;
    }


}
