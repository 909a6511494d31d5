/*
 * Singleton that starts the OAID identifier SDK and sends the outcome to one AppIdsUpdater
 * callback. getDeviceIds stores the callback, then either reports a stored init error or
 * initialises the SDK through MdidSdkHelper. Failure codes returned at once are reported straight
 * away, while the asynchronous code leaves the result to OnSupport. Both paths end in
 * setListenerBack, which does nothing if no callback is stored.
 */
package com.teltedor.gkscan.app;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    /**
     * Shared by the synchronous and asynchronous paths and overwritten on each getDeviceIds call,
     * so a pending OnSupport result reaches whichever callback was stored last.
     */
    private AppIdsUpdater _listener;

    private boolean isInitError = false;
    private String errorMsg = "";


    private static volatile MiitHelper instance = null;
    private MiitHelper() {
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully constructed
     * instance.
     */
    public static MiitHelper getInstance() {
        if (instance == null) {
            synchronized (MiitHelper.class) {
                if (instance == null) {
                    instance = new MiitHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Nothing here clears the flag, so every later getDeviceIds call reports only this message.
     */
    public void setInitErr() {
        isInitError = true;
        errorMsg = "初始化错误";

    }


    public void getDeviceIds(Context cxt, AppIdsUpdater callback) {

        int ret = 0;
        // Stored before the error check, so even the early-return path reports to this callback.
        _listener = callback;
        if (isInitError) {
            setListenerBack(false, "", errorMsg);
            return;
        }

        // 通过反射调用OAID SDK
        ret = CallFromReflect(cxt);

        // Only the listed codes produce a callback here; 1008614 and any unlisted code return
        // without one, leaving OnSupport as the only way a result arrives.
        if (ret == 1008612) {//不支持的设备
            setListenerBack(false, "", "不支持的设备");

        } else if (ret == 1008613) {//加载配置文件出错
            setListenerBack(false, "", "加载配置文件出错");

        } else if (ret == 1008611) {//不支持的设备厂商
            setListenerBack(false, "", "不支持的设备厂商");

        } else if (ret == 1008614) {//获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
        } else if (ret == 1008615) {//反射调用出错
            setListenerBack(false, "", ret + " 反射调用出错");
        }

    }




    //通过反射调用
    private int CallFromReflect(Context cxt) {
        // Passing this registers the helper as the listener, which is how OnSupport gets called.
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    //直接调用
    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    //获取接口是异步的，结果会在这个函数中返回，各厂商实现的OnSupport函数可能运行在子线程中
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier is reported as unsupported with an empty OAID.
        if (_supplier == null) {
            setListenerBack(false, "", "_supplier为空");
            return;
        }
        String oaid = _supplier.getOAID();
        // The OAID is forwarded together with isSupport even when isSupport is false.
        setListenerBack(isSupport, oaid, "");
    }

    /**
     * 传递Id结果回调
     *
     * @param isSupport
     * @param oaid
     * @param errorMsg
     */
    private void setListenerBack(final boolean isSupport, final String oaid, final String errorMsg) {

        if (null != _listener) {
            _listener.OnIdsAvalid(isSupport, oaid,  errorMsg);
        }
    }


    public interface AppIdsUpdater {
        void OnIdsAvalid(boolean isSupport, String oaid, String errorMsg);
    }


}
