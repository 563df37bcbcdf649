/*
 * Holds three strings, a code, a name and a telephone code, and converts them to and from any
 * kotlinx.serialization format through a hand-written serializer. Decoding reads each string into
 * a nullable local, marks it as one bit of seenMarker, and builds the object only when all three
 * bits are set. The descriptor, the indices in deserialize and serialize, and childSerializers
 * share one order: code 0, name 1, tel 2. The telephoneCode property is read and written under the
 * key "tel".
 */
package sticker.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = ResidenceCountryDto.ResidenceCountrySerializer::class)
public data class ResidenceCountryDto(
    @SerialName("code")
    public val code: String,
    @SerialName("name")
    public val name: String,
    @SerialName("tel")
    public val telephoneCode: String,
) {
    @OptIn(InternalSerializationApi::class)
    public object ResidenceCountrySerializer : GeneratedSerializer<ResidenceCountryDto> {
        /**
         * Element positions here are the indices 0 to 2 used by every decode and encode call
         * below; the third key is "tel", not the property name.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
            "com.linecorp.caldanor.fusion.model.ResidenceCountry"
        ) {
            element("code", String.serializer().descriptor)
            element("name", String.serializer().descriptor)
            element("tel", String.serializer().descriptor)
        }

        override fun deserialize(decoder: Decoder): ResidenceCountryDto {
            val descriptor = descriptor
            val composite = decoder.beginStructure(descriptor)
            // Bits 1, 2 and 4 mark code, name and tel, so a complete object ends at 7.
            var seenMarker = 0

            var code: String? = null
            var name: String? = null
            var telephoneCode: String? = null

            // On strictly ordered input the three strings are read by index without key lookup, so
            // this path sets every bit.
            if (composite.decodeSequentially()) {
                code = composite.decodeStringElement(descriptor, 0)
                seenMarker = seenMarker or 1

                name = composite.decodeStringElement(descriptor, 1)
                seenMarker = seenMarker or 2

                telephoneCode = composite.decodeStringElement(descriptor, 2)
                seenMarker = seenMarker or 4
            } else {
                @Suppress("LoopWithTooManyJumpStatements")
                iter@ while (true) {
                    // Keys may arrive in any order; a repeated key overwrites the earlier string,
                    // and any index outside 0 to 2 other than DECODE_DONE aborts with
                    // SerializationException.
                    when (val ind = composite.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@iter

                        0 -> {
                            code = composite.decodeStringElement(descriptor, 0)
                            seenMarker = seenMarker or 1
                        }

                        1 -> {
                            name = composite.decodeStringElement(descriptor, 1)
                            seenMarker = seenMarker or 2
                        }

                        2 -> {
                            telephoneCode = composite.decodeStringElement(descriptor, 2)
                            seenMarker = seenMarker or 4
                        }

                        else -> throw SerializationException("An unknown field for index $ind")
                    }
                }
            }

            // Closing the structure first means a missing field is reported only after the whole
            // object is consumed.
            composite.endStructure(descriptor)
            // Every field is required.
            if ((seenMarker and 7) != 7) {
                // Presence, not content, is checked: an empty string still sets its bit. Example:
                // input with only code and name gives seenMarker 3, and 3 and 7 is 3, so tel is
                // reported missing.
                throwMissingFieldException(seenMarker, 7, descriptor)
            }
            // Each bit is set only right after its local gets a decoded string, so after the check
            // none of the three is null.
            return ResidenceCountryDto(
                code = code!!,
                name = name!!,
                telephoneCode = telephoneCode!!
            )
        }

        override fun serialize(encoder: Encoder, value: ResidenceCountryDto) {
            val descriptor = descriptor
            val composite = encoder.beginStructure(descriptor)

            // All three strings are written on every call, in index order.
            composite.encodeStringElement(descriptor, 0, value.code)

            composite.encodeStringElement(descriptor, 1, value.name)

            composite.encodeStringElement(descriptor, 2, value.telephoneCode)
            composite.endStructure(descriptor)
        }

        /**
         * One String serializer per element, matching the descriptor order.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer()
        )
    }
}
