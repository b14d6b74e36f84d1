/*
 * Backs the registration flow: uploading a photo through the application's upload manager, sending
 * an SMS code, registering to obtain a token, and saving extra register info. Registration stores
 * only the token. Saving the info updates the cached user's avatar and broadcasts a change event
 * when the server returns a non-empty head URL. The network calls are observed on the main thread,
 * while the upload reports back through its own completion callback.
 */
package com.mobile.user.presenter

import io.reactivex.android.schedulers.AndroidSchedulers

import com.mobile.base.bean.NotifyBean
import com.mobile.common.BaseApplication
import com.mobile.common.api.ApiService
import com.mobile.common.presenter.CompressPhotoPresenter
import com.mobile.scaffold.bean.ResultVoidBean
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.ScaffoldSubscriber
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.scaffold.util.SPUtil
import com.mobile.user.api.Api
import com.mobile.user.api.JobService
import com.mobile.user.bean.SaveRegisterInfoBean
import com.mobile.user.bean.UserTokenBean
import com.mobile.user.device.DeviceInfo
import com.mobile.user.view.RegisterView

import java.util.UUID

import org.greenrobot.eventbus.EventBus

class RegisterPresenter(view: RegisterView) : CompressPhotoPresenter<RegisterView>(view) {
    fun uploadPhoto(photoPath: String) {
        // Each upload gets a fresh random UUID name with a .png suffix, so uploading the same path
        // twice produces two different keys. The upload token is read from MMKV.
        val fileName = UUID.randomUUID().toString() + ".png"
        val token = BaseApplication.instance.mmkvInstance.decodeString("mmkv_upload_token")
        BaseApplication.uploadManager.put(photoPath, fileName, token, { key, info, response ->
            if (info.isOK()) {
                // On success the key handed back by the callback is passed to the view; any info
                // that is not OK goes to uploadFail instead.
                mView.uploadPhotoOk(key)
            } else {
                mView.uploadFail()
            }
        }, null)
    }

    fun sendCodeServer(phoneStr: String) {
        val params = ApiParams()
        // This is the same SMS-code request as on the login screen, sent as a "tel" parameter
        // rather than a body.
        params.with("tel", phoneStr)
        val proxy = ApiEngine.getInstance().getProxy(ApiService::class.java)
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

    fun registerServer(apiParams: ApiParams) {
        // Device info is added to the caller's params before body conversion, as in login. Unlike
        // login, only the token is saved on success, with no punch or user-info caching.
        apiParams.with("android", DeviceInfo.collectInfo())
        val proxy = ApiEngine.getInstance().getProxy(JobService::class.java)
        val body = ParamBodyUtil.convertObjectToBody(apiParams)
        val observable = proxy.requestUserToken(Api.API_REGISTER, body)
        bindObservableEvent(observable)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<UserTokenBean>(baseContext) {
                override fun onNext(tokenBean: UserTokenBean) {
                    super.onNext(tokenBean)
                    SPUtil.putString("user_token", tokenBean.token)
                    mView.registerOk()
                }
            })
    }

    fun saveRegisterInfo(apiParams: ApiParams) {
        val proxy = ApiEngine.getInstance().getProxy(JobService::class.java)
        val body = ParamBodyUtil.convertObjectToBody(apiParams)
        val observable = proxy.requestSaveRegisterInfo(Api.API_SAVE_REGISTER_INFO, body)
        bindObservableEvent(observable)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<SaveRegisterInfoBean>(baseContext) {
                override fun onNext(bean: SaveRegisterInfoBean) {
                    super.onNext(bean)
                    // An empty headUrl skips both the avatar update and the change event, but
                    // registerOk still fires.
                    if (bean.headUrl.isNotEmpty()) {
                        // The avatar is changed only if a user is already cached in memory; the
                        // event is posted even when no user is cached.
                        BaseApplication.instance.userInfoBean?.let {
                            it.avatar = bean.headUrl
                        }
                        EventBus.getDefault().post(NotifyBean("register_info_changed"))
                    }
                    // Both registerServer and saveRegisterInfo report through registerOk, so the
                    // callback alone does not tell the view which step finished.
                    mView.registerOk()
                }
            })
    }
}
