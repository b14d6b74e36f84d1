/*
 * Holds the base URL used by both Retrofit engines here.
 */
package com.mobile.scaffold.net.api;

public class ScaffoldApi {
    public static final String BASE_API = "https://203.0.113.10:8088";
}
