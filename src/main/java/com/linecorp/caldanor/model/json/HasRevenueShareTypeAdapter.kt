/*
 * Reads and writes HasRevenueShare as a bare JSON boolean. Unlike most adapters here, it has no
 * null branch on read, so a JSON null or any other token throws IllegalStateException.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.HasRevenueShare

import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * There is a boolean data type for HasRevenueShare
 */
internal class HasRevenueShareTypeAdapter : TypeAdapter<HasRevenueShare>() {
    @Suppress("ObsoleteComplexDataType")
    override fun read(input: JsonReader): HasRevenueShare {
        return when (input.peek()) {
            JsonToken.BOOLEAN -> HasRevenueShare(input.nextBoolean())
            else -> throw IllegalStateException()
        }
    }

    /**
     * Writes the wrapped boolean directly, since the adapter's type is non-null.
     */
    override fun write(out: JsonWriter, hasRevenuShare: HasRevenueShare) {
        out.value(hasRevenuShare.value)
    }
}
