package com.mobile.scaffold.net.api;

public class ScaffoldApi {
    public static final String BASE_API = "http://203.0.113.10:8088";
}
