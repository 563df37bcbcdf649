/*
 * Lets IsAIGenerated travel as a single boolean: serialize unwraps its value, and deserialize
 * wraps the decoded boolean back up.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.IsAIGenerated
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object IsAIGeneratedSerializer : KSerializer<IsAIGenerated> {

    /**
     * Marked as a primitive BOOLEAN, so formats write a scalar rather than an object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = IsAIGenerated::class.simpleName.toString(),
        kind = PrimitiveKind.BOOLEAN
    )

    override fun serialize(encoder: Encoder, value: IsAIGenerated) {
        encoder.encodeBoolean(value.value)
    }

    /**
     * Input that is not a boolean fails inside decodeBoolean before any wrapper is built.
     */
    override fun deserialize(decoder: Decoder): IsAIGenerated =
        IsAIGenerated(value = decoder.decodeBoolean())
}
