/*
 * Sends the queued location points for the current work site to the server in one POST, and
 * LocationUploadSubscriber removes them once the request succeeds. The object keeps workSiteId as
 * shared state: upload sets it, clearCache builds the cache key from it, and the subscriber resets
 * it afterwards.
 */
package com.mobile.punch.service

import com.mobile.common.BaseApplication
import com.mobile.common.api.ApiService
import com.mobile.punch.constant.PunchConstant
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.api.ApiEngine
import com.mobile.scaffold.net.util.ParamBodyUtil
import io.reactivex.android.schedulers.AndroidSchedulers

object LocationUploader{

    /**
     * Work site of the last upload. For example, 42 makes clearCache remove key
     * mmkv_location_info_42.
     */
    private var workSiteId = 0L
    
    fun setWorkSiteId(workSiteId: Long) {
        this.workSiteId = workSiteId
    }

    /**
     * 清除缓存的位置信息
     *
     */
    internal fun clearCache() {
        BaseApplication.instance.mmkvInstance.remove("mmkv_location_info_$workSiteId")
    }

    /**
     * 检查并上传位置信息
     *
     */
    fun upload() {
        // With no current site or an empty queue, no request is made and workSiteId keeps its old
        // value.
        if (PunchConstant.currentSiteBean == null || PunchConstant.needDataSource.isEmpty()) {
            return
        }
        workSiteId = PunchConstant.currentSiteBean!!.workSiteId
        val params = ApiParams()
        params.with("worksiteId", workSiteId)
        val list = ArrayList<ApiParams>()
        for (location in PunchConstant.needDataSource) {
            val partParam = ApiParams()

            partParam.with("latitude", location.latitude)
            partParam.with("longitude", location.longitude)
            partParam.with("error", location.error)
            // collectTime goes through withCheckNull, unlike the other three fields.
            partParam.withCheckNull("userAt", location.collectTime)
            list.add(partParam)

        }
        params.with("data", list)
            .with("punchRecordId", PunchConstant.currentSiteBean!!.punchRecordId)
        // The subscriber is given a copy of the queue, so on success it removes exactly these
        // points.
        ApiEngine.getInstance().getProxy(ApiService::class.java)
            .post("https://app.example/app/worksite/punch/upload", ParamBodyUtil.convertObjectToBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                LocationUploadSubscriber(BaseApplication.context, ArrayList(PunchConstant.needDataSource))
            )

    }


}
