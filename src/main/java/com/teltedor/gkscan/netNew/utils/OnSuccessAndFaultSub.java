/*
 * Receives a raw response body from a request Observable, parses it as JSON into the class given
 * at construction, and reports the outcome to an OnSuccessAndFaultListener tagged with the
 * caller's httpIndex. Transport, HTTP status and parsing failures all reach the listener's onFault
 * with a readable message. onCancelProgress disposes the subscription when a progress dialog is
 * cancelled.
 */
package com.teltedor.gkscan.netNew.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.teltedor.gkscan.utils.LogUtils;

import io.reactivex.observers.DisposableObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * 封装onSuccess与onFault的接着Subscriber的实现类
 */
public class OnSuccessAndFaultSub extends DisposableObserver<ResponseBody> implements ProgressCancelListener {
    private OnSuccessAndFaultListener mOnSuccessAndFaultListener;
    private Class mClazz;
    private Context context;
    /**
     * Passed back on every callback so that a single listener can tell several requests apart.
     */
    private int mHttpIndex;

    public OnSuccessAndFaultSub(int httpIndex, OnSuccessAndFaultListener onSuccessAndFaultListener, Class clazz) {
        this.mOnSuccessAndFaultListener = onSuccessAndFaultListener;
        mHttpIndex = httpIndex;
        this.mClazz = clazz;
    }
    public OnSuccessAndFaultSub(int httpIndex, OnSuccessAndFaultListener onSuccessAndFaultListener, Context context, Class clazz) {
        this.mOnSuccessAndFaultListener = onSuccessAndFaultListener;
        this.context = context;
        mHttpIndex = httpIndex;
        this.mClazz = clazz;

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        try {
            if (e instanceof SocketTimeoutException) {
                if (mOnSuccessAndFaultListener != null) {
                    mOnSuccessAndFaultListener.onFault(mHttpIndex,"网络请求超时");
                }
            } else if (e instanceof ConnectException) {
                if (mOnSuccessAndFaultListener != null) {
                    mOnSuccessAndFaultListener.onFault(mHttpIndex,"网络连接超时");
                }
            } else if (e instanceof SSLHandshakeException) {
                if (mOnSuccessAndFaultListener != null) {
                    mOnSuccessAndFaultListener.onFault(mHttpIndex,"安全证书异常");
                }
            } else if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                int code = httpException.code();
                if (code == 504) {
                    if (mOnSuccessAndFaultListener != null) {
                        mOnSuccessAndFaultListener.onFault(mHttpIndex,"网络异常，请检查您的网络状态");
                    }
                } else if (code == 404) {
                    if (mOnSuccessAndFaultListener != null) {
                        mOnSuccessAndFaultListener.onFault(mHttpIndex,"请求的地址不存在");
                    }
                } else {
                    if (mOnSuccessAndFaultListener != null) {
                        mOnSuccessAndFaultListener.onFault(mHttpIndex,"请求失败");
                    }
                }
            } else if (e instanceof UnknownHostException) {
                if (mOnSuccessAndFaultListener != null) {
                    mOnSuccessAndFaultListener.onFault(mHttpIndex,"域名解析失败");
                }
            } else {
                if (mOnSuccessAndFaultListener != null) {
                    // Any other throwable is reported with its own message, which reads error:null
                    // when that message is null.
                    mOnSuccessAndFaultListener.onFault(mHttpIndex,"error:" + e.getMessage());
                }
            }
        }  catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            Log.e("OnSuccessAndFaultSub", "error:" + e.getMessage());
        }
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        try {
            // string() reads the whole body into memory and consumes it, so it cannot be read a
            // second time.
            String response = responseBody.string();
            LogUtils.e("Response",response);
            // A parse failure lands in the catch below and is reported through onFault. An
            // exception thrown inside onSuccess is caught there too, so onFault can follow
            // onSuccess for the same index.
            Object t = JSON.parseObject(response, mClazz);
            if (mOnSuccessAndFaultListener != null) {
                mOnSuccessAndFaultListener.onSuccess(mHttpIndex,t);
            }
        }catch (Exception e){
            e.printStackTrace();
            if (mOnSuccessAndFaultListener != null) {
                mOnSuccessAndFaultListener.onFault(mHttpIndex,e.getMessage());
            }
        }
    }

    /**
     * 取消ProgressDialog的时候，取消对observable的订阅，同时也取消了http请求
     */
    @Override
    public void onCancelProgress() {
        // The isDisposed check makes a repeated cancel do nothing.
        if (!this.isDisposed()) {
            this.dispose();
        }
    }
}
