/*
 * Reads IsAutoRelease from a JSON boolean or null and writes it back the same way. Read rejects
 * strings, numbers, arrays and objects with IllegalStateException, and peek leaves that token
 * unconsumed.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.IsAutoRelease

import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * There is a boolean data type for IsAutoRelease
 */
internal class IsAutoReleaseTypeAdapter : TypeAdapter<IsAutoRelease?>() {
    @Suppress("ObsoleteComplexDataType")
    override fun read(input: JsonReader): IsAutoRelease? {
        return when (input.peek()) {
            JsonToken.BOOLEAN -> IsAutoRelease(input.nextBoolean())
            JsonToken.NULL -> input.nextNull().let { null }
            else -> throw IllegalStateException()
        }
    }

    override fun write(out: JsonWriter, value: IsAutoRelease?) {
        // out.value returns the writer, never null, so the elvis branch runs only when value is
        // null.
        value?.let { out.value(it.value) } ?: out.nullValue()
    }
}
