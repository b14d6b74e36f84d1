/*
 * Unchecked exception that carries an integer code alongside its message; getCode returns the code
 * given at construction.
 */
package com.mobile.scaffold.net;

/**
 * 接口返回的业务错误
 */
public class ApiException extends RuntimeException {
    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
