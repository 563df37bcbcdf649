/*
 * Converts UsePhotoOption between its wrapped boolean and a JSON boolean. JSON null is read as
 * null and a null option is written as JSON null; strings, numbers, arrays and objects make read
 * throw IllegalStateException.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.UsePhotoOption

import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class UsePhotoOptionTypeAdapter : TypeAdapter<UsePhotoOption?>() {
    @Suppress("ObsoleteComplexDataType")
    override fun read(input: JsonReader): UsePhotoOption? {
        return when (input.peek()) {
            JsonToken.BOOLEAN -> UsePhotoOption(input.nextBoolean())
            JsonToken.NULL -> input.nextNull().let { null }
            else -> throw IllegalStateException()
        }
    }

    override fun write(out: JsonWriter, value: UsePhotoOption?) {
        value?.let { out.value(it.value) } ?: out.nullValue()
    }
}
