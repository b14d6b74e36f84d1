/*
 * Shows a settings screen with a title and three click targets: back, feedback and about-us, where
 * the last two open their activities through each activity's startMe. It holds no logic of its
 * own, so it uses NoOpPresenter and leaves processLogic empty. Unlike SetActivity, clicks are
 * bound by view id, not by a looked-up view.
 */
package com.mobile.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.mobile.base.activity.BaseMvpActivity
import com.mobile.common.presenter.NoOpPresenter
import com.mobile.common.view.NoOpView
import com.mobile.user.R

class SettingsActivity : BaseMvpActivity<NoOpPresenter>(), NoOpView {

    override fun getStatusBarWhite(): Boolean {
        return true
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_settings_layout
    }

    override fun initPresenter() {
        // The explicit activity receiver is needed because this refers to the activity here,
        // matching NoOpPresenter's argument.
        mPresenter = NoOpPresenter(this@SettingsActivity)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(R.id.title_view).text = getString(R.string.settings)
    }

    override fun setListener() {
        super.setListener()
        setOnClick(R.id.back_layout) {
            onBackPressed()
        }
        setOnClick(R.id.feedback) {
            FeedbackActivity.startMe(this@SettingsActivity)
        }
        setOnClick(R.id.about_us) {
            AboutUsActivity.startMe(this@SettingsActivity)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    companion object {
        fun startMe(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
