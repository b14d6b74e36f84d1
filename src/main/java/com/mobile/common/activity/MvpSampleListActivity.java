/*
 * Abstract list screen that builds its own SimpleListPresenter, so subclasses supply only the view
 * side. initPresenter creates the presenter bound to this activity, and processLogic then asks it
 * to reloadIfNeeded. The remaining MvpListView methods return the same defaults as the other list
 * bases.
 */
package com.mobile.common.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.base.activity.BaseMvpActivity;
import com.mobile.common.R;
import com.mobile.common.presenter.SimpleListPresenter;
import com.mobile.common.view.MvpListView;

import java.util.List;

/**
 * mvp简单列表页
 * <T> 返回数据泛型
 */

public abstract class MvpSampleListActivity<T> extends BaseMvpActivity<SimpleListPresenter> implements MvpListView<T> {
    @Override
    public boolean getLazyRequest() {
        return false;
    }

    @Override
    public void onGetNext(List<T> list) {

    }

    @Override
    protected void initPresenter() {
        mPresenter = new SimpleListPresenter<>(this);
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
