/*
 * Drives a cursor-paged RecyclerView list: the view supplies the adapter, RecyclerView,
 * SmartRefreshLayout and request Observable, and this presenter wires them together at
 * construction. Pull-to-refresh calls loadPage with FIRST_PAGE_ID, which replaces the adapter
 * data; pull-up calls loadPage with lastId, the cursor read from the last item of the previous
 * page, which appends. Each call writes the cursor and page size into params, binds the request to
 * the host's destruction and, on the main thread, updates hasMore, the loading state, the footer
 * and the empty or error view before reporting to the view. Load-more is enabled only after a
 * non-empty first page.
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
import com.mobile.common.bean.PageBean;
import com.mobile.common.bean.PageDataBean;
import com.mobile.common.constant.Constants;
import com.mobile.common.view.MvpPageView;
import com.mobile.common.widget.DefaultEmptyView;
import com.mobile.common.widget.DefaultErrorView;
import com.mobile.scaffold.net.ApiParams;
import com.mobile.scaffold.net.ScaffoldSubscriber;
import com.mobile.scaffold.presenter.BasePresenterImpl;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 使用之前，先调用一次loadPage请求基础页面的数据后，再使用
 */
public abstract class PagePresenter<T extends PageDataBean, V extends MvpPageView> extends BasePresenterImpl<V> {
    protected SmartRefreshLayout               refreshLayout;
    protected BaseQuickAdapter<T, BaseViewHolder> adapter;
    protected RecyclerView                     recyclerView;
    protected PageBean<T>      page; //最近的页面数据

    protected ApiParams params   = new ApiParams(); //最近的请求参数
    /**
     * Items per request; a page with at least this many items means another page may follow.
     */
    protected int       pageSize = Constants.DEFAULT_PAGE_SIZE;
    /**
     * Parameter name under which pageSize is sent; change it with setPageSizeKey.
     */
    protected String                                  pageSizeKey = "size";
    /**
     * True when the last page came back full; onLoadMore does nothing while it is false.
     */
    protected boolean                               hasMore     = false;
    /**
     * Cursor for the next load-more: the getLastId() of the last item of the most recent non-empty
     * page. A first-page request does not reset it; it moves only when a non-empty response
     * arrives.
     */
    private   Long                                  lastId      = Constants.FIRST_PAGE_ID;
    protected View netErrorView;
    /**
     * Holds the footer currently added, so it can be removed again once more data arrives.
     */
    protected View footerView;
    /**
     * Subscription of the latest request, exposed through getDisposable so callers can cancel it.
     */
    protected Disposable     disposable;

    protected DefaultEmptyView defaultEmptyView;
    protected DefaultErrorView defaultErrorView;
    protected View                  emptyView;

