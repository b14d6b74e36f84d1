/*
 * Retrofit converter factory that serialises requests and parses responses with one shared Gson.
 * Both hooks fetch a Gson TypeAdapter for the declared type. Requests go to
 * NetRequestBodyConverter. Responses go to NetResponseBodyConverter, which also receives the raw
 * Type so it can unwrap the errno/errmsg/data envelope and build empty results.
 */
package com.mobile.scaffold.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义retrofit2的GsonConverterFactory，解决数据统一问题
 */
public class NetConverterFactory extends Converter.Factory {

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static NetConverterFactory create() {
        // Uses a Gson with default settings; pass a configured one to the other overload for
        // custom adapters.
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static NetConverterFactory create(Gson gson) {
        // Fails with a NullPointerException as soon as create is called, not on the first request.
        Objects.requireNonNull(gson, "gson == null");
        return new NetConverterFactory(gson);
    }

    private final Gson gson;

    private NetConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new NetRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new NetResponseBodyConverter<>(gson, adapter, type);
    }
}
