/*
 * Lazily builds one shared Retrofit client and creates API service implementations from it. The
 * timeout, platform interceptor, DNS and debug flag are read from AppManager only once, when the
 * first getInstance call triggers construction, so later changes there are not seen. Calls through
 * the created services are subscribed on the RxJava io scheduler, and their bodies are converted
 * by NetConverterFactory.
 */
package com.mobile.scaffold.net.api;

import android.util.Log;

import io.reactivex.schedulers.Schedulers;

import com.mobile.scaffold.net.NetConverterFactory;
import com.mobile.scaffold.util.AppManager;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 模块引擎
 */
public class ApiEngine {
    private Retrofit mRetrofit;

    private ApiEngine() {
        OkHttpClient okHttpClient = createBuilder(AppManager.getInstance().getRequestTimeOut()).build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(ScaffoldApi.BASE_API)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(NetConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * Holder idiom: the JVM initializes this nested class on its first access from getInstance, so
     * INSTANCE is built exactly once and thread-safely without explicit locking.
     */
    private static class SingletonHolder {
        private static final ApiEngine INSTANCE = new ApiEngine();
    }

    public static ApiEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public <T> T get(final Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * Same as get: both return a new service implementation backed by the one shared Retrofit.
     */
    public <T> T getProxy(final Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * The single time value, in seconds, sets the connect, read and write timeouts alike, e.g. 15
     * gives 15 s for each.
     */
    private OkHttpClient.Builder createBuilder(int time) {
        boolean isLogOn = AppManager.getInstance().isBuildDebug();

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(time, TimeUnit.SECONDS)
                .readTimeout(time, TimeUnit.SECONDS)
                .writeTimeout(time, TimeUnit.SECONDS);

        // A platform interceptor replaces BodyInterceptor rather than joining it, so the standard
        // headers are only added when none is configured.
        Interceptor platformInterceptor = AppManager.getInstance().getPlatformInterceptor();
        if (platformInterceptor != null) {
            builder.addInterceptor(platformInterceptor);
        } else {
            builder.addInterceptor(new BodyInterceptor());
        }

        if (AppManager.getInstance().getPlatformDns() != null) {
            builder.dns(AppManager.getInstance().getPlatformDns());
        }

        // Added last among application interceptors, the logger sees each request after the header
        // interceptor has changed it.
        if (isLogOn) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override public void log(String message) {
                    Log.e("retrofit", "OkHttp: " + message);
                }
            });
            HttpLoggingInterceptor.Level level = isLogOn ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
            loggingInterceptor.setLevel(level);
            builder.addInterceptor(loggingInterceptor);
        }
        return builder;
    }
}
