/*
 * Drives the login screen's two network calls: requesting an SMS code for a phone number and
 * logging in with caller-built parameters plus collected device info. A successful login saves the
 * token in shared preferences and decides which worksite punch state to store in MMKV. It then
 * caches the user info both on the application object and in MMKV, and only after that tells the
 * view that login succeeded. Both requests are observed on the main thread, so view callbacks run
 * on the UI thread.
 */
package com.mobile.user.presenter

import io.reactivex.android.schedulers.AndroidSchedulers

import com.alibaba.fastjson.JSON
import com.mobile.common.BaseApplication
import com.mobile.common.api.ApiService
import com.mobile.scaffold.bean.ResultVoidBean
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.ScaffoldSubscriber
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.scaffold.presenter.BasePresenterImpl
import com.mobile.scaffold.util.SPUtil
import com.mobile.user.api.Api
import com.mobile.user.api.JobService
import com.mobile.user.bean.UserTokenBean
import com.mobile.user.device.DeviceInfo
import com.mobile.user.view.LoginView

class LoginPresenter(view: LoginView) : BasePresenterImpl<LoginView>(view) {
    fun sendCodeServer(phoneStr: String) {
        val params = ApiParams().with("tel", phoneStr)
        val proxy = ApiEngine.getInstance().getProxy(ApiService::class.java)
        // The phone number goes out as a "tel" parameter rather than a converted body; the view
        // hears sendCodeOk only on a successful response.
        val observable = proxy.requestVoidByParams("https://server.example/app/user/smsCode/send", params)
        bindObservableEvent(observable)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<ResultVoidBean>(baseContext) {
                override fun onNext(voidBean: ResultVoidBean) {
                    super.onNext(voidBean)
                    mView.sendCodeOk()
                }
            })
    }

    fun loginServer(apiParams: ApiParams) {
        // Device info is added to the caller's own ApiParams object under "android" before that
        // object is converted into the request body below.
        apiParams.with("android", DeviceInfo.collectInfo())
        val proxy = ApiEngine.getInstance().getProxy(JobService::class.java)
        val body = ParamBodyUtil.convertObjectToBody(apiParams)
        val observable = proxy.requestUserToken(Api.API_LOGIN, body)
        bindObservableEvent(observable)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<UserTokenBean>(baseContext) {
                override fun onNext(tokenBean: UserTokenBean) {
                    super.onNext(tokenBean)
                    SPUtil.putString("user_token", tokenBean.token)
                    //save punch info
                    if (tokenBean.specialPunchWorksite != null) {
                        if (tokenBean.punchRecord != null) {
                            tokenBean.specialPunchWorksite!!.punchAddress = tokenBean.punchRecord!!.startAdr
                            tokenBean.specialPunchWorksite!!.punchRecordId = tokenBean.punchRecord!!.id
                            tokenBean.specialPunchWorksite!!.warn = tokenBean.punchRecord!!.warn
                            tokenBean.specialPunchWorksite!!.startPunch = true
                        }
                        BaseApplication.instance.mmkvInstance.encode("mmkv_punch_site", JSON.toJSONString(tokenBean.specialPunchWorksite))
                    } else if (tokenBean.punchingWorksite != null) {
                        // In this branch punchRecord must be non-null, because every read of it
                        // uses !!. The record's start address, id and warn flag are copied before
                        // the site is serialized under the same key as the special site.
                        tokenBean.punchingWorksite!!.punchAddress = tokenBean.punchRecord!!.startAdr
                        tokenBean.punchingWorksite!!.punchRecordId = tokenBean.punchRecord!!.id
                        tokenBean.punchingWorksite!!.warn = tokenBean.punchRecord!!.warn
                        tokenBean.punchingWorksite!!.startPunch = true
                        BaseApplication.instance.mmkvInstance.encode("mmkv_punch_site", JSON.toJSONString(tokenBean.punchingWorksite))
                    } else {
                        // With neither worksite present, the stored punch site is removed, so no
                        // earlier punch state remains under that key.
                        BaseApplication.instance.mmkvInstance.remove("mmkv_punch_site")
                    }
                    //save user info
                    val userInfoBean = tokenBean.userInfo
                    BaseApplication.instance.apply {
                        // The user info is kept in memory on the application object and is also
                        // serialized to MMKV on the next line.
                        this.userInfoBean = userInfoBean
                    }
                    BaseApplication.instance.mmkvInstance.encode("mmkv_user_info", JSON.toJSONString(userInfoBean))
                    // The view is notified only after the token, the punch state and the user info
                    // have all been stored.
                    mView.loginOk()
                }
            })
    }
}
