/*
 * Serializes Iso8601DateTime as a string: encoding uses the value's toString, and decoding passes
 * the string to its dateTimeString constructor.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.Iso8601DateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object Iso8601DateTimeSerializer : KSerializer<Iso8601DateTime> {

    /**
     * The STRING primitive kind makes the date-time appear as a plain text scalar.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = Iso8601DateTime::class.simpleName.toString(),
        kind = PrimitiveKind.STRING
    )

    override fun serialize(encoder: Encoder, value: Iso8601DateTime) {
        encoder.encodeString(value = value.toString())
    }

    /**
     * No parsing happens here; the raw decoded string goes straight to the constructor.
     */
    override fun deserialize(decoder: Decoder): Iso8601DateTime =
        Iso8601DateTime(dateTimeString = decoder.decodeString())
}
