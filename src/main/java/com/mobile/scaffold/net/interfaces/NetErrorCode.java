/*
 * Declares integer network error codes, here one for data parsing failures.
 */
package com.mobile.scaffold.net.interfaces;

public interface NetErrorCode {
    /**
     * 数据解析异常
     */
    int DATA_PARSE_ERROR = 999999;

}
