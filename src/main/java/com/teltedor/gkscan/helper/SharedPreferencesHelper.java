/*
 * Wraps one private SharedPreferences file, gk_share_data, behind a lazily created singleton bound
 * to the application context. put and get pick the typed setter or getter from the runtime type of
 * the value or default, so a key must be read with a default of the same type it was written with.
 * Every write here except removeOldVersionFromKey goes through SharedPreferencesCompat, which uses
 * apply when reflection finds it and commit otherwise. The list helpers store fastjson arrays as
 * strings and parse them back, with a missing key giving an empty list.
 */
package com.teltedor.gkscan.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.entity.LocalSignEntity;
import com.teltedor.gkscan.model.entity.PdfSizeEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SharedPreferencesHelper {
    /**
     * Opened once in the constructor; all instance methods read and write through it.
     */
    private SharedPreferences mSP = null;
    public static final String FILE_NAME = "gk_share_data";
    public static final String NEWPEOPLE_SHOW_TIME = "NEWPEOPLE_SHOW_TIME";


    /**
     * Key names shared with callers; SharedPreferences_AppVersion is the key that
     * removeOldVersionFromKey inspects.
     */
    public final static String FIRST_INSTALL = "FIRST_INSTALL";
    public final static String AGREEMENT = "agreement";
    public final static String SharedPreferences_AppVersion = "sharedPreferences_AppVersion";
    public final static String SignList = "SignList";
    public final static String LOGOUT_TICKET = "logout_ticket";
    public final static String LOGOUT_ISVIP = "logout_isvip";
    public final static String USUALLY_TEL = "usually_tel";
    /**
     * volatile together with the class lock ensures other threads see a fully constructed
     * instance.
     */
    private static volatile SharedPreferencesHelper instance = null;
    private SharedPreferencesHelper() {
        // Requires GKAppLication's context to be available when getInstance first runs.
        mSP = GKAppLication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
    public static SharedPreferencesHelper getInstance() {
        // The lock is taken on every call, not only on the first one.
        synchronized (SharedPreferencesHelper.class) {
            if (instance == null) {
                instance = new SharedPreferencesHelper();
            }
        }
        return instance;
    }

    public void removeOldVersionFromKey(String name, String version, Context mContext, String... strings) {

        // Works on the file named by name from the given context, which need not be mSP's file.
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        //获取App版本
        String AppVersion = mySharedPreferences.getString(SharedPreferences_AppVersion, "");
        // The listed keys are removed only when the version key is missing or empty, using commit
        // so the removal is on disk before returning; with no strings the commit writes nothing.
        if (TextUtils.isEmpty(AppVersion)) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            for (String s : strings) {
                editor.remove(s);
            }
            editor.commit();
        }
    }

    /**
     * 存储
     */
    public void put(String key, Object object) {
        //得到Editor实例
        SharedPreferences.Editor editor = mSP.edit();
        // object must be non-null, since null reaches the toString branch and throws. Types other
        // than the five listed are stored as their toString text.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    public void putString(String key, String value) {
        //得到Editor实例
        SharedPreferences.Editor editor = mSP.edit();
        editor.putString(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取保存的数据
     */
    public Object get(String key, Object defaultObject) {
        // The default's runtime type chooses the getter, and SharedPreferences throws
        // ClassCastException when the stored type differs: a value saved with put(key, 5L) and
        // read with get(key, 0) fails because 0 is an Integer.
        if (defaultObject instanceof String) {
            return mSP.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return mSP.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return mSP.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return mSP.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return mSP.getLong(key, (Long) defaultObject);
        } else {
            // A null or unsupported default returns the raw stored value, or null when the key is
            // absent, without falling back to the default.
            return mSP.getAll().get(key);
        }
    }

    public String getString(String key) {
        return mSP.getString(key, "");
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    public void clear() {
        SharedPreferences.Editor editor = mSP.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    public boolean contains(String key) {
        return mSP.contains(key);
    }

    public Map<String, ?> getAll() {
        return mSP.getAll();
    }

    public void putImage(String key, ImageView iv_pic) {
        // The image view must hold a BitmapDrawable or the cast throws. PNG is lossless, so the 80
        // quality argument has no effect; the bytes are stored as Base64 text through put.
        BitmapDrawable drawable = (BitmapDrawable) iv_pic.getDrawable();
        Bitmap m = drawable.getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        m.compress(Bitmap.CompressFormat.PNG, 80, baos);
        byte[] bitmapByte = baos.toByteArray();
        String imgString = new String(Base64.encodeToString(bitmapByte, Base64.DEFAULT));
        put(key, imgString);
    }

    public Bitmap getImage(String key, ImageView iv_pic) {

        String imgString = (String) get(key, "");
        //判断是否存在图片的BASE64字串
        if (!imgString.equals("")) {
            byte[] byteArray = Base64.decode(imgString, Base64.DEFAULT);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
            Bitmap bitmap = BitmapFactory.decodeStream(byteArrayInputStream);
            return bitmap;
        }
        return null;
    }




    public <T> void putDataList(String key, List<T> datalist) {
        try {
            // A null list is stored as an empty JSON array.
            if (null == datalist) {
                datalist = new ArrayList<T>();
            }
            SharedPreferences.Editor editor = mSP.edit();
            editor.putString(key, JSON.toJSONString(datalist));
            SharedPreferencesCompat.apply(editor);
        } catch (Exception e) {
        }

    }

    public <T> List<T> getDataList(String key, Class<T> clazz) {
        List<T> datalist = new ArrayList<T>();
        // A missing key returns an empty list. The elements are parsed as clazz, as the typed
        // getters below do in their TypeReference.
        String strJson = mSP.getString(key, null);
        if (null == strJson) {
            return datalist;
        }
        datalist = JSON.parseArray(strJson, clazz);
        return datalist;
    }


    public List<PdfSizeEntity> getDataPdfSizeList(String key) {
        List<PdfSizeEntity> datalist = new ArrayList<>();
        String strJson = mSP.getString(key, null);
        if (null == strJson) {
            return datalist;
        }
        // The anonymous TypeReference keeps the generic element type so fastjson builds
        // PdfSizeEntity objects rather than generic JSON objects; the two getters below use the
        // same pattern for their element types.
        Type t = new TypeReference<List<PdfSizeEntity>>() {
        }.getType();
        datalist = JSON.parseObject(strJson, t);
        return datalist;
    }

    public List<LocalSignEntity> getLocalSignEntityList(String key) {
        List<LocalSignEntity> datalist = new ArrayList<>();
        String strJson = mSP.getString(key, null);
        if (null == strJson) {
            return datalist;
        }
        Type t = new TypeReference<List<LocalSignEntity>>() {
        }.getType();
        datalist = JSON.parseObject(strJson, t);
        return datalist;
    }

    public List<ImgDaoEntity> getImgDaoEntityList(String key) {
        List<ImgDaoEntity> datalist = new ArrayList<>();
        String strJson = mSP.getString(key, null);
        if (null == strJson) {
            return datalist;
        }
        Type t = new TypeReference<List<ImgDaoEntity>>() {
        }.getType();
        datalist = JSON.parseObject(strJson, t);
        return datalist;
    }


    private static class SharedPreferencesCompat {
        /**
         * Resolved once when the nested class loads; getMethod looks up the public apply of the
         * Editor interface, and null is kept only if it is absent.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply queues the disk write asynchronously while commit writes
                    // synchronously, and either way the in-memory values change at once. Any
                    // exception is swallowed, so a failed write is silent.
                    sApplyMethod.invoke(editor);
                } else {
                    editor.commit();
                }
            } catch (Exception e) {

            }
        }
    }
}
