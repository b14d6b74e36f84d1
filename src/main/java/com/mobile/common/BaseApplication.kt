/*
 * Sets up the app in its main process only: it fills the static instance and context, starts
 * ARouter, Joda time zones and AppManager, then MMKV, the logger, the stored user and a server
 * request, and finally registers on EventBus. Networking scaffolding, the upload manager and crash
 * reporting wait for the "agree_use" preference, or run once an "agree_ok" NotifyBean arrives. The
 * companion's init block installs default SmartRefreshLayout headers and footers when the class
 * loads.
 */
package com.mobile.common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.mobile.base.bean.NotifyBean
import com.mobile.base.net.AppScaffold
import com.mobile.base.net.HeaderInterceptor
import com.mobile.common.bean.UserInfoBean
import com.mobile.common.request.RequestOperate
import com.mobile.common.util.AliyunLogger
import com.mobile.common.util.CommonUtil
import com.mobile.common.util.CrashInit
import com.mobile.scaffold.util.AppManager
import com.mobile.scaffold.util.SPUtil
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tencent.mmkv.MMKV
import net.danlew.android.joda.JodaTimeAndroid
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class BaseApplication : Application() {
    val defaultGson = Gson()
    /**
     * Null until onCreate restores it, and it stays null if nothing is parsed under
     * "mmkv_user_info".
     */
    var userInfoBean: UserInfoBean? = null


    /**
     * Each read calls MMKV.defaultMMKV(), which depends on MMKV.initialize having run in onCreate.
     */
    open val mmkvInstance: MMKV
        get() = MMKV.defaultMMKV()

    /**
     * Overwrites the copy under the same key that onCreate reads back into userInfoBean.
     */
    fun saveUserInfo() {
        mmkvInstance.encode("mmkv_user_info", JSON.toJSONString(userInfoBean))
    }

    fun initUploadManager() {
        // Uploads use HTTPS, at most 3 concurrent tasks, and connect and response timeouts of 90.
        val config = Configuration.Builder().connectTimeout(90)
                .useHttps(true).concurrentTaskCount(3)
                .responseTimeout(90).build()
        // uploadManager is lateinit, so reading it before this runs throws.
        uploadManager = UploadManager(config)
    }

    /**
     * A null bean gives false, as does any flag value other than true.
     */
    fun isSpecialPunch () = userInfoBean?.isSpecialPunch == true
    override fun onCreate() {
        super.onCreate()
        //避免多进程初始化
        if (AppManager.isInOtherProcess(this)) {
            Log.e("App", "enter the other process!")
            return
        }
        context = this
        instance = this
        ARouter.openLog()
        ARouter.openDebug()
        ARouter.init(this)

        //joda时区
        JodaTimeAndroid.init(this)
        AppManager.getInstance().init("release")
        // This is set even without agreement; setAppScaffoldApi sets it again later.
        AppManager.getInstance().setPlatformInterceptor(HeaderInterceptor())
        if (SPUtil.getBoolean("agree_use", false)) {
            AppScaffold.setAppScaffoldApi(this)
            initUploadManager()
        }
        //初始化mmvk
        MMKV.initialize(this)
        AliyunLogger.initFromCache()
        if (SPUtil.getBoolean("agree_use", false)) {
            CrashInit.initCrashReport(this)
        }
        userInfoBean = CommonUtil.parseMMKVObject("mmkv_user_info", UserInfoBean::class.java)
        RequestOperate.requestServer()
        // This registration lets onAgreeEvent receive NotifyBean events.
        EventBus.getDefault().register(this)
    }

    /**
     * After a first-run agreement, sets up what waits for it at once rather than on the next start.
     */
    @Subscribe
    fun onAgreeEvent(notifyBean: NotifyBean) {
        // Other notify types are ignored, and a repeated "agree_ok" builds a new uploadManager.
        if (notifyBean.notifyType == "agree_ok") {
            AppScaffold.setAppScaffoldApi(this)
            initUploadManager()
            CrashInit.initCrashReport(this)
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installs MultiDex before onCreate runs.
        MultiDex.install(this)
    }


    companion object {
        /**
         * This is assigned only in the main process's onCreate, so reads elsewhere throw.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: BaseApplication
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        lateinit var uploadManager: UploadManager

        /**
         * Runs when the class loads, so every SmartRefreshLayout created afterwards gets these
         * defaults.
         */
        init {
            //init default theme
            //使用内置的Header配置
            SmartRefreshLayout.setDefaultRefreshInitializer { context, layout ->
                initRefreshInitializer(context, layout)
            }
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                createDefaultHeader(context, layout)
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                createDefaultFooter(context, layout)
            }
        }

        /**
         * 初始化
         */
        private fun initRefreshInitializer(context: Context, layout: RefreshLayout) {
            layout.setEnableLoadMoreWhenContentNotFull(true)
        }

        private fun createDefaultHeader(context: Context, layout: RefreshLayout): RefreshHeader {
            // Uses a transparent background with basic_refresh_color as the accent color.
            layout.setPrimaryColorsId(android.R.color.transparent, R.color.basic_refresh_color)
            return ClassicsHeader(context).setProgressResource(R.mipmap.loading)
        }

        private fun createDefaultFooter(context: Context, layout: RefreshLayout): RefreshFooter {
            return ClassicsFooter(context).setProgressResource(R.mipmap.loading)
        }

    }


}
