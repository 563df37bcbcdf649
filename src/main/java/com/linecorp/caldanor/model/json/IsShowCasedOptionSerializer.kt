/*
 * Reads and writes IsShowCasedOption as a bare boolean, unwrapping its value on encode and
 * wrapping the decoded boolean on decode.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.IsShowCasedOption
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object IsShowCasedOptionSerializer : KSerializer<IsShowCasedOption> {

    /**
     * A primitive BOOLEAN descriptor makes a format write a scalar such as true instead of a
     * nested object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = IsShowCasedOption::class.simpleName.toString(),
        kind = PrimitiveKind.BOOLEAN
    )

    override fun serialize(encoder: Encoder, value: IsShowCasedOption) {
        encoder.encodeBoolean(value.value)
    }

    /**
     * Each decode yields a new instance.
     */
    override fun deserialize(decoder: Decoder): IsShowCasedOption =
        IsShowCasedOption(value = decoder.decodeBoolean())
}
