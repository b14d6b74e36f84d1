/*
 * Gson adapter between Joda DateTime values and JSON strings. JSON null maps to Kotlin null in
 * both directions.
 */
package com.mobile.punch.bean

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

/**
 * Reads and writes ISO-8601 times such as "2026-12-17T08:30:00.000+08:00", keeping the offset.
 */
class DatetimeTypeAdapter : TypeAdapter<DateTime>() {

    override fun write(out: JsonWriter, value: DateTime?) {
        if (value == null) {
            out.nullValue()
        } else {
            // dateTime() prints the value with milliseconds and with the value's own zone offset.
            out.value(ISODateTimeFormat.dateTime().print(value))
        }
    }

    override fun read(reader: JsonReader): DateTime? {
        // The null token has to be consumed with nextNull. Otherwise nextString would throw on it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // Without withOffsetParsed the result would be converted to the default zone. A string
        // that is not ISO-8601 makes parseDateTime throw IllegalArgumentException.
        return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(reader.nextString())
    }
}
