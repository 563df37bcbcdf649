/*
 * Maps IsAIGenerated to a JSON boolean, and JSON null to a null value, in both directions. Any
 * other token, such as the string "true" or a number, makes read throw IllegalStateException.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.IsAIGenerated

import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class IsAIGeneratedTypeAdapter : TypeAdapter<IsAIGenerated?>() {
    @Suppress("ObsoleteComplexDataType")
    override fun read(input: JsonReader): IsAIGenerated? {
        return when (input.peek()) {
            JsonToken.BOOLEAN -> IsAIGenerated(input.nextBoolean())
            JsonToken.NULL -> input.nextNull().let { null }
            else -> throw IllegalStateException()
        }
    }

    override fun write(out: JsonWriter, value: IsAIGenerated?) {
        if (value != null) {
            out.value(value.value)
        } else {
            // A null value becomes JSON null; whether the property then appears depends on the
            // writer's serializeNulls setting.
            out.nullValue()
        }
    }
}
