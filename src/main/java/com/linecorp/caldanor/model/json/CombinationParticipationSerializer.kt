/*
 * Converts CombinationParticipation to and from a bare boolean, so the wrapper appears in encoded
 * data as its Boolean value rather than as an object.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.CombinationParticipation
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object CombinationParticipationSerializer : KSerializer<CombinationParticipation> {

    /**
     * A primitive BOOLEAN kind, named after the class's simple name, tells formats to treat this
     * value as a scalar.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = CombinationParticipation::class.simpleName.toString(),
        kind = PrimitiveKind.BOOLEAN
    )

    /**
     * Only the wrapped flag is written, so nothing else on the object is encoded.
     */
    override fun serialize(encoder: Encoder, value: CombinationParticipation) {
        encoder.encodeBoolean(value.value)
    }

    override fun deserialize(decoder: Decoder): CombinationParticipation =
        CombinationParticipation(value = decoder.decodeBoolean())
}
