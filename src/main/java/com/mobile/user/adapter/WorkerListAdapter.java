/*
 * List adapter showing each worker's real name and front head image, which ImageLoader loads with
 * the adapter's context. Taps on ll_info reach the host as child clicks through the adapter's
 * child-click listener.
 */
package com.mobile.user.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mobile.common.bean.WorkerBean;
import com.mobile.common.util.ImageLoader;
import com.mobile.user.R;

public class WorkerListAdapter extends BaseQuickAdapter<WorkerBean, BaseViewHolder> {

    public WorkerListAdapter() {
        super(R.layout.item_worker_layout);
        addChildClickViewIds(R.id.ll_info);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, WorkerBean item) {
        helper.setText(R.id.tv_name, item.getRealName());
        ImageLoader.load(getContext(), helper.getView(R.id.iv_head), item.getFrontHeadImage());
    }
}
