/*
 * Abstract paged screen with the same defaults as the list variant, except that onGetNext receives
 * a PageBean<T> page instead of a List. getLazyRequest is false, there is no footer or item
 * decoration, the empty view is enabled, and the callbacks do nothing.
 */
package com.mobile.common.activity;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.base.activity.BaseMvpActivity;
import com.mobile.common.R;
import com.mobile.common.bean.PageBean;
import com.mobile.common.presenter.PagePresenter;
import com.mobile.common.view.MvpPageView;

/**
 * mvp分页页
 * <P extends PagePresenter, T>
 */

public abstract class MvpPageActivity<P extends PagePresenter, T> extends BaseMvpActivity<P> implements MvpPageView<T> {
    @Override
    public boolean getLazyRequest() {
        return false;
    }

    @Override
    public void onGetNext(PageBean<T> data) {

    }

    @Override
    public boolean getFooterEnable() {
        return false;
    }

    @Override
    public View getFooterView() {
        // Null after destruction; otherwise a new parentless footer is inflated on each call, so
        // callers should not expect the same instance twice.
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
