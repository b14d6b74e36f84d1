package com.qiniu.android.http;

import org.json.JSONObject;

/** Stand-in for Qiniu's ResponseInfo. Negative codes are client-side failures, as in Qiniu. */
public final class ResponseInfo {
    public static final int NetworkError = -1;
    public static final int InvalidArgument = -4;
    public static final int InvalidToken = -5;

    public final int statusCode;
    public final String error;
    public final JSONObject response;

    public ResponseInfo(int statusCode, String error, JSONObject response) {
        this.statusCode = statusCode;
        this.error = error;
        this.response = response;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + ", response:" + response + "}";
    }
}
