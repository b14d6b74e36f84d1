package com.mobile.common.bean

import java.io.Serializable

/**
 * Equal by workTypeId, so copies read back from an intent match the loaded items.
 */
class WorkTypeBean : Serializable {
    var workTypeId: Long = 0
    var name: String = ""

    override fun equals(other: Any?): Boolean {
        return other is WorkTypeBean && other.workTypeId == workTypeId
    }

    override fun hashCode(): Int {
        return workTypeId.hashCode()
    }
}
