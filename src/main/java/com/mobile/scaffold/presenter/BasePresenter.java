package com.mobile.scaffold.presenter;

/**
 * Presenter标记接口
 */
public interface BasePresenter {
}
