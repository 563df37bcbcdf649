/*
 * Encodes UsePhotoOption as its bare Boolean value and decodes a boolean back into a new
 * UsePhotoOption.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.UsePhotoOption
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object UsePhotoOptionSerializer : KSerializer<UsePhotoOption> {

    /**
     * Declaring a primitive BOOLEAN kind makes formats write a scalar rather than an object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = UsePhotoOption::class.simpleName.toString(),
        kind = PrimitiveKind.BOOLEAN
    )

    /**
     * Only the wrapped flag is written.
     */
    override fun serialize(encoder: Encoder, value: UsePhotoOption) {
        encoder.encodeBoolean(value.value)
    }

    /**
     * Each decoded boolean becomes a fresh wrapper.
     */
    override fun deserialize(decoder: Decoder): UsePhotoOption =
        UsePhotoOption(value = decoder.decodeBoolean())
}
