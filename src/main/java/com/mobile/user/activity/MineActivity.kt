/*
 * Profile screen showing the stored user's avatar and name, a two-page pager, and an exit button
 * that is visible only while the app-wide special punch flag is set. It subscribes to EventBus in
 * processLogic and unsubscribes in onDestroy, and redraws the user on register_info_changed.
 * Exiting calls the server. On success it clears the flag on the stored user, saves the user,
 * posts exit_special_punch and hides the button.
 */
package com.mobile.user.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.mobile.base.activity.BaseMvpActivity
import com.mobile.base.bean.NotifyBean
import com.mobile.common.BaseApplication
import com.mobile.common.api.ApiService
import com.mobile.common.api.CommonApi
import com.mobile.common.presenter.NoOpPresenter
import com.mobile.common.util.ImageLoader
import com.mobile.common.view.NoOpView
import com.mobile.scaffold.bean.ResultVoidBean
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.ScaffoldSubscriber
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.user.R
import com.mobile.user.adapter.MinePagerAdapter
import com.mobile.user.fragment.MinePunchRecordFragment
import com.mobile.user.fragment.MineSettingsFragment
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的：用户信息、打卡记录和设置。The fragments read the launch extra "punching".
 */
@Route(path = "/mine/home/page")
class MineActivity : BaseMvpActivity<NoOpPresenter>(), NoOpView {

    /**
     * lateinit is set in initView, which has to run before setListener or exitSpecialPunch reads
     * it.
     */
    private lateinit var tvExitSpecialPunch: View

    override fun getRootLayoutResID(): Int = R.layout.activity_mine_layout

    override fun getStatusBarWhite(): Boolean = true

    override fun initPresenter() {
        mPresenter = NoOpPresenter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(R.id.title_view).text = "我的"
        tvExitSpecialPunch = findViewById(R.id.tv_exit_special_punch)
        // The flag is read once at creation; after that, only a successful exit changes this
        // view's visibility.
        tvExitSpecialPunch.visibility = if (BaseApplication.instance.isSpecialPunch()) View.VISIBLE else View.GONE
        // Fragments and titles pair up by index: 0 is the punch record list and 1 is settings, so
        // both lists must keep the same order and length.
        findViewById<ViewPager>(R.id.view_pager).adapter = MinePagerAdapter(
            supportFragmentManager,
            listOf(MinePunchRecordFragment(), MineSettingsFragment()),
            listOf(getString(R.string.punch_record_list_str), getString(R.string.settings))
        )
        showUser()
    }

    private fun showUser() {
        // With no stored user the header keeps whatever the layout shows.
        val user = BaseApplication.instance.userInfoBean ?: return
        ImageLoader.load(this, findViewById(R.id.iv_head), user.avatar)
        findViewById<TextView>(R.id.tv_name).text = user.realName
    }

    override fun setListener() {
        super.setListener()
        setOnClick(R.id.back_layout) { finish() }
        setOnClick(R.id.tv_edit_info) {
            EditRegisterInfoActivity.startMe(this, BaseApplication.instance.userInfoBean)
        }
        setOnClick(R.id.tv_settings) { SettingsActivity.startMe(this) }
        setOnClick(tvExitSpecialPunch) { exitSpecialPunch() }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        // The guard stops a repeated processLogic call from registering twice, which EventBus
        // refuses with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 退出特殊打卡：the home screen goes back to the scan state on the event.
     */
    private fun exitSpecialPunch() {
        // Sends an empty ApiParams as the JSON body to the exit endpoint through the shared
        // ApiService.
        ApiEngine.getInstance().get(ApiService::class.java)
            .requestVoidResult(CommonApi.API_EXIT_SPECIAL_PUNCH, ParamBodyUtil.convertObjectToBody(ApiParams()))
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<ResultVoidBean>(this) {
                override fun onNext(bean: ResultVoidBean) {
                    super.onNext(bean)
                    // A null stored user skips only the flag change; saving, the broadcast and
                    // hiding the button still run.
                    BaseApplication.instance.userInfoBean?.isSpecialPunch = false
                    BaseApplication.instance.saveUserInfo()
                    EventBus.getDefault().post(NotifyBean("exit_special_punch"))
                    tvExitSpecialPunch.visibility = View.GONE
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainThreadEvent(notifyBean: NotifyBean) {
        // Other notify types are ignored; showUser reads the app-wide user again, so the header
        // follows whatever was saved before the event.
        if (notifyBean.notifyType == "register_info_changed") {
            showUser()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the guard in processLogic, so teardown also works when registration never
        // happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
