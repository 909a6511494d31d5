package com.teltedor.gkscan.ui.adapter;

/**
 * 拼版页的回调定义（页面本身由 jigsawAdapter.ItemFillAdapter 生成）。
 */
public class JigsawViewAdapter {

    /**
     * The pages' watermark was added (true) or removed (false).
     */
    public interface WaterMarkListener {
        void waterMark(boolean isExistWaterMark);
    }
}
