/*
 * Converts IsShowCasedOption between its wrapped boolean and a JSON boolean. JSON null is read as
 * a null option, and a null option is written back as JSON null.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.IsShowCasedOption

import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class IsShowCasedOptionTypeAdapter : TypeAdapter<IsShowCasedOption?>() {
    @Suppress("ObsoleteComplexDataType")
    override fun read(input: JsonReader): IsShowCasedOption? {
        return when (input.peek()) {
            JsonToken.BOOLEAN -> IsShowCasedOption(input.nextBoolean())
            // let discards nextNull's Unit result so this branch yields null after the token is
            // consumed.
            JsonToken.NULL -> input.nextNull().let { null }
            else -> throw IllegalStateException()
        }
    }

    override fun write(out: JsonWriter, value: IsShowCasedOption?) {
        value?.let { out.value(it.value) } ?: out.nullValue()
    }
}
