/*
 * Serializes StickerType as a JSON string. Read passes the string to StickerType.getStickerType,
 * and write emits getSerializedName. JSON null or any non-string token throws
 * IllegalStateException, because this type is non-null.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.StickerType

import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * There is a String data type for sticker type
 */
internal class StickerTypeAdapter : TypeAdapter<StickerType>() {
    override fun read(input: JsonReader): StickerType {
        return when (input.peek()) {
            JsonToken.STRING -> StickerType.getStickerType(input.nextString())
            else -> throw IllegalStateException()
        }
    }

    override fun write(out: JsonWriter, value: StickerType) {
        out.value(value.getSerializedName())
    }
}
