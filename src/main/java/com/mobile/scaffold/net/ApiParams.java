/*
 * A HashMap of request parameters with chainable puts. withCheckNull skips blanks: a null value of
 * any type removes the key, and a non-empty String or any other non-null value is stored. An empty
 * String leaves the map unchanged.
 */
package com.mobile.scaffold.net;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 网络请求参数
 */
public class ApiParams extends HashMap<String, Object> {

    public ApiParams(String key, Object value) {
        put(key, value);
    }

    public ApiParams() {
    }

    public ApiParams with(String key, Object value) {
        put(key, value);
        return this;
    }

    public ApiParams withCheckNull(String key, Object value) {
        if (value instanceof String) {
            if (value != null) {
                String strValue = value.toString();
                if (!TextUtils.isEmpty(strValue)) {
                    put(key, value);
                }
            } else {
                remove(key);
            }
        } else {
            if (value != null) {
                put(key, value);
            } else {
                remove(key);
            }
        }
        return this;
    }
}
