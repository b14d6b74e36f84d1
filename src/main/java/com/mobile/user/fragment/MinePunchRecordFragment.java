/*
 * Shows the current user's punch records as a list that grows page by page, using the id of the
 * last loaded record as a cursor. The first page loads in onStart while the list is empty, and
 * later pages come from the refresh layout's load-more gesture. Both go through
 * fetchPunchRecordList, which appends results to the adapter. Tapping a row opens the track page
 * with the worker, site and record. A main-thread EventBus event clears a record's warning flag
 * once it is verified.
 */
package com.mobile.user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mobile.base.bean.NotifyBean;
import com.mobile.common.BaseApplication;
import com.mobile.common.api.ApiService;
import com.mobile.common.bean.PageBean;
import com.mobile.common.bean.PunchRecordBean;
import com.mobile.common.bean.UserInfoBean;
import com.mobile.scaffold.net.ApiParams;
import com.mobile.scaffold.net.ScaffoldSubscriber;
import com.mobile.scaffold.net.api.ApiEngine;
import com.mobile.scaffold.net.util.ParamBodyUtil;
import com.mobile.user.R;
import com.mobile.user.adapter.PunchRecordAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxFragment;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MinePunchRecordFragment extends RxFragment {
    private PunchRecordAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Page size sent with each request; a reply shorter than this is taken as the last page.
     */
    private static final int SIZE = 10;

    /**
     * Worker data is null when the application holds no user info; the record goes along with the
     * site bean built from it.
     */
    private void openTrackPage(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        PunchRecordBean item = (PunchRecordBean) adapter.getItem(position);
        UserInfoBean userInfoBean = BaseApplication.instance.getUserInfoBean();
        ARouter.getInstance()
                .build("/worker/track/page")
                .withSerializable("worker_data", userInfoBean != null ? userInfoBean.toWorkerBean() : null)
                .withSerializable("site_data", item.toSiteBean())
                .withSerializable("punch_record", item)
                .navigation(getActivity());
    }

    private void onLoadMore(RefreshLayout refreshlayout) {
        fetchPunchRecordList();
    }

    @SuppressLint("CheckResult")
    private void fetchPunchRecordList() {
        // For the first request getLastId returns null; after that, if the last loaded record has
        // id 57, the request carries lastId 57 and size 10.
        ApiParams params = new ApiParams().with("lastId", getLastId()).with("size", SIZE);
        ApiEngine.getInstance().get(ApiService.class)
                .requestPunchRecordPage("https://api.example/app/user/punch-record/list",
                        ParamBodyUtil.convertObjectToBody(params))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ScaffoldSubscriber<PageBean<PunchRecordBean>>(getActivity()) {
                    @Override
                    public void onNext(PageBean<PunchRecordBean> bean) {
                        super.onNext(bean);
                        // Load-more is finished before the size check so the footer stops spinning
                        // even when the body has no list.
                        refreshLayout.finishLoadMore();
                        if (bean != null && bean.getList() != null) {
                            // Example: 7 records back with SIZE 10 disables further load-more, so
                            // the gesture stops firing; 10 records leave it enabled.
                            if (bean.getList().size() < SIZE) {
                                refreshLayout.setEnableLoadMore(false);
                            }
                            adapter.addData(bean.getList());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Passing false marks the load as failed; nothing was appended, so the
                        // next attempt resends the same lastId.
                        refreshLayout.finishLoadMore(false);
                    }
                });
    }

    @Nullable
    private Integer getLastId() {
        return adapter.getData().isEmpty() ? null : adapter.getData().get(adapter.getData().size() - 1).getId();
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PunchRecordAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::openTrackPage);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_punch_record, container, false);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // The adapter is created here, and onStart can read it because onCreateView runs earlier
        // in the lifecycle.
        initRecyclerView(view.findViewById(R.id.recycler_view));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onMainThreadEvent(NotifyBean notifyBean) {
        // Only this notify type is handled. Its data is cast to PunchRecordBean, and the loop
        // stops at the first record with the same id.
        if ("punch_record_verified".equals(notifyBean.getNotifyType())) {
            PunchRecordBean punchRecordBean = (PunchRecordBean) notifyBean.getNotifyData();
            List<PunchRecordBean> punchRecordBeans = adapter.getData();
            int size = punchRecordBeans.size();
            for (int i = 0; i < size; i++) {
                PunchRecordBean recordBean = punchRecordBeans.get(i);
                if (recordBean.getId().equals(punchRecordBean.getId())) {
                    // Only warn is cleared, so a row whose warnAll is true still shows the warning
                    // marker.
                    recordBean.setWarn(false);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Runs on every start, including a return from the track page, but loads the first page only
     * while the list is still empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adapter.getData().isEmpty()) {
            fetchPunchRecordList();
        }
    }
}
