/*
 * Rewrites each outgoing request before it is sent: optionally redirects it to another origin,
 * adds device, version, token and language headers, then merges the entries from getPublicParams
 * into form or multipart bodies. One builder is reused through every step, so each later build
 * carries all earlier changes. Bodies of other types, and requests with no body, are forwarded
 * unchanged.
 */
package com.mobile.base.net;

import android.os.Build;

import com.mobile.scaffold.util.AppManager;
import com.mobile.scaffold.util.DeviceUtil;
import com.mobile.scaffold.util.SPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 公共请求头
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        // -Dapp.server=<origin> sends every request to that origin (the local server), path and query kept.
        String server = System.getProperty("app.server");
        if (server != null) {
            // Only scheme, host and port are taken from the property. It is read again on every
            // request, so setting it at runtime affects the next call.
            HttpUrl origin = HttpUrl.get(server);
            builder.url(original.url().newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build());
        }
        String token = SPUtil.getString("user_token");
        // addHeader appends rather than replaces, so a header already set on the original request
        // would be sent twice.
        builder.addHeader("_Device-Id_", DeviceUtil.getDeviceId());
        builder.addHeader("_Device-Type_", "Android");
        builder.addHeader("_App-Version_", AppManager.getCurrentVersionName());
        builder.addHeader("_Sys-Version_", Build.VERSION.SDK_INT + "");
        builder.addHeader("X-APP-TOKEN", token);
        builder.addHeader("_Device-Brand_", Build.BRAND);
        builder.addHeader("_Device-Model_", Build.MODEL);
        Locale current = AppManager.getApp().getResources().getConfiguration().locale;
        if (current != null) {
            // Only the language code is sent, without the country; the empty-string concatenation
            // keeps the value a String.
            builder.addHeader("Accept-Language", "" + current.getLanguage());
        }
        original = builder.build();
        Map<String, String> paramsMap = getPublicParams();
        if (paramsMap.size() > 0) {
            if (original.body() instanceof FormBody) {
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                FormBody formBody = (FormBody) original.body();
                int size = formBody.size();
                if(size > 0) {
                    for (int i = 0; i < size; i++) {
                        // Original fields are copied first and the public entries after them, so a
                        // shared name appears twice with the original value first.
                        bodyBuilder.add(formBody.name(i), formBody.value(i));
                    }
                }
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    bodyBuilder.add(entry.getKey(), entry.getValue());
                }
                // post replaces the body and also sets the method to POST.
                builder.post(bodyBuilder.build());
                original = builder.build();
            } else if(original.body() instanceof MultipartBody) {
                // A new builder means a new boundary and the form-data type. Here the public
                // entries come before the original parts, the reverse of the form case.
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
                MultipartBody originBody = (MultipartBody) original.body();
                List<MultipartBody.Part> parts = originBody.parts();
                if(parts != null && parts.size() > 0) {
                    for (MultipartBody.Part part : parts) {
                        bodyBuilder.addPart(part);
                    }
                }
                builder.post(bodyBuilder.build());
                original = builder.build();
            }
        }

        return chain.proceed(original);
    }

    /**
     * Returns a new map on each call; every entry it holds is appended to form or multipart bodies
     * by intercept.
     */
    private Map<String, String> getPublicParams() {
        // 添加公共参数
        HashMap<String, String> paramsMap = new HashMap<>();
        return paramsMap;
    }
}
