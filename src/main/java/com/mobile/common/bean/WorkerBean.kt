/*
 * Serializable worker summary, built from a profile by UserInfoBean.toWorkerBean.
 */
package com.mobile.common.bean

import java.io.Serializable

class WorkerBean : Serializable {
    var workerId: Long = 0
    var realName: String = ""
    var frontHeadImage: String? = null
}
