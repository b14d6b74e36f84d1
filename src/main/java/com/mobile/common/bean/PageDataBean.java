/*
 * Serializable base for cursor-paged items; getLastId yields 0L unless a subclass overrides it.
 */
package com.mobile.common.bean;

import java.io.Serializable;

/**
 * 游标分页数据基础类
 */
public class PageDataBean implements Serializable {
    public Long getLastId(){
        return 0L;
    }
}
