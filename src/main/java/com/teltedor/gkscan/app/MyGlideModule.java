/*
 * Glide module that sets app-wide default request options from the device's memory state when
 * Glide is built. When the system reports low memory it prefers RGB_565 decoding, and otherwise
 * ARGB_8888. Hardware bitmaps are disallowed in both cases.
 */
package com.teltedor.gkscan.app;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule()
public class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {

        super.applyOptions(context, builder);

        //获取内存
        ActivityManager canner = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service is unavailable no defaults are set, and Glide keeps its own defaults.
        if (null != canner) {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            // lowMemory is sampled once, at Glide setup, and not checked again later.
            canner.getMemoryInfo(outInfo);

            //低内存机器使用RGB_565
            builder.setDefaultRequestOptions(new RequestOptions()
                    .format(outInfo.lowMemory ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888)
                    //关闭硬件位图
                    .disallowHardwareConfig());
        }
    }


}
