/*
 * Drives a refreshable, non-paged RecyclerView list for a view: the view supplies the adapter,
 * RecyclerView, SmartRefreshLayout and request Observable, and this presenter wires them together
 * at construction. A pull-to-refresh, a refresh() call or a tap on the default error view triggers
 * autoRefresh, whose listener scrolls to the top and calls loadData. loadData binds the request to
 * the fragment's or activity's destruction, then on the main thread replaces the adapter data,
 * ends the refresh animation, picks an empty, error or footer view and reports the outcome back to
 * the view. Load-more stays disabled, so every response replaces the whole list.
 */
package com.mobile.common.presenter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mobile.common.bean.ListBean;
import com.mobile.common.view.MvpListView;
import com.mobile.common.widget.DefaultEmptyView;
import com.mobile.common.widget.DefaultErrorView;
import com.mobile.scaffold.net.ApiParams;
import com.mobile.scaffold.net.ScaffoldSubscriber;
import com.mobile.scaffold.presenter.BasePresenterImpl;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 使用之前，先调用一次loadData
 */
public abstract class ListPresenter<T, V extends MvpListView> extends BasePresenterImpl<V> {
    private SmartRefreshLayout               refreshLayout;
    private BaseQuickAdapter<T, BaseViewHolder> adapter;
    private RecyclerView                     recyclerView;
    private List<T> list; //最近的数据
    /**
     * Kept as one instance: setParams copies into it rather than replacing it, so a reference
     * taken from getParams stays current.
     */
    private ApiParams        params            = new ApiParams(); //最近的请求参数

    /**
     * Custom views that take precedence over the defaults; when they are null, the default empty
     * or error view is used only if the view's getEmptyEnable() is true.
     */
    private View emptyView;
    private View netErrorView;

    private DefaultEmptyView defaultEmptyView;
    private DefaultErrorView defaultErrorView;

