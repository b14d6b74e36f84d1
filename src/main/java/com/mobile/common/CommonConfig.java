/*
 * Holds compile-time build constants for the common package, including the API base URL string.
 */
package com.mobile.common;

/**
 * 构建配置常量
 */
public final class CommonConfig {
    public static final boolean debug = false;
    public static final String packageName = "com.mobile.common";
    public static final String buildType = "release";
    public static final String baseUrl = "https://api.example";
}
