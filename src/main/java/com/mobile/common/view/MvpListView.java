/*
 * Contract for a list screen. The screen supplies the Observable that yields a ListBean of items,
 * along with the SmartRefreshLayout, adapter, RecyclerView, footer view, item decoration and three
 * boolean switches. It receives either the fetched items as a List through onGetNext or the
 * failure through onGetError.
 */
package com.mobile.common.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mobile.common.bean.ListBean;
import com.mobile.scaffold.view.BaseView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

public interface MvpListView<T> extends BaseView {

    void onGetNext(List<T> result);

    void onGetError(Throwable e);

    Observable<ListBean<T>> getRequestObservable();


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
