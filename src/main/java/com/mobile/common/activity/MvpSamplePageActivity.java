/*
 * Abstract paged screen that builds its own SimplePagePresenter, so subclasses supply only the
 * view side. initPresenter creates the presenter bound to this activity, and processLogic then
 * asks it to reloadIfNeeded. The remaining MvpPageView methods return the same defaults as the
 * other page bases.
 */
package com.mobile.common.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.base.activity.BaseMvpActivity;
import com.mobile.common.R;
import com.mobile.common.bean.PageBean;
import com.mobile.common.presenter.SimplePagePresenter;
import com.mobile.common.view.MvpPageView;

/**
 * mvp简单分页页
 * <T>
 */

public abstract class MvpSamplePageActivity<T> extends BaseMvpActivity<SimplePagePresenter> implements MvpPageView<T> {

    @Override
    public boolean getLazyRequest() {
        return false;
    }

    @Override
    public void onGetNext(PageBean<T> data) {

    }

    @Override
    protected void initPresenter() {
        mPresenter = new SimplePagePresenter(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Dereferences mPresenter, so it relies on initPresenter having run first.
        mPresenter.reloadIfNeeded();
    }

    @Override
    public boolean getFooterEnable() {
        return false;
    }

    @Override
    public View getFooterView() {
        // Null once destroyed; otherwise a newly inflated parentless footer.
        if (isDestroyed()) return null;
        return LayoutInflater.from(this).inflate(R.layout.footer_common_layout, null);
    }

    @Override
    public boolean getEmptyEnable() {
        return true;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    public void onGetError(Throwable throwable) {

    }
}
