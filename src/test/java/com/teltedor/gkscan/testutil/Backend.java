package com.teltedor.gkscan.testutil;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.bdHelper.bDHelper;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.netNew.utils.HttpMethods;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Points the app at a fresh backend stand-in (the server and the Baidu AIP base, where no Baidu
 * service answers) and waits for replies the way the app gets them: on the main looper, which the
 * test idles.
 */
public final class Backend {

    private static final long TIMEOUT_MS = 60000;

    public interface Request {
        void send(OnSuccessAndFaultSub subscriber);
    }

    public interface Condition {
        boolean met();
    }

    private Backend() {
    }

    /**
     * Clears the app singletons (UserInfoController too) and starts a server whose new accounts
     * get freeOcrTimes OCR uses.
     */
    public static BackendServer start(int freeOcrTimes) throws Exception {
        AppSingletons.reset();
        Field field = UserInfoController.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        BackendServer server = BackendServer.start(freeOcrTimes);
        HttpMethods.getInstance().changeBaseUrl(server.baseUrl());
        bDHelper.AIP_BASE_URL = server.url();
        return server;
    }

    /**
     * Sends one request through the subscriber the app uses and returns the parsed reply.
     */
    public static <T> T call(Class<T> model, Request request) {
        final Object[] reply = new Object[1];
        final String[] fault = new String[1];
        request.send(new OnSuccessAndFaultSub(1, new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(int httpIndex, Object t) {
                reply[0] = t;
            }

            @Override
            public void onFault(int httpIndex, String errorMsg) {
                fault[0] = errorMsg == null ? "null" : errorMsg;
            }
        }, model));
        waitUntil(new Condition() {
            @Override
            public boolean met() {
                return reply[0] != null || fault[0] != null;
            }
        });
        assertNull(fault[0]);
        return model.cast(reply[0]);
    }

    public static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
