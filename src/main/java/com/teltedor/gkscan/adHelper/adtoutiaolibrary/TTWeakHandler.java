/*
 * Handler that passes each message to an IHandler held by weak reference, and drops the message
 * once that target is collected or the message is null.
 */
package com.teltedor.gkscan.adHelper.adtoutiaolibrary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class TTWeakHandler extends Handler {

    private final WeakReference<IHandler> mRef;

    /**
     * Uses the Handler constructor bound to the calling thread's Looper.
     */
    public TTWeakHandler(IHandler handler) {
        mRef = new WeakReference<IHandler>(handler);
    }

    public TTWeakHandler(Looper looper, IHandler handler) {
        super(looper);
        mRef = new WeakReference<IHandler>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = mRef.get();
        if (handler == null || msg == null) {
            return;
        }
        handler.handleMsg(msg);
    }

    public interface IHandler {

        void handleMsg(Message msg);
    }
}
