package com.mobile.scaffold.bean;

/**
 * 无返回数据的请求结果
 */
public class ResultVoidBean {
}
