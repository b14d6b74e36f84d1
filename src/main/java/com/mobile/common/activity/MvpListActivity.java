/*
 * Abstract list screen that gives MvpListView default answers, so subclasses override only what
 * differs: getLazyRequest false, no footer, empty view enabled, no item decoration, and no-op
 * onGetNext and onGetError. The presenter type is chosen by the subclass through P.
 */
package com.mobile.common.activity;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.base.activity.BaseMvpActivity;
import com.mobile.common.R;
import com.mobile.common.presenter.ListPresenter;
import com.mobile.common.view.MvpListView;

import java.util.List;

/**
 * mvp列表页
 * P extends ListPresenter, T
 */

public abstract class MvpListActivity<P extends ListPresenter, T> extends BaseMvpActivity<P> implements MvpListView<T> {
    @Override
    public boolean getLazyRequest() {
        return false;
    }

    @Override
    public void onGetNext(List<T> list) {

    }

    @Override
    public boolean getFooterEnable() {
        return false;
    }

    @Override
    public View getFooterView() {
        // Returns null once the activity is destroyed; otherwise it inflates a fresh footer with
        // no parent on each call.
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
