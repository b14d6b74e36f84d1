/*
 * Converts each response body into the declared type T by unwrapping a JSON envelope of errno,
 * errmsg and data. convert rejects HTML bodies with NetException and otherwise reads the whole
 * body as text. handleNetResult checks errno and builds empty results when data is null. Otherwise
 * it feeds data back through the type's Gson adapter. Failures after the envelope is parsed
 * surface as ApiException.
 */
package com.mobile.scaffold.net;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.mobile.scaffold.bean.ResultVoidBean;
import com.mobile.scaffold.net.interfaces.NetErrorCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 解析具体数据
 */
final class NetResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final static int SUCCESS_CODE = 0;//业务成功标志码

    private final Gson gson;
    private final TypeAdapter<T> adapter;
    /**
     * The declared return type. Its toString drives both the ResultVoidBean check and the
     * empty-data fallback.
     */
    private Type type;

    NetResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        MediaType mediaType = MediaType.parse("text/html; charset=UTF-8");
        // A null content type never matches, so such bodies are parsed as JSON. The body is closed
        // here because the finally below is not reached on this path.
        if (mediaType.equals(value.contentType())){
            value.close();
            throw new NetException();
        }

        try {
            // string() reads the whole body into memory, and the finally closes it whether parsing
            // succeeds or throws.
            String respBodyStr = value.string();
            return handleNetResult(respBodyStr);
        } finally {
            value.close();
        }
    }

    private T handleNetResult(String respBodyStr) throws IOException {
        Logger.json(respBodyStr);
        NetResult netResult = null;
        try {
            // An empty body parses to null. The errno read below then throws and ends as a
            // DATA_PARSE_ERROR.
            netResult = gson.fromJson(respBodyStr, NetResult.class);
        } catch (JsonSyntaxException e) {
            String errorMsg = e.getMessage();
            // A body whose top level is a string rather than an object is returned as is, cast
            // unchecked to T. Any other syntax error propagates unchanged, not as ApiException.
            if (errorMsg.contains("Expected BEGIN_OBJECT but was STRING")) {
                //expected object，but string
                return (T) respBodyStr;
            }
            throw e;
        }
        try {
            // The ApiException thrown here is caught below and rethrown with the same errno and
            // errmsg.
            if (netResult.errno != SUCCESS_CODE) {
                //Not the expected results，that is error message
                throw new ApiException(netResult.errno, netResult.errmsg);
            }
            //无返回数据的类型直接返回空对象
            String type_str = type.toString();
            // Compared as strings, where both sides read "class " plus the class name. Only a
            // plain ResultVoidBean type matches, and an empty instance is returned even when data
            // is present.
            if (TextUtils.equals(type_str, ResultVoidBean.class.toString())) {
                return (T) new ResultVoidBean();
            }

            //没有数据返回时，按声明的类型创建空对象
            String data_str = type.toString().replaceFirst("^class ","").replace(" ","");
            // data_str drops the leading "class " and spaces, e.g. "class com.x.User" becomes "com.x.User". A
            // List<User> type stays "java.util.List<com.x.User>".
            if (netResult.data == null) {
                //判断直接返回空数组
                if(TextUtils.equals("java.util.List<java.lang.String>",data_str)){
                    return (T) new ArrayList<>(0);
                }
                //保证无异常
                if (data_str.startsWith("java.util.List")) {
                    return (T) new ArrayList<>(0);
                } else {

                    // Needs a plain class with a public no-argument constructor. A generic
                    // non-List type like com.x.Page<com.x.User> fails in forName and becomes a
                    // DATA_PARSE_ERROR.
                    return (T) Class.forName(data_str).getConstructor().newInstance();
                }
            }

            // Gson parsed data as plain maps, lists and numbers. Writing it back to JSON and
            // reading that with the type's adapter yields the declared type.
            String json = gson.toJson(netResult.data);
            InputStream in = new ByteArrayInputStream(json.getBytes());
            InputStreamReader isr = new InputStreamReader(in);
            JsonReader jsonReader = gson.newJsonReader(isr);
            return adapter.read(jsonReader);
        } catch (Exception e) {
            if (e instanceof ApiException) {
                throw new ApiException(netResult.errno, netResult.errmsg);
            } else {
                // Any other failure, such as a reflection error or an adapter read error, gets the
                // DATA_PARSE_ERROR code with the exception message appended.
                throw new ApiException(NetErrorCode.DATA_PARSE_ERROR, "数据解析出错" + e.getMessage());
            }
        }
    }

    /**
     * Envelope shape shared by every response. data is left untyped so it can be re-read with the
     * declared type.
     */
    public static class NetResult implements Serializable {
        /** 0 成功 */
        public int errno;
        public String errmsg;
        public Object data;
    }
}
