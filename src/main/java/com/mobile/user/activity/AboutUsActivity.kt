/*
 * Shows a static About screen with the title, the app version from AppManager and links to the
 * service, registration and privacy agreements. Its presenter is a NoOpPresenter and processLogic
 * is empty, so the screen loads no data.
 */
package com.mobile.user.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.mobile.base.activity.BaseMvpActivity
import com.mobile.common.presenter.NoOpPresenter
import com.mobile.common.view.NoOpView
import com.mobile.scaffold.util.AppManager
import com.mobile.user.R

class AboutUsActivity : BaseMvpActivity<NoOpPresenter>(), NoOpView {

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_about_us_layout
    }

    override fun initPresenter() {
        mPresenter = NoOpPresenter(this)
    }

    override fun getStatusBarWhite(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(R.id.title_view).text = getString(R.string.about_us)
        setVersion()
        setProtocols()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    private fun setProtocols() {

        val protocols: TextView = findViewById(R.id.protocols)
        // LinkMovementMethod makes the anchor tags from Html.fromHtml respond to taps. Without it
        // the links are shown but do not open.
        protocols.movementMethod = LinkMovementMethod.getInstance()
        // The three agreement links are joined by a Chinese enumeration comma into one line.
        protocols.text = Html.fromHtml(
            "<a href=\"https://app.example/agreement/service.html\">《服务协议》</a>" +
                    "、" + "<a href=\"https://app.example/agreement/register.html\">《注册协议》</a>" +
                    "、" + "<a href=\"https://app.example/agreement/privacy.html\">《隐私协议》</a>"
        )

    }

    @SuppressLint("SetTextI18n")
    private fun setVersion() {
        // A version name of 1.2.0 shows as "Version 1.2.0". The fixed English prefix is why the
        // SetTextI18n lint check is suppressed.
        findViewById<TextView>(R.id.version).text = "Version " + AppManager.getCurrentVersionName()
    }

    companion object {

        /**
         * Opens the screen with an explicit intent that carries no extras, since the screen reads
         * none.
         */
        fun startMe(context: Context) {

            context.startActivity(
                Intent(
                    context, AboutUsActivity::class.java
                )
            )
        }
    }
}
