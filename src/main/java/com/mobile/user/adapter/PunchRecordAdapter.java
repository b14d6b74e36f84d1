/*
 * Binds punch record beans to list rows. Dates, times and duration come from the start and end
 * timestamps, and a bottom spacer and a warning marker are toggled per row. getItem stores each
 * bean's index on the bean, and convert uses it to find the final row.
 */
package com.mobile.user.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mobile.common.bean.PunchRecordBean;
import com.mobile.common.util.DateUtil;
import com.mobile.user.R;

public class PunchRecordAdapter extends BaseQuickAdapter<PunchRecordBean, BaseViewHolder> {

    public PunchRecordAdapter() {
        super(R.layout.item_punch_record_layout);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PunchRecordBean item) {
        helper.setText(R.id.tv_date, DateUtil.formatDate(item.getStartAt()));
        helper.setText(R.id.tv_worksite_name, "工地名称：" + item.getWorksiteName());
        helper.setText(R.id.tv_worksite_address, "工地地址：" + item.getWorksiteAddress());
        helper.setText(R.id.tv_start_adr, "上班打卡地址：" + item.getStartAdr());
        helper.setText(R.id.tv_end_adr, "下班打卡地址：" + item.getEndAdr());
        helper.setText(R.id.tv_punch_start_time, DateUtil.formatTime(item.getStartAt()));
        helper.setText(R.id.tv_punch_end_time, DateUtil.formatTime(item.getEndAt()));
        helper.setText(R.id.tv_punch_duration, DateUtil.timeDifference(item.getEndAt(), item.getStartAt()));
        // Relies on the position stored by getItem; the bottom spacer appears only when it equals
        // getItemCount() minus one.
        boolean lastItem = item.getPosition() == getItemCount() - 1;
        helper.getView(R.id.last_margin).setVisibility(lastItem ? View.VISIBLE : View.GONE);
        // Boolean.TRUE.equals treats a null flag as false, so either flag being true shows the
        // warning.
        boolean showWarn = Boolean.TRUE.equals(item.getWarn()) || Boolean.TRUE.equals(item.getWarnAll());
        helper.getView(R.id.warn).setVisibility(showWarn ? View.VISIBLE : View.GONE);
    }

    @Override
    public PunchRecordBean getItem(int position) {
        // Writes the index onto the bean itself, so the stored value is whatever position was last
        // requested for it.
        PunchRecordBean bean = super.getItem(position);
        bean.setPosition(position);
        return bean;
    }

}