    /**
     * Builds the default empty and error views from the view's activity and calls initViews
     * immediately, so the view must already be able to produce its adapter, RecyclerView and
     * refresh layout when this presenter is constructed.
     */
    public ListPresenter(V mView) {
        super(mView);
        this.defaultEmptyView = new DefaultEmptyView(mView.getBaseActivity());
        this.defaultErrorView = new DefaultErrorView(mView.getBaseActivity());
        // Tapping the default error view retries by starting an auto refresh, which reaches
        // loadData through onRefresh.
        this.defaultErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null && refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            }
        });
        initViews();
    }

    /**
     * When the adapter has header views, lets headers show together with the empty view, so a
     * header stays visible above an empty or error state.
     */
    private void updateHeaderEmptyView() {
        int headerLayoutCount = adapter.getHeaderLayoutCount();
        if (headerLayoutCount > 0) {
            adapter.setHeaderWithEmptyEnable(true);
        }
    }

    /**
     * Refresh listener: jumps back to the top before reloading, because the response replaces all
     * items.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        recyclerView.scrollToPosition(0);
        loadData(false);
    }

    public ApiParams getParams() {
        return params;
    }

    public DefaultEmptyView getEmptyView() {
        return defaultEmptyView;
    }

    public DefaultErrorView getErrorView() {
        return defaultErrorView;
    }

    public boolean isLazyRequest() {
        return mView.getLazyRequest();
    }

    /**
     * Adds the view's item decoration at most once, and only while the host fragment is attached
     * or the activity is alive; the getItemDecorationCount() == 0 check keeps repeated loads from
     * stacking decorations.
     */
    protected void addItemDecoration() {
        if (mView.getBaseFragment() == null && mView.getBaseActivity() == null) {
            return;
        }
        if (mView.getBaseFragment() != null && (!mView.getBaseFragment().isAdded() || mView.getBaseFragment().isDetached())) {
            return;
        }
        if (mView.getBaseActivity() != null && mView.getBaseActivity().isDestroyed()) {
            return;
        }

        if (mView.getItemDecoration() != null && recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(mView.getItemDecoration());
        }
    }

    /**
     * Re-creates the views if no adapter was obtained before, then refreshes unless the view asks
     * for lazy loading.
     */
    public void reloadIfNeeded() {
        if (adapter == null) {
            initViews();
        }
        if (!isLazyRequest()) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * isShowMsg is forwarded to ScaffoldSubscriber. With no request Observable, both animations
     * are ended and onGetNext receives null without the adapter being touched.
     */
    public void loadData(boolean isShowMsg) {
        Observable requestObservable = mView.getRequestObservable();
        if (requestObservable == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            mView.onGetNext(null);
            addItemDecoration();
            return;
        }
        // Binding to DESTROY ends the subscription when the host goes away; with no fragment the
        // activity is used, so at least one of the two must be non-null.
        if (mView.getBaseFragment() != null) {
            requestObservable = requestObservable.compose(mView.getBaseFragment().bindUntilEvent(FragmentEvent.DESTROY));
        } else {
            requestObservable = requestObservable.compose(mView.getBaseActivity().bindUntilEvent(ActivityEvent.DESTROY));
        }
        requestObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new ScaffoldSubscriber<ListBean<T>>(getBaseContext(), isShowMsg, true) {
            @Override
            public void onNext(ListBean<T> listBean) {
                super.onNext(listBean);
                // list keeps the latest items; the footer is added only when that list is
                // non-empty.
                list = listBean.getList();
                // 是否需要footer view
                if (mView.getFooterEnable() && listBean.getList().size() > 0) {
                    View footerView = mView.getFooterView();
                    if (footerView != null) {
                        adapter.setFooterView(footerView);
                    }
                }
                adapter.setNewInstance(listBean.getList());
                refreshLayout.finishRefresh();
                // A custom empty view wins; the default one is shown only when getEmptyEnable() is
                // true.
                if (emptyView != null) {
                    updateHeaderEmptyView();
                    adapter.setEmptyView(emptyView);
                } else if (mView.getEmptyEnable()) {
                    updateHeaderEmptyView();
                    adapter.setEmptyView(defaultEmptyView);
                }
                addItemDecoration();
                // The result goes to onGetNext if the fragment is attached; otherwise it still
                // goes there when the activity is alive, even if a fragment exists but is
                // detached.
                if (mView.getBaseFragment() != null && mView.getBaseFragment().isAdded() && !mView.getBaseFragment().isDetached()) {
                    mView.onGetNext(list);
                } else if (mView.getBaseActivity() != null && !mView.getBaseActivity().isDestroyed()) {
                    mView.onGetNext(list);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // An error ends the refresh and marks no more data, then shows the custom or
                // default empty view, not the error view, before the base class handles the
                // throwable and the view is told.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMoreWithNoMoreData();
                if (emptyView != null) {
                    updateHeaderEmptyView();
                    adapter.setEmptyView(emptyView);
                } else if (mView.getEmptyEnable()) {
                    updateHeaderEmptyView();
                    adapter.setEmptyView(defaultEmptyView);
                }
                super.onError(throwable);
                if (mView.getBaseFragment() != null && mView.getBaseFragment().isAdded() && !mView.getBaseFragment().isDetached()) {
                    mView.onGetError(throwable);
                } else if (mView.getBaseActivity() != null && !mView.getBaseActivity().isDestroyed()) {
                    mView.onGetError(throwable);
                }
            }

            @Override
            public void onNetError() {
                // Network failures show the error view instead, whose default version retries on
                // tap; onGetError is not called on this path.
                super.onNetError();
                refreshLayout.finishRefresh();
                if (netErrorView != null) {
                    updateHeaderEmptyView();
                    adapter.setEmptyView(netErrorView);
                } else if (mView.getEmptyEnable()) {
                    updateHeaderEmptyView();
                    adapter.setEmptyView(defaultErrorView);
                }
            }
        });
    }

    /**
     * Scrolls to the top only when there are items, then triggers autoRefresh, which calls
     * loadData through the refresh listener.
     */
    public void refresh() {
        if(adapter == null){
            initViews();
        }
        if (recyclerView != null && adapter != null && adapter.getData().size() > 0) {
            recyclerView.scrollToPosition(0);
        }
        refreshLayout.autoRefresh();
    }

    /**
     * Copies entries into the existing params object; passing null just clears it.
     */
    public void setParams(ApiParams params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public void setEmptyView(@NonNull View emptyView) {
        this.emptyView = emptyView;
    }

    public void setNetErrorView(@NonNull View netErrorView) {
        this.netErrorView = netErrorView;
    }

    /**
     * Load-more and auto load-more are turned off, leaving the refresh listener as the layout's
     * only trigger for loadData. Calling this again takes fresh views from the view and sets the
     * new adapter on the new RecyclerView.
     */
    public void initViews() {
        adapter = mView.genAdapter();
        recyclerView = mView.genRecyclerView();
        refreshLayout = mView.genSmartRefreshLayout();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mView.getBaseActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
    }
}
