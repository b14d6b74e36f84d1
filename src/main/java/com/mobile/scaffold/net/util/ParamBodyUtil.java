/*
 * Serializes any object to JSON with one shared default Gson and wraps the text as a UTF-8 JSON
 * request body.
 */
package com.mobile.scaffold.net.util;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 请求参数转JSON请求体
 */
public class ParamBodyUtil {
    private static final Gson GSON = new Gson();

    public static RequestBody convertObjectToBody(Object params) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GSON.toJson(params));
    }
}
