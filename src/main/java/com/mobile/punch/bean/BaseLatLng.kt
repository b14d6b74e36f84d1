/*
 * One point of a worker track. Gson reads userAt from an ISO-8601 string through
 * DatetimeTypeAdapter.
 */
package com.mobile.punch.bean

import com.google.gson.annotations.JsonAdapter
import org.joda.time.DateTime

class BaseLatLng {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var address: String? = null
    /**
     * The field: target puts the annotation on the backing field, where Gson looks for it.
     */
    @field:JsonAdapter(DatetimeTypeAdapter::class)
    var userAt: DateTime? = null
}
