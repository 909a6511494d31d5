/*
 * Builds one process-wide Retrofit client and HttpApi for the app's network calls, plus a map of
 * the same device and app identifiers for callers that set headers themselves. The private
 * constructor runs once through the holder class. It collects the identifier headers, injects them
 * into every OkHttp request through an interceptor, and adds logging, a persisted cookie jar and
 * timeouts before creating Retrofit over that client. changeBaseUrl rebuilds Retrofit from the
 * same OkHttp builder, so getHttpApi must be called again afterwards. toSubscribe runs a request
 * Observable off the main thread and delivers its results on the main thread.
 */
package com.teltedor.gkscan.netNew.utils;

import android.os.Build;

import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.ErrHelper;
import com.teltedor.gkscan.netNew.NetConstants;
import com.teltedor.gkscan.netNew.api.HttpApi;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.PackageAndDeviceUtils;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.lahm.library.EasyProtectorLib;
import com.lahm.library.EmulatorCheckCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class HttpMethods {
    /**
     * Connect timeout in seconds; reads and writes use the two constants below, 30 seconds each.
     */
    private static final int DEFAULT_TIMEOUT = 15;
    private static final int DEFAULT_READ_TIMEOUT = 30;
    private static final int DEFAULT_WRITE_TIMEOUT = 30;

    private Retrofit retrofit;
    private HttpApi httpApi;
    /**
     * Built once in the constructor and read by the interceptor, so these header values stay fixed
     * for the life of the process.
     */
    private  final Headers mHeaders;
    public String TAG = "HttpMethods";
    /**
     * Passed to retry in toSubscribe; at 0 a failed Observable is not resubscribed, so the first
     * error goes straight to the observer.
     */
    private int RETRY_COUNT = 0;//重试次数
    /**
     * Kept as a field so changeBaseUrl can build a new client with the same interceptors, cookie
     * jar and timeouts.
     */
    private OkHttpClient.Builder okHttpBuilder= new OkHttpClient.Builder();
    // 构造方法私有
    private HttpMethods() {
        Headers.Builder headersBuilder = new Headers.Builder();
        // Values that may hold spaces or other characters are percent-encoded, so a model such as
        // Pixel 7 is sent as Pixel+7; OkHttp's Headers.Builder.add throws on non-ASCII characters
        // in a value.
        headersBuilder.add("os", NetConstants.android)
            .add("User-Agent", "GeekScanner" + "/" + PackageAndDeviceUtils.getVersionCode()
                + "/" + "android" + "/" + BasicSubscribe.getChannel())
            .add("BOARD", URLEncoder.encode(android.os.Build.BOARD))
            .add("BOOTLOADER", URLEncoder.encode(android.os.Build.BOOTLOADER))
            .add("PACKAGENAME", PackageAndDeviceUtils.getPackageName())
            .add("BRAND", URLEncoder.encode(android.os.Build.BRAND))
            .add("CPU_ABI", android.os.Build.CPU_ABI)
            .add("CPU_ABI2", android.os.Build.CPU_ABI2)
            .add("DEVICE", URLEncoder.encode(android.os.Build.DEVICE))
            .add("DISPLAY", URLEncoder.encode(android.os.Build.DISPLAY))
            .add("FINGERPRINT", URLEncoder.encode(android.os.Build.FINGERPRINT))
            .add("HARDWARE", URLEncoder.encode(android.os.Build.HARDWARE))
            .add("ID", android.os.Build.ID)
            .add("MODEL", URLEncoder.encode(android.os.Build.MODEL))
            .add("MANUFACTURER", URLEncoder.encode(android.os.Build.MANUFACTURER))
            .add("PRODUCT", URLEncoder.encode(android.os.Build.PRODUCT))
            .add("TAGS", URLEncoder.encode(android.os.Build.TAGS))
            .add("TYPE", URLEncoder.encode(android.os.Build.TYPE))
            .add("USER", URLEncoder.encode(android.os.Build.USER))
            .add("RELEASE", URLEncoder.encode(android.os.Build.VERSION.RELEASE))
            .add("CODENAME", URLEncoder.encode(android.os.Build.VERSION.CODENAME))
            .add("INCREMENTAL", URLEncoder.encode(android.os.Build.VERSION.INCREMENTAL))
            .add("CHANNEL", BasicSubscribe.getChannel())
            .add("APPVNAME", BasicSubscribe.getVersionName())
            .add("APPVCODE", BasicSubscribe.getVersionCode())
            .add("SDKINT", android.os.Build.VERSION.SDK_INT + "");
        try {
            // The boolean result becomes the string true or false; if the check throws, the
            // isEmulator header is left out and construction carries on.
            String isEmulator = EasyProtectorLib.checkIsRunningInEmulator(GKAppLication.getAppContext(), null) + "";
            headersBuilder.add("isEmulator",isEmulator);
        } catch (Exception e) {
            // ignore exception
        }
        mHeaders = headersBuilder.build();

        //定制OkHttp
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                // headers(mHeaders) replaces the request's entire header set with the shared one,
                // while the method and body are copied unchanged.
                builder.headers(mHeaders).method(request.method(), request.body());
                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        };
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtils.e("RetrofitLog", "retrofitBack = " + message);
            }
        });
        // BASIC logs only the request line and the response status, time and body size, not
        // headers or bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Application interceptors run in the order added: this logger sees each request before
        // the header interceptor rewrites it, and interceptor1 sees it after.
        okHttpBuilder.addInterceptor(loggingInterceptor);

        //为所有请求添加头部信息
        okHttpBuilder.addInterceptor(interceptor);


        HttpLoggingInterceptor interceptor1 = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String s) {
                LogUtils.e(TAG, s);
            }
        });
        interceptor1.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpBuilder.addInterceptor(interceptor1);

        // Cookies are stored in SharedPreferences, so they survive app restarts and are sent with
        // every request made through this client.
        okHttpBuilder.cookieJar(new PersistentCookieJar(
                new SetCookieCache(),
                new SharedPrefsCookiePersistor(GKAppLication.getAppContext())));
        //设置超时时间
        okHttpBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);
        // Lets OkHttp retry a request on a connection failure, separately from the Rx retry in
        // toSubscribe.
        okHttpBuilder.retryOnConnectionFailure(true);

        //new一个Retrofit的Builder
        retrofit = new Retrofit.Builder()
                //配置一个OkHttpClient
                .client(okHttpBuilder.build())
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://api.scan-service.example/api/")
                .build();
        // Retrofit generates the HttpApi implementation; FastJson converts the bodies and the
        // RxJava2 adapter lets HttpApi methods return Observables.
        httpApi = retrofit.create(HttpApi.class);

        // Installs the app-wide RxJava handler for errors that no observer can receive, such as
        // one raised after disposal. It is set when the singleton is first created and reports the
        // throwable's message together with the current user info.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ErrHelper.uploadErrLog(null, UserInfoController.getInstance().getAvailableUserInfo(), throwable.getMessage());
            }
        });
    }

    //在访问HttpMethods时创建单例
    private static class SingletonHolder {
        /**
         * The holder class is initialised only on the first getInstance call, and JVM class
         * initialisation makes this constructor run exactly once, even across threads.
         */
        private static final HttpMethods INSTANCE = new HttpMethods();
    }

    //获取单例
    public static HttpMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Retrofit getRetrofit(){
        return retrofit;
    }

    /**
     * Only retrofit and httpApi are replaced, so an HttpApi obtained earlier keeps the old base
     * URL; Retrofit rejects a base URL that does not end in a slash.
     */
    public void changeBaseUrl(String baseUrl){
        retrofit = new Retrofit.Builder()
                //配置一个OkHttpClient
                .client(okHttpBuilder.build())
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
        httpApi = retrofit.create(HttpApi.class);
    }

    public HttpApi getHttpApi() {
        return httpApi;
    }

    /**
     * subscribeOn(io) runs the network call off the main thread, observeOn delivers onNext and
     * onError on the main thread, and unsubscribeOn(io) performs the cancel of a disposed call on
     * an io thread.
     */
    public <T>void toSubscribe(Observable<T> o, DisposableObserver<T> s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(s);

    }

    /**
     * 获取请求头
     */
    public static Map<String, String> getHeaderMap() {
        // Returns a new map on each call. Unlike mHeaders, it adds HOST, uses a different
        // User-Agent, omits PACKAGENAME, leaves RELEASE, CODENAME and INCREMENTAL unencoded, and
        // writes the SDK and app version keys with underscores.
        Map<String, String> map = new HashMap<>();
        map.put("os", NetConstants.android);
        map.put("User-Agent", "GKScanner" + "_GK/" + PackageAndDeviceUtils.getVersionCode()
            + "/" + "android" + "/" + BasicSubscribe.getChannel());
        map.put("BOARD", URLEncoder.encode(android.os.Build.BOARD));
        map.put("BOOTLOADER", URLEncoder.encode(android.os.Build.BOOTLOADER));
        map.put("BRAND", URLEncoder.encode(android.os.Build.BRAND));
        map.put("CPU_ABI", android.os.Build.CPU_ABI);
        map.put("CPU_ABI2", android.os.Build.CPU_ABI2);
        map.put("DEVICE", URLEncoder.encode(android.os.Build.DEVICE));
        map.put("DISPLAY", URLEncoder.encode(android.os.Build.DISPLAY));
        map.put("FINGERPRINT", URLEncoder.encode(android.os.Build.FINGERPRINT));
        map.put("HARDWARE", URLEncoder.encode(android.os.Build.HARDWARE));
        map.put("HOST", "littleapi.scan-service.example");
        map.put("ID", android.os.Build.ID);
        map.put("MODEL", URLEncoder.encode(android.os.Build.MODEL));
        map.put("MANUFACTURER", URLEncoder.encode(android.os.Build.MANUFACTURER));
        map.put("PRODUCT", URLEncoder.encode(android.os.Build.PRODUCT));
        map.put("TAGS", URLEncoder.encode(android.os.Build.TAGS));
        map.put("TYPE", URLEncoder.encode(android.os.Build.TYPE));
        map.put("USER", URLEncoder.encode(android.os.Build.USER));
        map.put("RELEASE", android.os.Build.VERSION.RELEASE);
        map.put("CODENAME", android.os.Build.VERSION.CODENAME);
        map.put("INCREMENTAL", android.os.Build.VERSION.INCREMENTAL);
        map.put("CHANNEL", BasicSubscribe.getChannel());
        map.put("SDK_INT", "" + android.os.Build.VERSION.SDK_INT);
        map.put("APP_VNAME", "" + BasicSubscribe.getVersionName());
        map.put("APP_VCODE", "" + BasicSubscribe.getVersionCode());
        try {
            // An empty callback is passed here where the constructor passes null; on an exception,
            // isEmulator is left out of the map.
            String isEmulator = EasyProtectorLib.checkIsRunningInEmulator(GKAppLication.getAppContext(), new EmulatorCheckCallback() {
                @Override
                public void findEmulator(String path) {
                }
            }) + "";
            map.put("isEmulator",isEmulator);
        } catch (Exception e) {
            // ignore exception
        }
        return map;
    }


}
