/*
 * Contract shaped like MvpListView, except that the request Observable yields a PageBean and
 * onGetNext receives that PageBean whole rather than an unwrapped List. The screen still supplies
 * the refresh layout, adapter, RecyclerView, footer, item decoration and three boolean switches,
 * and receives errors through onGetError.
 */
package com.mobile.common.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mobile.common.bean.PageBean;
import com.mobile.scaffold.view.BaseView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public interface MvpPageView<T> extends BaseView {

    void onGetNext(PageBean<T> result);

    void onGetError(Throwable e);

    Observable<PageBean<T>> getRequestObservable();


    SmartRefreshLayout genSmartRefreshLayout();

    BaseQuickAdapter<T, BaseViewHolder> genAdapter();

    RecyclerView genRecyclerView();

    View getFooterView();

    RecyclerView.ItemDecoration getItemDecoration();

    boolean getLazyRequest();

    boolean getEmptyEnable();

    /**
     * 是否支持上拉加载更多
     */
    boolean getFooterEnable();
}
