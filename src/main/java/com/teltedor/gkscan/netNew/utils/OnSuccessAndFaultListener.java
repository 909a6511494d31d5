package com.teltedor.gkscan.netNew.utils;

/**
 * onSuccess与onFault的回调接口
 */
public interface OnSuccessAndFaultListener {
    /**
     * 返回结果成功
     */
    void onSuccess(int httpIndex, Object t);
    /**
     * 返回结果失败
     */
    void onFault(int httpIndex, String errorMsg);
}
