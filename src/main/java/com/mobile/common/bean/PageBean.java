/*
 * Same shape as ListBean, a single list of items, used here for punch-record results. No page
 * counters are kept.
 */
package com.mobile.common.bean;

import java.util.List;

/**
 * 分页数据
 */
public class PageBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
