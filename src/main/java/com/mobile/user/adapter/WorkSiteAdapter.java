/*
 * List adapter that binds each site's name and address into an item row. Taps on the ll_info area
 * are reported as child clicks, so the host reacts through the adapter's child-click listener.
 */
package com.mobile.user.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mobile.common.bean.SiteBean;
import com.mobile.user.R;

public class WorkSiteAdapter extends BaseQuickAdapter<SiteBean, BaseViewHolder> {

    public WorkSiteAdapter() {
        super(R.layout.item_work_site_layout);
        addChildClickViewIds(R.id.ll_info);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SiteBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_address, item.getAddress());
    }
}
