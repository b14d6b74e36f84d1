/*
 * Fetches the photo upload token, the user info and the log token from the server through the
 * ApiEngine proxy, with each result observed on the main thread and handled by its own private
 * subscriber that saves it to MMKV. requestServer is the only public entry point; it starts all
 * three requests one after another without waiting, so their responses can arrive in any order.
 * The log token subscriber also starts the Aliyun logger and uses the shared timer to fetch the
 * token again before it expires, so log token requests keep repeating on their own.
 */
package com.mobile.common.request

import android.content.Context
import com.alibaba.fastjson.JSON
import com.mobile.common.BaseApplication
import com.mobile.common.api.ApiService
import com.mobile.common.api.CommonApi
import com.mobile.common.bean.LogConfigBean
import com.mobile.common.bean.PhotoTokenBean
import com.mobile.common.bean.UserInfoBean
import com.mobile.common.constant.CommonConstant
import com.mobile.common.util.AliyunLogger
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.ScaffoldSubscriber
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.scaffold.util.SPUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Timer
import java.util.TimerTask

object RequestOperate {

    /**
     * One Timer is shared by every scheduled log token refresh; its tasks run one at a time on the
     * timer's single background thread, not on the main thread.
     */
    private val logTimer: Timer = Timer() // log timer

    /**
     * Called by requestServer and again from the timer task, which restarts the refresh cycle each
     * time it runs.
     */
    private fun requestLogServer() {
        val service = ApiEngine.getInstance().getProxy(ApiService::class.java)

        val requestBody = ParamBodyUtil.convertObjectToBody(ApiParams())

        val subscriber: LogTokenSubscriber = LogTokenSubscriber(BaseApplication.context)

        // execute
        service
            .fetchLogToken(CommonApi.API_GET_LOG_TOKEN, requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }


    private fun requestPhotoTokenServer() {
        val service = ApiEngine.getInstance().getProxy(ApiService::class.java)

        val requestBody = ParamBodyUtil.convertObjectToBody(ApiParams())

        val subscriber: PhotoTokenSubscriber = PhotoTokenSubscriber(BaseApplication.context)

        // execute
        service
            .fetchPhotoToken(CommonApi.API_GET_PHOTO_TOKEN, requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * The user info call passes the ApiParams object directly, while the two token calls first
     * convert it to a body.
     */
    private fun requestUserInfoServer() {
        // user has logout
        val token = SPUtil.getString(CommonConstant.USER_TOKEN)

        // An empty stored user token means nobody is logged in, so the cached user info is left
        // unchanged.
        if(token.isEmpty()) {
            return
        }

        val service = ApiEngine.getInstance().getProxy(ApiService::class.java)

        val subscriber: UserInfoSubscriber = UserInfoSubscriber(BaseApplication.context)

        // execute
        service
            .fetchUserInfo(CommonApi.API_USER_INFO, ApiParams())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * request the photo token, the user info and the log token
     */
    fun requestServer() {
        // 请求photo token
        requestPhotoTokenServer()
        // 请求user info
        requestUserInfoServer()
        // request log token
        requestLogServer()
    }

    /**
     * store the photo upload corresponding token to mmkv
     **/
    private class PhotoTokenSubscriber(context: Context) :
        ScaffoldSubscriber<PhotoTokenBean>(context, false, false) {
        /**
         * Each successful response overwrites the previously stored upload token.
         */
        override fun onNext(tokenBean: PhotoTokenBean) {
            BaseApplication.instance.mmkvInstance.encode(CommonConstant.MMKV_UPLOAD_TOKEN, tokenBean.uploadToken)
        }
    }

    /**
     * set user info to application & store to mmkv
     **/
    private class UserInfoSubscriber(context: Context) :
        ScaffoldSubscriber<UserInfoBean>(context, false, false) {
        /**
         * Updates the in-memory copy on the application and saves a fastjson string of it to MMKV.
         */
        override fun onNext(userInfoBean: UserInfoBean) {
            super.onNext(userInfoBean)
            // set userInfoBean to application
            BaseApplication.instance.userInfoBean = userInfoBean
            // store to mmkv
            BaseApplication.instance.mmkvInstance.encode(CommonConstant.MMKV_USER_INFO, JSON.toJSONString(userInfoBean))
        }
    }

    /**
     * store the log token to mmkv, init the logger and schedule the next request
     **/
    private class LogTokenSubscriber(context: Context) :
        ScaffoldSubscriber<LogConfigBean>(context, false, false) {
        override fun onNext(tokenBean: LogConfigBean) {
            super.onNext(tokenBean)
            // With no expiration, nothing is stored, the logger is not started and no refresh is
            // scheduled, so the cycle stops until requestServer runs again.
            val expiration = tokenBean.expiration ?: return

            // store log config in mmkv
            BaseApplication.instance.mmkvInstance.encode(CommonConstant.MMKV_LOG_TOKEN, BaseApplication.instance.defaultGson.toJson(tokenBean))

            // aliyun sdk init
            AliyunLogger.initProducer(BaseApplication.context, tokenBean)

            // set timer, 5 minutes before the token expires
            val interval = (expiration.millis - 5 * 60 * 1000 - System.currentTimeMillis()).coerceAtLeast(0L)
            // The delay is the expiration time minus five minutes minus now: a token expiring 10
            // minutes from now gives 300000 ms. One expiring in 3 minutes gives a negative value,
            // which is clamped to 0, so the fetch runs at once.
            logTimer.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the timer thread; the response is still handled on the main thread.
                    requestLogServer()
                }
            }, interval)
        }
    }
}
