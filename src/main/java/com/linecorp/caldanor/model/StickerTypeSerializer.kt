/*
 * Writes StickerType as a plain string primitive using getSerializedName, and reads it back
 * through StickerType.getStickerType, so both directions follow the same naming rule.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object StickerTypeSerializer : KSerializer<StickerType> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("StickerType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): StickerType {
        val value = decoder.decodeString()
        // Decoding never fails on an unrecognized string. It yields STATIC, so such a value is not
        // preserved across a round trip.
        return StickerType.getStickerType(value)
    }

    override fun serialize(encoder: Encoder, value: StickerType) {
        encoder.encodeString(value.getSerializedName())
    }
}
