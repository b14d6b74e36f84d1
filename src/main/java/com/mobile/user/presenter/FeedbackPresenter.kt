/*
 * Validates feedback text and posts it as a request body through the shared API proxy, telling the
 * view only when the server returns a successful result.
 */
package com.mobile.user.presenter

import io.reactivex.android.schedulers.AndroidSchedulers

import com.mobile.common.api.ApiService
import com.mobile.scaffold.bean.ResultVoidBean
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.ScaffoldSubscriber
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.scaffold.presenter.BasePresenterImpl
import com.mobile.user.R
import com.mobile.user.view.FeedbackView

class FeedbackPresenter(view: FeedbackView) : BasePresenterImpl<FeedbackView>(view) {
    fun commit(content: String?) {
        // Null, empty and whitespace-only input are all rejected before any request is built; for
        // example "   " trims to empty and only shows the empty-feedback message.
        if(content.isNullOrEmpty() || content.trim().isEmpty()) {
            mView.showMsg(R.string.feedback_is_empty)
            return
        }
        val params = ApiParams().with("content", content)
        val body = ParamBodyUtil.convertObjectToBody(params)
        val proxy = ApiEngine.getInstance().getProxy(ApiService::class.java)
        val observable = proxy.requestVoidByBody("https://server.example/app/user/feedback/commit", body)
        // Results are observed on the Android main thread, so the view callback in onNext runs on
        // the UI thread.
        bindObservableEvent(observable)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ScaffoldSubscriber<ResultVoidBean>(baseContext) {
                override fun onNext(voidBean: ResultVoidBean) {
                    // The superclass onNext runs first; onError is not overridden here, so
                    // failures are handled by ScaffoldSubscriber and commitOk is never called for
                    // them.
                    super.onNext(voidBean)
                    mView.commitOk()
                }
            })
    }
}
