/*
 * Reads an Iso8601DateTime from any JSON string, with no format check here, and writes it back
 * using its toString. JSON null reads as null and a null value writes JSON null; any other token
 * throws IllegalStateException.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.Iso8601DateTime

import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class Iso8601DateTimeTypeAdapter : TypeAdapter<Iso8601DateTime?>() {

    override fun read(input: JsonReader): Iso8601DateTime? {
        return when (input.peek()) {
            JsonToken.STRING -> Iso8601DateTime(input.nextString())
            JsonToken.NULL -> input.nextNull().let { null }
            else -> throw IllegalStateException()
        }
    }

    override fun write(out: JsonWriter, value: Iso8601DateTime?) {
        value?.let { out.value(it.toString()) } ?: out.nullValue()
    }
}
