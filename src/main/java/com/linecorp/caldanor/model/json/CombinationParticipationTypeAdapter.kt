/*
 * Converts a CombinationParticipation to and from a bare JSON boolean for Gson. JSON null maps to
 * a null value in both directions. GsonTypeAdapterFactory creates one of these whenever the
 * requested raw type is CombinationParticipation.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.CombinationParticipation

import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * There is a boolean data type for combination participation
 * It is `true` or `false` or `null`
 */
internal class CombinationParticipationTypeAdapter : TypeAdapter<CombinationParticipation?>() {
    @Suppress("ObsoleteComplexDataType")
    override fun read(input: JsonReader): CombinationParticipation? =
        when (input.peek()) {
            JsonToken.BOOLEAN -> CombinationParticipation(input.nextBoolean())
            // nextNull must consume the null token so the reader advances, and let discards its
            // Unit result so the branch yields null.
            JsonToken.NULL -> input.nextNull().let { null }
            else -> throw IllegalStateException()
        }

    override fun write(out: JsonWriter, value: CombinationParticipation?) {
        value?.let { out.value(it.value) } ?: out.nullValue()
    }
}
