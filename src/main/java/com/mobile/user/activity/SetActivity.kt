/*
 * Shows a screen that guides the user toward letting the app keep running in the background. On
 * setup it titles the page, marks the battery button as already granted when battery optimisations
 * are ignored, and picks a location-permission tip for the detected ROM. Button clicks hand off to
 * PermissionUtil and RomUtil to open system settings, or open a help web page built from the
 * lowercased brand and a major Android version looked up from SDK_INT. Callers use startMe or
 * startMeBackToHome, and the latter adds an extra that makes back navigation also open the home
 * route.
 */
package com.mobile.user.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.mobile.base.activity.BaseMvpActivity
import com.mobile.common.activity.WebActivity
import com.mobile.common.util.PermissionUtil
import com.mobile.common.util.RomUtil
import com.mobile.user.R
import com.mobile.user.presenter.SetPresenter
import com.mobile.user.view.SetView

/**
 * 后台运行设置界面
 */
class SetActivity : BaseMvpActivity<SetPresenter>(), SetView {

    /**
     * Assigned in initView, so setListener's click binding on mBackLayout depends on initView
     * having run first.
     */
    private lateinit var mTitleView: TextView
    private lateinit var mBackLayout: LinearLayout

    override fun getStatusBarWhite(): Boolean {
        return true
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_set_layout
    }

    override fun initPresenter() {
        mPresenter = SetPresenter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mTitleView = findViewById(R.id.title_view)
        mBackLayout = findViewById(R.id.back_layout)
        mTitleView.text = getString(R.string.permission_set_str)

        initPermissionView()
        setLocationText()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The literal must match BACK_TO_HOME's value for startMeBackToHome to take effect;
        // super's back handling runs before the home route is opened.
        if (intent.hasExtra("back_to_home")) {
            ARouter.getInstance().build("/punch/home/page").navigation()
        }
    }

    override fun setListener() {
        super.setListener()
        setOnClick(mBackLayout) {
            onBackPressed()
        }
        setOnClick(findViewById<TextView>(R.id.btn_permission_battery)) {
            PermissionUtil.openBatterySettings(this)
        }
        setOnClick(findViewById<TextView>(R.id.btn_permission_start)) {
            RomUtil.openAutoStartSettings(this)
        }
        setOnClick(findViewById<TextView>(R.id.go_to_help)) {
            // 将系统品牌转换为小写
            val brand = Build.BRAND.lowercase()
            // For example, a device with BRAND "Xiaomi" on SDK 30 yields os=xiaomi&osVersion=11.
            val url = "https://punch.example/app/common/help/permission?os=$brand&osVersion=${getOsVersion()}"
            WebActivity.start(this, url, "后台运行设置帮助")
        }
    }

    /**
     * Any SDK level missing from OS_VERSION_MAP, above 31 or below 21, falls back to 12, so SDK 33
     * gives 12 and so does SDK 19.
     */
    private fun getOsVersion(): Int {
        // 根据 SDK_INT 返回对应的 Android 版本号
        return OS_VERSION_MAP[Build.VERSION.SDK_INT] ?: 12
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    private fun initPermissionView() {
        // The text changes only when the exemption is already granted; otherwise the layout's
        // default button text stays.
        if (PermissionUtil.isIgnoringBatteryOptimizations(this)) {
            findViewById<TextView>(R.id.btn_permission_battery).text =
                    getString(R.string.opened_permission_battery_str)
        }
    }

    private fun setLocationText() {
        // The checks run in order and the first matching ROM wins; on any other ROM the layout's
        // default tip is left unchanged.
        if (RomUtil.isXiaomi()) {
            findViewById<TextView>(R.id.tv_location_permission_tip).text =
                    getString(R.string.location_permission_tip_xiaomi)
        } else if (RomUtil.isOppo()) {
            findViewById<TextView>(R.id.tv_location_permission_tip).text =
                    getString(R.string.location_permission_tip_oppo)
        } else if (RomUtil.isVivo()) {
            findViewById<TextView>(R.id.tv_location_permission_tip).text =
                    getString(R.string.location_permission_tip_vivo)
        } else if (RomUtil.isHuawei()) {
            findViewById<TextView>(R.id.tv_location_permission_tip).text =
                    getString(R.string.location_permission_tip_huawei)
        }
    }

    companion object {
        private const val BACK_TO_HOME = "back_to_home"
        /**
         * Sets no extra, so pressing back only leaves this screen.
         */
        fun startMe(context: Context) {
            context.startActivity(Intent(context, SetActivity::class.java))
        }

        fun startMeBackToHome(context: Context) {
            val intent = Intent(context, SetActivity::class.java)
            intent.putExtra(BACK_TO_HOME, true)
            context.startActivity(intent)
        }

        // SDK_INT 到 Android 大版本号的映射
        private val OS_VERSION_MAP = mapOf(
            31 to 12, // Android 12 (S)
            30 to 11, // Android 11 (R)
            29 to 10, // Android 10 (Q)
            28 to 9,  // Android 9 (Pie)
            27 to 8,  // Android 8.1 (Oreo)
            26 to 8,  // Android 8.0 (Oreo)
            25 to 7,  // Android 7.1 (Nougat)
            24 to 7,  // Android 7.0 (Nougat)
            23 to 6,  // Android 6.0 (Marshmallow)
            22 to 5,  // Android 5.1 (Lollipop)
            21 to 5   // Android 5.0 (Lollipop)
        )
    }
}
