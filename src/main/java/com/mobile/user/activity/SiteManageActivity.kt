/*
 * Shows a paged list of work sites fetched from a remote list endpoint, with pull-to-refresh and
 * load-more. initView builds the adapter and list, processLogic loads the first page and registers
 * with EventBus, and setListener wires the back button, refresh and load-more. Every load goes
 * through fetchSites, which replaces the list when the offset is 0 and appends otherwise. A
 * "punch_record_verified" event reloads from the start, and onDestroy unregisters from the bus.
 */
package com.mobile.user.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.base.activity.BaseMvcActivity
import com.mobile.base.bean.NotifyBean
import com.mobile.common.bean.PageBean
import com.mobile.common.bean.SiteBean
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.ScaffoldSubscriber
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.user.R
import com.mobile.user.adapter.WorkSiteAdapter
import com.mobile.user.api.JobService
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SiteManageActivity : BaseMvcActivity() {


  private lateinit var mTitleView: TextView
  private lateinit var mBackLayout: LinearLayout

  private lateinit var mAdapter: WorkSiteAdapter

  /**
   * Page size sent as "size". A page shorter than this is treated as the last one: 15 returned
   * items keep load-more on, 9 turn it off.
   */
  private val SIZE = 15

  private lateinit var refreshLayout: SmartRefreshLayout

  companion object {

    fun startMe(context: Context) {
      context.startActivity(Intent(context, SiteManageActivity::class.java))
    }

  }

  /**
   * Without an offset, the current item count is sent, so 30 shown items request offset 30.
   * Passing 0 means a full refresh.
   */
  @SuppressLint("CheckResult")
  private fun fetchSites(offset: Int? = null) {
    val params = ApiParams()
      .with("size", SIZE)
      .with("offset", offset ?: mAdapter.data.size)
    ApiEngine.getInstance()
      .get(JobService::class.java)
      .queryPage("https://api.example/app/worksite/list", ParamBodyUtil.convertObjectToBody(params))
      .compose(bindUntilEvent(ActivityEvent.DESTROY))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : ScaffoldSubscriber<PageBean<SiteBean>>(this) {
        override fun onNext(t: PageBean<SiteBean>) {
          super.onNext(t)
          // Both indicators stop before the null-list check, so an empty response still ends the
          // spinner.
          refreshLayout.finishLoadMore()
          refreshLayout.finishRefresh()
          if (null == t.list) {
            return
          }
          refreshLayout.setEnableLoadMore(t.list.size >= SIZE)
          // Only an explicit 0 clears the old items. A default call on an empty adapter also sends
          // 0, but there is nothing to clear.
          if (offset != null && offset == 0)//下拉刷新，需要清空数据
          {
            mAdapter.data.clear()
          }
          mAdapter.addData(t.list)
        }
      })
  }

  private fun genAdapter() {
    mAdapter = WorkSiteAdapter()
    // Only taps on the ll_info child react, opening that site's worker list.
    mAdapter.setOnItemChildClickListener { adapter, view, position ->
      val bean = adapter.getItem(position) as SiteBean
      when (view.id) {
        R.id.ll_info ->
          WorkerListActivity.startWorkerList(this, bean)
      }
    }
  }

  override fun getRootLayoutResID(): Int {
    return R.layout.activity_refresh_more_layout
  }

  override fun initView(savedInstanceState: Bundle?) {
    super.initView(savedInstanceState)
    mTitleView = findViewById(R.id.title_view)
    mBackLayout = findViewById(R.id.back_layout)
    mTitleView.text = getString(R.string.site_manage_str)
    refreshLayout = findViewById(R.id.refresh_layout)
    // Must run before the adapter is attached and before any fetch reads mAdapter, which is
    // lateinit.
    genAdapter()
    val mRecyclerView: RecyclerView = findViewById(R.id.recycler_view)
    mRecyclerView.layoutManager = LinearLayoutManager(this)
    mRecyclerView.adapter = mAdapter
  }

  override fun onDestroy() {
    super.onDestroy()
    // Registration happens in processLogic, so it is checked before unregistering.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }

  }

  @SuppressLint("NotifyDataSetChanged")
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMainThreadEvent(notifyBean: NotifyBean) {
    // Any other notification type is ignored.
    when (notifyBean.notifyType) {
      "punch_record_verified" -> {
        fetchSites(0)
      }
      else -> {

      }
    }
  }

  override fun processLogic(savedInstanceState: Bundle?) {
    fetchSites()
    // EventBus throws if the same subscriber registers twice, hence the check.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
  }

  override fun setListener() {
    super.setListener()
    setOnClick(mBackLayout) {
      finish()
    }
    refreshLayout.setOnRefreshListener {
      fetchSites(0)
    }
    refreshLayout.setOnLoadMoreListener {
      fetchSites()
    }
  }

  override fun getStatusBarWhite(): Boolean {
    return true
  }


}
