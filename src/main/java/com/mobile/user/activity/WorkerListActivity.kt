/*
 * Shows a paged list of workers for one worksite and reloads it when a punch record is verified.
 * The SiteBean arrives through the intent from startWorkerList, is read in getScaffoldIntent, and
 * then supplies the title and the worksiteId for every request. The first load, pull-to-refresh,
 * load-more and EventBus notifications all go through fetchUsers, whose one response handler
 * either appends a page or replaces the list. Tapping a row's info area opens that worker's punch
 * records.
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
import com.mobile.common.bean.WorkerBean
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.ScaffoldSubscriber
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.user.R
import com.mobile.user.adapter.WorkerListAdapter
import com.mobile.user.api.JobService
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkerListActivity : BaseMvcActivity() {


    /**
     * Page size sent with each request; a reply shorter than this turns load-more off.
     */
    private val SIZE = 15

    private lateinit var mBackLayout: LinearLayout
    private lateinit var mTitleView: TextView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: WorkerListAdapter
    private lateinit var mSiteBean: SiteBean

    companion object {
        fun startWorkerList(context: Context, siteBean: SiteBean) {
            val intent = Intent(context, WorkerListActivity::class.java)
            // The "data" key must match the one getScaffoldIntent reads back.
            intent.putExtra("data", siteBean)
            context.startActivity(intent)
        }
    }

    // A null offset continues after the items already loaded; 0 reloads the list.
    private fun fetchUsers(offset: Int? = null) {

        // With 30 workers already shown, a null offset sends offset 30 and asks for the next 15.
        val params =
            ApiParams().with("worksiteId", mSiteBean.siteId)
                .with("size", SIZE)
                .with("offset", offset ?: mAdapter.data.size)

        ApiEngine.getInstance().get(JobService::class.java)
            .workerList("https://api.example/app/worksite/worker/list", ParamBodyUtil.convertObjectToBody(params))
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<PageBean<WorkerBean>>(this) {
                override fun onNext(resultBean: PageBean<WorkerBean>) {
                    super.onNext(resultBean)
                    // One handler serves both refresh and load-more, so both spinners are stopped
                    // whichever started it.
                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()

                    // A null list stops here, after the spinners, and leaves the shown rows
                    // unchanged.
                    val data = resultBean.list ?: return

                    // A reply of 15 keeps load-more on; a reply of 9 means the last page was
                    // reached.
                    refreshLayout.setEnableLoadMore(data.size >= SIZE)

                    // The list is cleared only once the new page arrives, so old rows stay visible
                    // until then.
                    if (offset == 0)
                        mAdapter.data.clear()

                    mAdapter.addData(data)
                }
            })
    }

    private fun genAdapter() {
        mAdapter = WorkerListAdapter()
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val workerBean = mAdapter.getItem(position)
            when (view.id) {
                R.id.ll_info -> {
                    PunchRecordActivity.startMe(this, mSiteBean, workerBean)
                }
            }
        }
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_refresh_more_layout
    }

    override fun getScaffoldIntent(bundle: Bundle?) {
        super.getScaffoldIntent(bundle)
        // mSiteBean is lateinit, so it has to be set here before initView builds the title and
        // fetchUsers reads siteId.
        mSiteBean = intent.getSerializableExtra("data") as SiteBean
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        mTitleView = findViewById(R.id.title_view)
        mBackLayout = findViewById(R.id.back_layout)

        mTitleView.text = "【" + mSiteBean.name + "】" + getString(R.string.worker_list_title_str)

        refreshLayout = findViewById(R.id.refresh_layout)

        refreshLayout.setOnRefreshListener {
            fetchUsers(0)
        }
        refreshLayout.setOnLoadMoreListener {
            fetchUsers()
        }

        // The adapter must exist before the RecyclerView gets it and before fetchUsers reads its
        // data size.
        genAdapter()

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@WorkerListActivity)
            adapter = mAdapter
        }
    }

    override fun setListener() {
        super.setListener()
        setOnClick(mBackLayout) {
            finish()
        }
    }

    override fun processLogic(bundle: Bundle?) {
        // The adapter is still empty here, so the null offset resolves to 0 without a clear.
        fetchUsers()
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainThreadEvent(notifyBean: NotifyBean) {
        when (notifyBean.notifyType) {
            "punch_record_verified" -> {
                // A verified punch record reloads the list from the start.
                fetchUsers(0)
            }
        }
    }

    override fun getStatusBarWhite(): Boolean {
        return true
    }

}
