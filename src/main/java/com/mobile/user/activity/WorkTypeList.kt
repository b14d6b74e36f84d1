/*
 * Shows a refreshable list of work types fetched from the jobs endpoint and lets the user toggle
 * any number of them, starting from a selection handed in by the caller. A caller opens it for a
 * result through startMe, and getScaffoldIntent loads the selection from the "data" extra. Item
 * clicks add or remove entries in that shared list and redraw the clicked row. Save returns the
 * list under "result_data" with RESULT_OK, while back only finishes.
 */
package com.mobile.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mobile.common.activity.MvpSampleListActivity
import com.mobile.common.bean.ListBean
import com.mobile.common.bean.WorkTypeBean
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.user.R
import com.mobile.user.adapter.WorkTypeAdapter
import com.mobile.user.api.JobService
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.io.Serializable

class WorkTypeList : MvpSampleListActivity<WorkTypeBean>() {

    companion object {
        /**
         * The list is cast to Serializable, so it must be a serializable implementation; an
         * ArrayList from mutableListOf qualifies.
         */
        fun startMe(activity: Activity, dataList: MutableList<WorkTypeBean>, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, WorkTypeList::class.java).putExtra("data", dataList as Serializable),
                requestCode
            )
        }
    }

    private lateinit var mAdapter: WorkTypeAdapter

    private lateinit var mTitleView: TextView

    private lateinit var mRightOperate: TextView

    private lateinit var mBackLayout: LinearLayout

    /**
     * The adapter reads this list to mark rows as chosen. Clicks and the save button use the same
     * list, so it is also what gets returned.
     */
    private var chooseTypeSource: MutableList<WorkTypeBean> = mutableListOf()

    override fun getStatusBarWhite(): Boolean {
        return true
    }

    override fun genAdapter(): BaseQuickAdapter<WorkTypeBean, BaseViewHolder> {
        mAdapter = WorkTypeAdapter()
        mAdapter.setChooseSource(chooseTypeSource)
        // Toggle the clicked work type in the selection
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val workType = mAdapter.getItem(position)
            // Whether a type is already chosen depends on WorkTypeBean's equals. A first click
            // adds the type and a second click removes it again.
            if (chooseTypeSource.contains(workType)) {
                chooseTypeSource.remove(workType)
            } else {
                chooseTypeSource.add(workType)
            }
            // Only the toggled row is rebound, so its chosen state updates without refreshing the
            // whole list.
            mAdapter.notifyItemChanged(position)
        }
        return mAdapter
    }

    override fun genRecyclerView(): RecyclerView {
        return findViewById(R.id.recycler_view)
    }

    override fun genSmartRefreshLayout(): SmartRefreshLayout {
        return findViewById(R.id.refresh_layout)
    }

    override fun getRequestObservable(): Observable<ListBean<WorkTypeBean>> {
        // The presenter's current query params are serialised into the request body for the paged
        // request.
        val params = mPresenter.params
        return ApiEngine.getInstance().get(JobService::class.java).requestWorkTypes(
            "https://api.example/app/user/jobs",
            ParamBodyUtil.convertObjectToBody(params)
        )
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_work_list_layout
    }

    override fun getScaffoldIntent(bundle: Bundle?) {
        super.getScaffoldIntent(bundle)
        // Launching without a "data" extra makes this cast fail, so callers should go through
        // startMe.
        chooseTypeSource = intent.getSerializableExtra("data") as MutableList<WorkTypeBean>
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        mTitleView = findViewById(R.id.title_view)
        mBackLayout = findViewById(R.id.back_layout)
        mRightOperate = findViewById(R.id.right_operate)

        mTitleView.text = getString(R.string.work_type_str)
        mRightOperate.visibility = View.VISIBLE
        mRightOperate.text = getString(R.string.save_str)
    }

    override fun setListener() {
        super.setListener()
        setOnClick(mBackLayout) {
            // No result is set here, so the caller receives RESULT_CANCELED and keeps its previous
            // selection.
            finish()
        }

        setOnClick(mRightOperate) {
            val intent = Intent()
            // The caller must read this same key in onActivityResult.
            intent.putExtra(
                "result_data",
                chooseTypeSource as Serializable
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
