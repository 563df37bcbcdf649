/*
 * Maps a price tier, an Int tier with a String price, to and from any kotlinx.serialization format
 * through a hand-written serializer object. The descriptor fixes the element indices, and
 * deserialize, serialize and childSerializers all address fields by those indices. Decoding either
 * reads both elements in order when the format decodes sequentially, or loops over the indices the
 * decoder reports, recording each field in a bit mask. After the structure ends, the mask must
 * show both fields, or a missing-field error names the absent one.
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

/**
 * The with argument sends all encoding of this class through PriceTierSerializer, so the wire keys
 * come from its descriptor rather than from these SerialName annotations.
 */
@Serializable(with = PriceTierDto.PriceTierSerializer::class)
public data class PriceTierDto(
    @SerialName("tier")
    public val tier: Int,
    @SerialName("price")
    public val price: String,
) {
    @OptIn(InternalSerializationApi::class)
    public object PriceTierSerializer : GeneratedSerializer<PriceTierDto> {
        /**
         * Index 0 is tier and index 1 is price. This order is shared by deserialize, serialize and
         * childSerializers.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
            "com.linecorp.caldanor.fusion.model.PriceTier"
        ) {
            element("tier", Int.serializer().descriptor)
            element("price", String.serializer().descriptor)
        }

        override fun deserialize(decoder: Decoder): PriceTierDto {
            val descriptor = descriptor
            val composite = decoder.beginStructure(descriptor)
            // Bit 1 marks tier and bit 2 marks price. Both together give 3.
            var seenMarker = 0

            var tier: Int? = null
            var price: String? = null

            // Sequential formats give both values in index order, so each bit is set without any
            // index lookup.
            if (composite.decodeSequentially()) {
                tier = composite.decodeIntElement(descriptor, 0)
                seenMarker = seenMarker or 1

                price = composite.decodeStringElement(descriptor, 1)
                seenMarker = seenMarker or 2
            } else {
                @Suppress("LoopWithTooManyJumpStatements")
                iter@ while (true) {
                    // Any index other than 0 or 1 ends decoding with SerializationException.
                    when (val ind = composite.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@iter

                        0 -> {
                            // A repeated tier key overwrites the earlier value, and the bit stays
                            // set.
                            tier = composite.decodeIntElement(descriptor, 0)
                            seenMarker = seenMarker or 1
                        }

                        1 -> {
                            price = composite.decodeStringElement(descriptor, 1)
                            seenMarker = seenMarker or 2
                        }

                        else -> throw SerializationException("An unknown field for index $ind")
                    }
                }
            }

            // The structure is closed before the mask check, so a missing field is reported only
            // after the whole object has been read.
            composite.endStructure(descriptor)
            // Every field is required.
            if ((seenMarker and 3) != 3) {
                // Example: with only price present, seenMarker is 2, and 2 and 3 gives 2, so tier
                // is reported missing.
                throwMissingFieldException(seenMarker, 3, descriptor)
            }
            // The !! cannot throw here, because the mask check proves both locals were assigned.
            return PriceTierDto(
                tier = tier!!,
                price = price!!
            )
        }

        override fun serialize(encoder: Encoder, value: PriceTierDto) {
            val descriptor = descriptor
            val composite = encoder.beginStructure(descriptor)

            composite.encodeIntElement(descriptor, 0, value.tier)

            // price is written as the string it holds; no numeric conversion happens here.
            composite.encodeStringElement(descriptor, 1, value.price)
            composite.endStructure(descriptor)
        }

        /**
         * Order must match the descriptor indices: Int for tier at 0, String for price at 1.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            Int.serializer(),
            String.serializer()
        )
    }
}
