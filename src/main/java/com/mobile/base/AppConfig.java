/*
 * Holds compile-time build constants for this package: debug off, release build type.
 */
package com.mobile.base;

/**
 * 构建配置常量
 */
public final class AppConfig {
    public static final boolean debug = false;
    public static final String packageName = "com.mobile.base";
    public static final String buildType = "release";
}
