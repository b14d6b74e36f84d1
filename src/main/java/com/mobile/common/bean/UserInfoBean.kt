/*
 * Serializable user profile as returned by fetchUserInfo. The non-null strings and the jobs list
 * start empty, and the flags start false, until deserialization fills them.
 */
package com.mobile.common.bean

import java.io.Serializable

class UserInfoBean : Serializable {
    var id: Long = 0
    var realName: String = ""
    var avatar: String? = null
    var tel: String = ""
    var idCardNo: String = ""
    var jobs: MutableList<WorkTypeBean> = mutableListOf()
    var isSpecialPunch: Boolean = false
    var isAdministrator: Boolean = false

    /**
     * Copies only the id, name and avatar into a new WorkerBean. The jobs list and both flags are
     * not carried over.
     */
    fun toWorkerBean(): WorkerBean {
        val workerBean = WorkerBean()
        workerBean.workerId = id
        workerBean.realName = realName
        workerBean.frontHeadImage = avatar
        return workerBean
    }
}
