/*
 * Holds decoded bitmaps in an LRU cache bounded by bytes and keyed by string, where a key may also
 * be a file path used for reloading. Calls go through the inner BitmapLruCache, which measures
 * entries in bytes and recycles any bitmap that leaves it by eviction, removal or replacement, so
 * callers must not use a bitmap after its entry is gone.
 */
package com.teltedor.gkscan.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BitmapCacheManager {
    private static BitmapCacheManager single;

    public static BitmapCacheManager getInstance() {
        if (single == null) {
            single = new BitmapCacheManager();
        }
        return single;
    }

    public static final String TAG = "BitmapCacheManager";

    private BitmapLruCache mBitmapLruCache;

    //相机图片的缓存key
    public static final String Cache_Camera_bitmap = "Cache_Camera_bitmap";
    //签名图片的缓存key
    public static final String Cache_Sign_bitmap = "Cache_Sign_bitmap";

    private BitmapCacheManager() {
        // The budget is a quarter of the heap limit in bytes, matching the byte counts that sizeOf
        // returns: a 256 MB limit gives 64 MB.
        int mCacheSize = (int) Runtime.getRuntime().maxMemory() / 4;
        mBitmapLruCache = new BitmapLruCache(mCacheSize);
        LogUtils.e(TAG, "mCacheSize -----  " + mCacheSize);
    }

    public synchronized String putBitmap(String key, Bitmap bitmap) {
        LogUtils.e(TAG, "putBitmap -----      key : " + key + "     bitmap : " + bitmap + "    size:" + mBitmapLruCache.sizeOf(key, bitmap));
        // If the same object is already stored, this returns early, because removing it first
        // would recycle the very bitmap being put.
        if (bitmap != null && mBitmapLruCache.get(key) == bitmap) {
            return key;
        }
        // A different bitmap under the key is removed, and so recycled, before the new one goes
        // in.
        if (mBitmapLruCache.get(key) != null) {
            //获取已存在的图片先移除
            removeBitmap(key);
        }
        if (key != null && bitmap != null) {
            mBitmapLruCache.put(key, bitmap);
        }
        return key;
    }

    /**
     * 无Key put图片
     */
    public synchronized String putBitmapNoKey(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // The same object always gives the same key, so putting it again takes the early return in
        // putBitmap.
        String key = bitmap.toString();
        putBitmap(key, bitmap);
        return key;
    }

    public synchronized Bitmap removeBitmap(String key) {
        return mBitmapLruCache.remove(key);
    }

    /**
     * 获取要装载的图片，涉及内存问题，加锁
     *
     * @param key 要获取的Bitmap的key
     */
    public synchronized Bitmap getBitmap(final String key) {
        //如果传入的key为null
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap bitmap = mBitmapLruCache.get(key);
        // A miss or a recycled entry falls back to decoding the key as a file path, and a path
        // that is not a readable image leaves null.
        if (bitmap == null || bitmap.isRecycled()) {
            //Lru里面没有，有可能图片页已经回收了，尝试从本地装载
            bitmap = BitmapFactory.decodeFile(key);
            if (bitmap != null) {
                //修正Lru
                putBitmap(key, bitmap);
            }
        }

        return bitmap;
    }

    public void clear() {
        mBitmapLruCache.clear();
    }

    public synchronized void destroyBitmap(final Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    public class BitmapLruCache extends LruCache<String, Bitmap> {
        /**
         * Recycles every bitmap whose size was recorded but leaves the entries in the cache, so
         * getBitmap later sees them as recycled and reloads them from file.
         */
        public synchronized void clear() {
            Set<Bitmap> keys = mBitmapSizeMap.keySet();
            for (Bitmap key : keys) {
                BitmapUtils.destroyBitmap(key);
            }
        }

        /**
         * Byte sizes are memoized per bitmap, so LruCache subtracts on removal the same value it
         * added on put.
         */
        private Map<Bitmap, Integer> mBitmapSizeMap = new HashMap<>();

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected synchronized int sizeOf(String key, Bitmap value) {
            if (value == null) {
                return 0;
            }
            if (mBitmapSizeMap.containsKey(value)) {
                return mBitmapSizeMap.get(value);
            }

            int size;
            // getAllocationByteCount includes any larger reused buffer; a 1000 x 1000 ARGB_8888
            // bitmap measures 4,000,000 bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                size = value.getAllocationByteCount();
            } else {
                size = value.getByteCount();
            }
            mBitmapSizeMap.put(value, size);

            return size;
        }

        @Override
        protected synchronized void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // LruCache calls this on eviction, on remove and on replacement, so every departing
            // bitmap is recycled and its size record dropped.
            destroyBitmap(oldValue);
            if (mBitmapSizeMap.containsKey(oldValue)) {
                mBitmapSizeMap.remove(oldValue);
            }
            LogUtils.e(TAG, "decycleBitmap 0 -  " + evicted + "    key : " + key + "     oldValue : " + oldValue + "   newValue : " + newValue + "  size():" + this.size());
        }
    }

}
