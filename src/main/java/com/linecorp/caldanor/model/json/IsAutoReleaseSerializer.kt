/*
 * Serializes IsAutoRelease as nothing more than its Boolean value, and reads a boolean back into a
 * new IsAutoRelease.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.IsAutoRelease
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object IsAutoReleaseSerializer : KSerializer<IsAutoRelease> {

    /**
     * The serial name comes from the class's simple name, and the kind is primitive BOOLEAN.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = IsAutoRelease::class.simpleName.toString(),
        kind = PrimitiveKind.BOOLEAN
    )

    /**
     * Only the wrapped flag is written, so the encoded output is just true or false.
     */
    override fun serialize(encoder: Encoder, value: IsAutoRelease) {
        encoder.encodeBoolean(value.value)
    }

    override fun deserialize(decoder: Decoder): IsAutoRelease =
        IsAutoRelease(value = decoder.decodeBoolean())
}
