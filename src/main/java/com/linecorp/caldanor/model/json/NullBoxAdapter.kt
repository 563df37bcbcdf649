/*
 * Reads and writes JsonNullBox values as JSON scalars. Read wraps a string, double, boolean or
 * null in a new box, and write unwraps it again. The point is the null case: a box holding null is
 * written as an explicit JSON null even when the writer would otherwise omit nulls, while a
 * missing box follows the writer's usual rule.
 */
package com.linecorp.caldanor.model.json

import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

@Suppress("UNCHECKED_CAST")
class NullBoxAdapter<E> : TypeAdapter<JsonNullBox<E?>>() {
    override fun read(input: JsonReader) =
        JsonNullBox(
            data = when (input.peek()) {
                JsonToken.STRING -> input.nextString()
                // Every JSON number becomes a Double, so 3 reads back as 3.0. The cast to E? is
                // unchecked, so a type mismatch only shows up where data is used.
                JsonToken.NUMBER -> input.nextDouble()
                JsonToken.BOOLEAN -> input.nextBoolean()
                JsonToken.NULL -> input.nextNull().let { null }
                else -> throw IllegalStateException()
            } as E?
        )

    override fun write(out: JsonWriter, value: JsonNullBox<E?>?) {
        when {
            value == null ->
                out.nullValue()

            else ->
                value.data
                    ?.also { data ->
                        when (data) {
                            // it may be more than String, Number or Boolean
                            // TODO add more support when needed
                            is String -> out.value(data)
                            is Boolean -> out.value(data)
                            is Number -> out.value(data)
                            else -> out.value(data.toString()) // written as its string form
                        }
                    }
                    ?: run {
                        // Forcing serializeNulls keeps JsonWriter from dropping the pending
                        // property name together with the null. Restoring the saved setting
                        // afterwards keeps later fields under the writer's own rule.
                        val lenient = out.serializeNulls
                        out.serializeNulls = true
                        out.nullValue()
                        out.serializeNulls = lenient
                    }
        }
    }
}
