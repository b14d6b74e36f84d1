package com.mobile.punch.service

import android.content.Context
import com.mobile.punch.bean.UploadLocation
import com.mobile.punch.constant.PunchConstant
import com.mobile.scaffold.bean.ResultVoidBean
import com.mobile.scaffold.net.ScaffoldSubscriber

internal class LocationUploadSubscriber(context: Context, private val sent: List<UploadLocation>)
    : ScaffoldSubscriber<ResultVoidBean>(context, false, false) {


    /**
     * Only the points that were sent leave the queue. clearCache reads workSiteId, so the id is
     * reset to 0 only after the cached entry has been removed.
     */
    override fun onNext(voidBean: ResultVoidBean) {
        super.onNext(voidBean)
        PunchConstant.needDataSource.removeAll(sent)
        LocationUploader.clearCache()
        LocationUploader.setWorkSiteId(0)
    }
}
