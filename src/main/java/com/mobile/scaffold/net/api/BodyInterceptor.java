/*
 * Adds identification headers to every request before passing it down the OkHttp chain. The
 * headers are the user agent, device id and type, app version name, Android API level, the token
 * stored under user_token, a fixed region value and, when a locale is present, its language.
 * ApiEngine and OtherApiEngine install it only when AppManager supplies no platform interceptor.
 * The request body goes through unchanged.
 */
package com.mobile.scaffold.net.api;

import android.os.Build;

import com.mobile.scaffold.util.AgentUtil;
import com.mobile.scaffold.util.AppManager;
import com.mobile.scaffold.util.DeviceUtil;
import com.mobile.scaffold.util.SPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class BodyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends rather than replaces, so a User-Agent already set on the call is kept
        // and this one is sent alongside it; the same holds for every header added here.
        builder.addHeader("User-Agent", AgentUtil.getUserAgent());

        String token = SPUtil.getString("user_token");
        builder.addHeader("_Device-Id_", DeviceUtil.getDeviceId());
        builder.addHeader("_Device-Type_", "Android");
        builder.addHeader("_App-Version_", AppManager.getCurrentVersionName());
        // The API level is sent as a decimal string, e.g. level 33 becomes "33".
        builder.addHeader("_Sys-Version_", Build.VERSION.SDK_INT + "");
        builder.addHeader("_Token_", token);
        builder.addHeader("region", "online");

        // Configuration.locale is the primary locale of the app resources; getLanguage yields its
        // language code, such as "en".
        Locale locale = AppManager.getApp().getResources().getConfiguration().locale;
        if (locale != null) {
            builder.addHeader("Accept-Language", locale.getLanguage() + "");
        }

        // Headers are fixed at this point; the built request keeps the original URL, method and
        // body.
        Request request = builder.build();

        //get params
        Map<String, String> paramsMap = new HashMap<>();

        //add param
        if (paramsMap.size() > 0) {
            if (request.body() instanceof FormBody) {
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                FormBody formBody = (FormBody) request.body();

                int formBodySize = formBody.size();
                if (formBodySize > 0) {
                    for (int i = 0; i < formBodySize; i++) {
                        bodyBuilder.add(formBody.name(i), formBody.value(i));
                    }
                }

                //取完旧的。加上新的。
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    bodyBuilder.add(entry.getKey(), entry.getValue());
                }
                builder.post(bodyBuilder.build());
                request = builder.build();
            } else if (request.body() instanceof MultipartBody) {
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }

                // 重新组装 MultipartBody
                List<MultipartBody.Part> oldParts = ((MultipartBody) request.body()).parts();
                if (oldParts != null && oldParts.size() > 0) {
                    for (MultipartBody.Part part : oldParts) {
                        bodyBuilder.addPart(part);
                    }
                }
                builder.post(bodyBuilder.build());
                request = builder.build();
            }
        }

        // Hands the header-enriched request to the next interceptor or to the network and returns
        // its response untouched.
        return chain.proceed(request);
    }
}