    /**
     * Builds the default empty and error views from the view's activity and calls initViews
     * immediately, so the view must already be able to supply its adapter, RecyclerView and
     * refresh layout.
     */
    public PagePresenter(V mView) {
        super(mView);
        this.defaultEmptyView = new DefaultEmptyView(mView.getBaseActivity());
        this.defaultErrorView = new DefaultErrorView(mView.getBaseActivity());
        // Tapping the default error view retries by starting an auto refresh, which reloads the
        // first page through onRefresh.
        this.defaultErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            }
        });
        initViews();
    }

    /**
     * Refresh listener: scrolls to the top and reloads from the first page, which replaces all
     * items.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        recyclerView.scrollToPosition(0);
        loadPage(Constants.FIRST_PAGE_ID, false);
    }

    /**
     * Pull-up handler; it is ignored until a page has loaded and the last page was full.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        if (!hasMore || page == null) {
            return;
        }
        loadPage(lastId, false);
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
     * Requests the page after lastId; FIRST_PAGE_ID means start over, so load-more is switched off
     * until the first page shows there is data. Example: with pageSize 20, a first page of 20
     * items sets hasMore and enables load-more; a next page of 7 items is appended, sets hasMore
     * to false and shows the footer.
     */
    public void loadPage(Long lastId, boolean isShowMsg) {
        if (lastId == Constants.FIRST_PAGE_ID) {
            refreshLayout.setEnableAutoLoadMore(false);
            refreshLayout.setEnableLoadMore(false);
        }
        Observable requestObservable = mView.getRequestObservable();
        // With no request, loading is ended, the empty view and footer are shown, and onGetNext
        // receives null.
        if (requestObservable == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            updateHeaderEmptyView();
            if (emptyView != null) {
                adapter.setEmptyView(emptyView);
            } else {
                adapter.setEmptyView(defaultEmptyView);
            }
            //数据为空时显示footer
            if (mView.getFooterEnable() && mView.getFooterView() != null) {
                footerView = mView.getFooterView();
                adapter.setFooterView(footerView);
            }
            mView.onGetNext(null);
            addItemDecoration();
            return;
        }
        // The cursor and page size are written into the shared params under "lastId" and
        // pageSizeKey.
        params.put("lastId", String.valueOf(lastId));
        params.put(pageSizeKey, String.valueOf(pageSize));
        // Binding to DESTROY ends the subscription when the host goes away; with no fragment the
        // activity is used, so at least one of the two must be non-null.
        if (mView.getBaseFragment() != null) {
            requestObservable = requestObservable.compose(mView.getBaseFragment().bindUntilEvent(FragmentEvent.DESTROY));
        } else {
            requestObservable = requestObservable.compose(mView.getBaseActivity().bindUntilEvent(ActivityEvent.DESTROY));
        }
        requestObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ScaffoldSubscriber<PageBean<T>>(getBaseContext(), isShowMsg) {
                    @Override
                    public void onNext(PageBean<T> pageBean) {
                        super.onNext(pageBean);
                        page = pageBean;
                        // Inside this callback, lastId is loadPage's parameter, meaning the page
                        // that was requested, while PagePresenter.this.lastId is the field that is
                        // moved forward to the new cursor.
                        int size = pageBean.getList() != null ? pageBean.getList().size() : 0;
                        if (size > 0) {
                            PagePresenter.this.lastId = pageBean.getList().get(size - 1).getLastId();
                        }

                        if (page.getList() != null) {
                            // A full page is taken to mean more may follow: with pageSize 20, 20
                            // items give true and 19 items give false.
                            hasMore = page.getList().size() >= pageSize;
                            // First page: replace the data and end the refresh. Later page: append
                            // and end the load-more. Either way, the no-more-data state is used
                            // when the page was short.
                            if (lastId == Constants.FIRST_PAGE_ID) {
                                adapter.setNewInstance(page.getList());
                                if (page.getList().size() > 0) {
                                    refreshLayout.setEnableLoadMore(true);
                                    refreshLayout.setEnableAutoLoadMore(true);
                                }
                                if (hasMore) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishRefreshWithNoMoreData();
                                }
                            } else {
                                adapter.addData(page.getList());
                                if (hasMore) {
                                    refreshLayout.finishLoadMore(true);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                            //获取footerView
                            if (mView.getFooterEnable() && !hasMore) {
                                // The footer appears only once no more pages remain; the else
                                // branch removes an earlier footer when more data follows.
                                footerView = mView.getFooterView();
                                if (footerView != null) {
                                    adapter.setFooterView(footerView);
                                }
                            } else if (mView.getFooterEnable() && adapter.getFooterLayoutCount() > 0) {
                                if (footerView != null) {
                                    adapter.removeFooterView(footerView);
                                    footerView = null;
                                }
                            }
                            // Custom empty view if one is set, otherwise the default, with no
                            // getEmptyEnable() check here.
                            updateHeaderEmptyView();
                            if (emptyView != null) {
                                adapter.setEmptyView(emptyView);
                            } else {
                                adapter.setEmptyView(defaultEmptyView);
                            }
                        } else {
                            // A null list ends both animations and stops paging. For a first page
                            // it also clears the adapter and shows the empty view; a null later
                            // page leaves the loaded items as they are.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            hasMore = false;
                            if (lastId == Constants.FIRST_PAGE_ID) {
                                updateHeaderEmptyView();
                                if (emptyView != null) {
                                    adapter.setEmptyView(emptyView);
                                } else {
                                    adapter.setEmptyView(defaultEmptyView);
                                }
                                adapter.setNewInstance(new ArrayList<T>());
                            }
                        }
                        addItemDecoration();
                        // The result goes to onGetNext if the fragment is attached; otherwise it
                        // still goes there when the activity is alive.
                        if (mView.getBaseFragment() != null && mView.getBaseFragment().isAdded() && !mView.getBaseFragment().isDetached()) {
                            mView.onGetNext(page);
                        } else if (mView.getBaseActivity() != null && !mView.getBaseActivity().isDestroyed()) {
                            mView.onGetNext(page);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed first page ends both animations and, if no more data was
                        // expected, marks no more data. A failed later page ends load-more as
                        // unsuccessful, leaving hasMore and the cursor unchanged, so the next
                        // pull-up requests the same page.
                        if (lastId == Constants.FIRST_PAGE_ID) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            if (!hasMore) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            refreshLayout.finishLoadMore(false);
                        }
                        // The empty view is shown only when no items are loaded, so earlier pages
                        // stay visible after an error.
                        if (adapter.getData().isEmpty()) {
                            //显示HeaderView
                            updateHeaderEmptyView();
                            if (emptyView != null) {
                                adapter.setEmptyView(emptyView);
                            } else {
                                adapter.setEmptyView(defaultEmptyView);
                            }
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
                        // Same animation handling as onError, but an empty list shows the network
                        // error view, whose default version retries on tap; onGetError is not
                        // called on this path.
                        super.onNetError();
                        if (lastId == Constants.FIRST_PAGE_ID) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            if (!hasMore) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            refreshLayout.finishLoadMore(false);
                        }
                        if (adapter.getData().isEmpty()) {
                            //显示HeaderView
                            updateHeaderEmptyView();
                            if (netErrorView != null) {
                                adapter.setEmptyView(netErrorView);
                            } else {
                                adapter.setEmptyView(defaultErrorView);
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is kept so callers can dispose of the request through
                        // getDisposable.
                        super.onSubscribe(d);
                        disposable = d;
                    }
                });
    }

    /**
     * Scrolls to the top only when there are items, then triggers autoRefresh, which reloads the
     * first page through the refresh listener.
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
    protected void setParams(ApiParams params) {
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
     * Takes effect from the next loadPage.
     */
    public void setPageSizeKey(String pageSizeKey) {
        this.pageSizeKey = pageSizeKey;
    }

    /**
     * Sets the size used both in the request and in the hasMore check.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Lets callers end loading from outside, with the same animation and empty-view handling as a
     * failed first page.
     */
    public void finishLoadingWithEmpty() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (!hasMore) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        if (adapter.getData().isEmpty()) {
            //显示HeaderView
            updateHeaderEmptyView();
            if (emptyView != null) {
                adapter.setEmptyView(emptyView);
            } else {
                adapter.setEmptyView(defaultEmptyView);
            }
        }
    }

    /**
     * Same as finishLoadingWithEmpty, but an empty list shows the network error view.
     */
    public void finishLoadingWithNetError() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (!hasMore) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        if (adapter.getData().isEmpty()) {
            //显示HeaderView
            updateHeaderEmptyView();
            if (netErrorView != null) {
                adapter.setEmptyView(netErrorView);
            } else {
                adapter.setEmptyView(defaultErrorView);
            }
        }
    }

    /**
     * Installs both the refresh and load-more listeners; load-more starts disabled and is turned
     * on by a non-empty first page. Calling this again replaces the adapter, RecyclerView and
     * refresh layout with fresh ones from the view.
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
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
    }

    /**
     * When the adapter has header views, lets headers show together with the empty view.
     */
    protected void updateHeaderEmptyView() {
        int headerLayoutCount = adapter.getHeaderLayoutCount();
        if (headerLayoutCount > 0) {
            adapter.setHeaderWithEmptyEnable(true);
        }
    }

    public ApiParams getParams() {
        return params;
    }

    public DefaultEmptyView getDefaultEmptyView() {
        return defaultEmptyView;
    }

    public DefaultErrorView getDefaultErrorView() {
        return defaultErrorView;
    }

    public boolean isLazyRequest() {
        return mView.getLazyRequest();
    }

    public int getPageSize() {
        return pageSize;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    /**
     * Adds the view's item decoration at most once, and only while the host fragment is attached
     * or the activity is alive.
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
}
