/*
 * Maps SubscriptionParticipationOption to a JSON boolean for Gson. It reads JSON null as a null
 * option and writes a null option as JSON null; any other token stops parsing with
 * IllegalStateException.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.SubscriptionParticipationOption

import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class SubscriptionParticipationOptionTypeAdapter : TypeAdapter<SubscriptionParticipationOption?>() {
    @Suppress("ObsoleteComplexDataType")
    override fun read(input: JsonReader): SubscriptionParticipationOption? {
        return when (input.peek()) {
            JsonToken.BOOLEAN -> SubscriptionParticipationOption(input.nextBoolean())
            JsonToken.NULL -> input.nextNull().let { null }
            else -> throw IllegalStateException()
        }
    }

    override fun write(out: JsonWriter, value: SubscriptionParticipationOption?) {
        // For a null option, Gson may omit the whole property if the writer's serializeNulls is
        // off.
        value?.let { out.value(it.value) } ?: out.nullValue()
    }
}
