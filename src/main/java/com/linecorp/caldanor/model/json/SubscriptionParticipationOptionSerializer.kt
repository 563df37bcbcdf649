/*
 * Converts SubscriptionParticipationOption to and from a single boolean, so the option shows up in
 * encoded data as true or false rather than as an object.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.SubscriptionParticipationOption
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object SubscriptionParticipationOptionSerializer :
    KSerializer<SubscriptionParticipationOption> {

    /**
     * This is a primitive BOOLEAN descriptor named after the class's simple name.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = SubscriptionParticipationOption::class.simpleName.toString(),
        kind = PrimitiveKind.BOOLEAN
    )

    override fun serialize(encoder: Encoder, value: SubscriptionParticipationOption) {
        encoder.encodeBoolean(value.value)
    }

    /**
     * Input that is not a boolean fails in decodeBoolean before the option is built.
     */
    override fun deserialize(decoder: Decoder): SubscriptionParticipationOption =
        SubscriptionParticipationOption(value = decoder.decodeBoolean())
}
