/*
 * Loads a worker's location trace for a site and date, and submits a verdict on a punch record.
 * Both calls follow one Rx pattern: build ApiParams, call an ApiEngine proxy, bind the observable
 * to the presenter, observe on the main thread and notify WorkerTrackView. Only successful
 * responses reach the view; failures are left to ScaffoldSubscriber's own handling.
 */
package com.mobile.punch.presenter

import com.mobile.common.api.ApiService
import com.mobile.common.bean.ListBean
import com.mobile.punch.api.Api
import com.mobile.punch.api.PunchApi
import com.mobile.punch.bean.BaseLatLng
import com.mobile.punch.view.WorkerTrackView
import com.mobile.scaffold.bean.ResultVoidBean
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.ScaffoldSubscriber
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import com.mobile.scaffold.presenter.BasePresenterImpl
import io.reactivex.android.schedulers.AndroidSchedulers

class WorkerTrackPresenter(view : WorkerTrackView) : BasePresenterImpl<WorkerTrackView>(view){

    /**
     * 工人的轨迹。
     */
    fun fetchWorkerTrack(workerId :Long,siteId :Long,selectTime: String,punchRecordId: String?){
        // punchRecordId is optional, and a null value is still passed to with.
        val params = ApiParams().with("punchRecordId",punchRecordId)
        params.with("workerId",workerId)
        params.with("worksiteId",siteId)
        params.with("date",selectTime)
        val traceBean = ApiEngine.getInstance().getProxy(PunchApi::class.java)
            .fetchWorkerTrack(Api.API_FETCH_WORKER_TRACK,ParamBodyUtil.convertObjectToBody(params))
        bindObservableEvent(traceBean)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :ScaffoldSubscriber<ListBean<BaseLatLng>>(getBaseContext()){
                override fun onNext(t: ListBean<BaseLatLng>) {
                    super.onNext(t)
                    // Only the list inside the wrapper bean is forwarded, not the wrapper itself.
                    mView.fetchTrackSourceOk(t.list)
                }
            })
    }

    /**
     * pass and specialPunch are nullable, so a call may send either flag, both or neither; for
     * example, pass=true with specialPunch=null.
     */
    fun verifyPunchRecord(punchRecordId:Int,worksiteId:Int,pass:Boolean?,specialPunch:Boolean?){
        val params = ApiParams().with("punchRecordId", punchRecordId).with("worksiteId",worksiteId)
            .with("pass",pass)
            .with("specialPunch",specialPunch)
        val resultVoidBean = ApiEngine.getInstance().getProxy(ApiService::class.java)
            .verifyPunchRecord(Api.API_VERIFY_PUNCH_RECORD,ParamBodyUtil.convertObjectToBody(params))
        bindObservableEvent(resultVoidBean)
        resultVoidBean.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :ScaffoldSubscriber<ResultVoidBean>(getBaseContext()){
                override fun onNext(t: ResultVoidBean) {
                    super.onNext(t)
                    // The void response carries no data, so the view is only told that
                    // verification succeeded.
                    mView.verifyPunchRecordOk()
                }
            })
    }
}
