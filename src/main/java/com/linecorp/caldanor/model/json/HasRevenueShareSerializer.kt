/*
 * Encodes HasRevenueShare as its plain Boolean value and rebuilds it from one, so the wrapper
 * never appears in the encoded form.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.HasRevenueShare
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object HasRevenueShareSerializer : KSerializer<HasRevenueShare> {

    /**
     * The BOOLEAN primitive descriptor uses the class's simple name as its serial name.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = HasRevenueShare::class.simpleName.toString(),
        kind = PrimitiveKind.BOOLEAN
    )

    override fun serialize(encoder: Encoder, value: HasRevenueShare) {
        encoder.encodeBoolean(value.value)
    }

    /**
     * Each decoded boolean becomes a fresh wrapper.
     */
    override fun deserialize(decoder: Decoder): HasRevenueShare =
        HasRevenueShare(value = decoder.decodeBoolean())
}
