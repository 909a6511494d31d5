/*
 * Implemented by OnSuccessAndFaultSub, whose onCancelProgress disposes its subscription.
 */
package com.teltedor.gkscan.netNew.utils;

/**
 * ProgressDialog取消的回调
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
