/*
 * List adapter for work types, where each row's checkbox shows whether the item is in a selection
 * list owned by the caller. Membership is tested with the list's contains, so it relies on
 * WorkTypeBean equality.
 */
package com.mobile.user.adapter;

import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mobile.common.bean.WorkTypeBean;
import com.mobile.user.R;

import java.util.List;

public class WorkTypeAdapter extends BaseQuickAdapter<WorkTypeBean, BaseViewHolder> {
    private List<WorkTypeBean> chooseSource;

    public WorkTypeAdapter() {
        super(R.layout.item_work_type_layout);
    }

    /**
     * The list is shared with the caller, so its later changes show on the next bind.
     */
    public void setChooseSource(List<WorkTypeBean> chooseSource) {
        this.chooseSource = chooseSource;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, WorkTypeBean item) {
        helper.setText(R.id.tv_name, item.getName());
        // chooseSource has to be set before the first row binds; a checkbox reflects changes to
        // the list only when its row is bound again.
        helper.<CheckBox>getView(R.id.cb_check).setChecked(chooseSource.contains(item));
    }
}
