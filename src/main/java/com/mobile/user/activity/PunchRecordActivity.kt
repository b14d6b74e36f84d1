/*
 * Shows a paged list of punch records for one worker at one site, both passed in as intent extras,
 * and opens a track page when a record is tapped. Pull-to-refresh reloads from offset 0, while
 * load-more and the first load fetch from the current list size. Each response is stamped with the
 * site's name and address before reaching the adapter. An event bus message clears the warning
 * flag on a matching record. The bus is registered in processLogic and unregistered in onDestroy.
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
import com.alibaba.android.arouter.launcher.ARouter
import com.mobile.base.activity.BaseMvcActivity
import com.mobile.base.bean.NotifyBean
import com.mobile.common.api.ApiService
import com.mobile.common.bean.PageBean
import com.mobile.common.bean.PunchRecordBean
import com.mobile.common.bean.SiteBean
import com.mobile.common.bean.WorkerBean
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.ScaffoldSubscriber
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.user.R
import com.mobile.user.adapter.PunchRecordAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PunchRecordActivity : BaseMvcActivity() {
    private lateinit var mBackLayout: LinearLayout
    private lateinit var mTitleView: TextView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: PunchRecordAdapter

    private lateinit var mSiteBean: SiteBean
    private lateinit var mWorkerBean: WorkerBean

    /**
     * Page size sent with each request. It also decides whether load-more stays enabled.
     */
    private val SIZE = 5

    /**
     * A null offset means "append": it becomes the adapter's current size, so with 10 rows loaded
     * the next request asks for offset 10. Only an explicit 0 replaces the list.
     */
    private fun fetchPunchRecordList(offset: Int? = null) {
        val apiParams = ApiParams().with("worksiteId", mSiteBean.siteId)
            .with("userId", mWorkerBean.workerId)
            .with("size", SIZE)
            .with("offset", offset?: mAdapter.data.size)

        ApiEngine.getInstance().get(ApiService::class.java)
            .getPunchRecordList("https://punch.example/app/worksite/punch-record/list", ParamBodyUtil.convertObjectToBody(apiParams))
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<PageBean<PunchRecordBean>>(this) {
                override fun onNext(resultBean: PageBean<PunchRecordBean>) {
                    super.onNext(resultBean)

                    // Both spinners are stopped before the null-list check, so a page with no list
                    // still ends the refresh or load-more.
                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()

                    val list = resultBean.list ?: return

                    // A short page means the server has run out. For example, 3 records against a
                    // page size of 5 turns load-more off, while 5 records keeps it on.
                    refreshLayout.setEnableLoadMore(list.size >= SIZE)

                    // Records come back without site details, so they are copied from the site
                    // this screen was opened for.
                    list.forEach {
                        it.worksiteName = mSiteBean.name
                        it.worksiteAddress = mSiteBean.address
                    }

                    // The first load passes null rather than 0, so it appends to the still-empty
                    // adapter. The result is the same as replacing it.
                    if (offset == 0) {
                        mAdapter.setList(list)
                    } else {
                        mAdapter.addData(list)
                    }
                }
            })
    }

    private fun genAdapter() {
        mAdapter = PunchRecordAdapter().also {
            // The tapped record is passed on together with the same worker and site objects this
            // screen received.
            it.setOnItemClickListener { _, _, position ->
                val item = mAdapter.getItem(position)

                ARouter.getInstance()
                    .build("/worker/track/page")
                    .withSerializable("worker_data", mWorkerBean)
                    .withSerializable("site_data", mSiteBean)
                    .withSerializable("punch_record", item)
                    .navigation(this)
            }
        }
    }

    override fun getRootLayoutResID(): Int = R.layout.activity_refresh_more_layout

    override fun getScaffoldIntent(bundle: Bundle?) {
        super.getScaffoldIntent(bundle)
        // The keys must match those written in startMe. A missing extra makes the cast throw.
        // These fields must be set before initView, which reads mWorkerBean for the title.
        mSiteBean = intent.getSerializableExtra("site_data") as SiteBean
        mWorkerBean = intent.getSerializableExtra("worker_data") as WorkerBean
    }

    @SuppressLint("SetTextI18n")
    override fun initView(bundle: Bundle?) {
        super.initView(bundle)

        mTitleView = findViewById(R.id.title_view)
        mBackLayout = findViewById(R.id.back_layout)

        mTitleView.text = "【" + mWorkerBean.realName + "】" + getString(R.string.punch_record_list_str)

        refreshLayout = findViewById(R.id.refresh_layout)

        refreshLayout.setOnRefreshListener { fetchPunchRecordList(0) }
        refreshLayout.setOnLoadMoreListener { fetchPunchRecordList() }

        // mAdapter has to exist before it is attached to the RecyclerView below.
        genAdapter()

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@PunchRecordActivity)
            adapter = mAdapter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onMainThreadEvent(notifyBean: NotifyBean) {
        when (notifyBean.notifyType) {
            // 刷新打卡记录列表数据
            "punch_record_verified" -> (notifyBean.notifyData as PunchRecordBean).run {
                // Scans for the first row whose id matches the event's record, clears its warning,
                // redraws the whole list and stops. If no id matches, nothing changes.
                for (i in mAdapter.data.indices) {
                    val data = mAdapter.data[i]
                    if (data.id == this.id) {
                        data.warn = false
                        mAdapter.notifyDataSetChanged()
                        return
                    }
                }
            }
        }
    }

    override fun processLogic(bundle: Bundle?) {
        fetchPunchRecordList()

        // The check keeps a second call from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun setListener() {
        super.setListener()

        setOnClick(mBackLayout) { finish() }
    }

    override fun getStatusBarWhite(): Boolean = true

    companion object {
        /**
         * Writes the site and worker under the keys that getScaffoldIntent reads back.
         */
        fun startMe(context: Context, siteBean: SiteBean, workerBean: WorkerBean) {
            Intent(context, PunchRecordActivity::class.java).also {
                it.putExtra("site_data", siteBean)
                it.putExtra("worker_data", workerBean)
            }.also {
                context.startActivity(it)
            }
        }
    }
}
