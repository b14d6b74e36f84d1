package com.mobile.common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import b.c.a.e.c_2
import b.c.a.e.y
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.mobile.base.net.AppScaffold
import com.mobile.base.net.HeaderInterceptor
import com.mobile.common.bean.UserInfoBean
import com.mobile.common.request.RequestOperate
import com.mobile.common.util.AliyunLogger
import com.mobile.common.util.CommonUtil
import com.mobile.common.util.CrashInit
import com.mobile.scaffold.util.AppManager
import com.mobile.scaffold.util.SPUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.b.f_2
import com.scwang.smartrefresh.layout.b.g_2
import com.scwang.smartrefresh.layout.b.j
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.mmkv.MMKV
import net.danlew.android.joda.JodaTimeAndroid

open class BaseApplication : Application() {
    val defaultGson = Gson()
    var userInfoBean: UserInfoBean? = null


    /**
     * Open so a subclass can supply another instance; MMKV.initialize must run first.
     */
    open fun getMmkvInstance(): MMKV {
        return MMKV.defaultMMKV()
    }

    fun saveUserInfo() {
        // The key must match the one read back in onCreate.
        getMmkvInstance().D("mmkv_user_info", JSON.toJSONString(userInfoBean))
    }

    fun initUploadManager() {
        val config = c_2.b_2().v(90)
                .G(true).u(3)
                .A(90).s()
        // Runs only with agreement, so otherwise uploadManager stays unset and reading it throws.
        uploadManager = y(config)
    }

    /**
     * A missing user counts as not special.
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
        com.alibaba.android.arouter.d.a.q()
        com.alibaba.android.arouter.d.a.r()
        com.alibaba.android.arouter.d.a.k(this)

        //joda时区
        JodaTimeAndroid.init(this)
        AppManager.getInstance().init("release")
        AppManager.getInstance().setPlatformInterceptor(HeaderInterceptor())
        // Defaults to false, so a first launch skips network setup until agreement.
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
        // Stays null when nothing is cached.
        userInfoBean = CommonUtil.parseMMKVObject("mmkv_user_info", UserInfoBean::class.java)
        RequestOperate.requestServer()

    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed right after super so secondary dex classes load before onCreate.
        MultiDex.install(this)
    }


    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: BaseApplication
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        lateinit var uploadManager: y

        /**
         * Runs once when the class loads, before any refresh layout is built.
         */
        init {
            //init default theme
            //使用内置的Header配置
            SmartRefreshLayout.setDefaultRefreshInitializer { context, layout ->
                initRefreshInitializer(context!!, layout!!)
            }
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                createDefaultHeader(context!!, layout!!)
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                createDefaultFooter(context!!, layout!!)
            }
        }

        /**
         * 初始化
         */
        private fun initRefreshInitializer(context: Context, layout: j) {
            layout.setEnableLoadMoreWhenContentNotFull(true)
        }

        private fun createDefaultHeader(context: Context, layout: j): g_2 {
            layout.setPrimaryColorsId(android.R.color.transparent, R.color.basic_refresh_color)
            return ClassicsHeader(context).D(R.mipmap.loading)
        }

        private fun createDefaultFooter(context: Context, layout: j): f_2 {
            return ClassicsFooter(context).D(R.mipmap.loading)
        }

    }


}
