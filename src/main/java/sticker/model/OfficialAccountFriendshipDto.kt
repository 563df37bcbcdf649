/*
 * Wraps a single FriendStatus value and converts it to and from any kotlinx.serialization format
 * through a hand-written serializer. Decoding reads the value, records it in bit 1 of seenMarker,
 * and builds the object only if that bit is set; encoding writes the one element at index 0. The
 * FriendStatus serializer is looked up by type, and the descriptor, both decode paths, serialize
 * and childSerializers each use it.
 */
package sticker.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.serializer

@Serializable(with = OfficialAccountFriendshipDto.OfficialAccountFriendshipSerializer::class)
public data class OfficialAccountFriendshipDto(
    @SerialName("friendship")
    public val friendship: FriendStatus,
) {
    @OptIn(InternalSerializationApi::class)
    public object OfficialAccountFriendshipSerializer : GeneratedSerializer<OfficialAccountFriendshipDto> {
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
            "com.linecorp.caldanor.fusion.model.OfficialAccountFriendship"
        ) {
            // serializer<FriendStatus>() resolves the serializer from the type argument, and each
            // call site in this object does its own lookup.
            element("friendship", serializer<FriendStatus>().descriptor)
        }

        override fun deserialize(decoder: Decoder): OfficialAccountFriendshipDto {
            val descriptor = descriptor
            val composite = decoder.beginStructure(descriptor)
            var seenMarker = 0

            var friendship: FriendStatus? = null

            // On strictly ordered input the single element is read at index 0 directly, which
            // always sets the bit.
            if (composite.decodeSequentially()) {
                friendship = composite.decodeSerializableElement(descriptor, 0, serializer<FriendStatus>())
                seenMarker = seenMarker or 1
            } else {
                @Suppress("LoopWithTooManyJumpStatements")
                iter@ while (true) {
                    when (val ind = composite.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@iter

                        0 -> {
                            // The earlier friendship value is handed to the FriendStatus
                            // serializer, so how a repeated key is handled depends on that
                            // serializer; any index other than 0 or DECODE_DONE aborts decoding.
                            friendship = composite.decodeSerializableElement(descriptor, 0, serializer<FriendStatus>(), friendship)
                            seenMarker = seenMarker or 1
                        }

                        else -> throw SerializationException("An unknown field for index $ind")
                    }
                }
            }

            composite.endStructure(descriptor)
            // Every field is required.
            if ((seenMarker and 1) != 1) {
                // Example: an empty object leaves seenMarker at 0, and 0 and 1 is 0, so friendship
                // is reported missing.
                throwMissingFieldException(seenMarker, 1, descriptor)
            }
            // The bit is set only right after friendship is assigned, so after the check the local
            // is not null.
            return OfficialAccountFriendshipDto(
                friendship = friendship!!
            )
        }

        override fun serialize(encoder: Encoder, value: OfficialAccountFriendshipDto) {
            val descriptor = descriptor
            val composite = encoder.beginStructure(descriptor)

            composite.encodeSerializableElement(
                descriptor,
                0,
                serializer<FriendStatus>(),
                value.friendship
            )
            composite.endStructure(descriptor)
        }

        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(serializer<FriendStatus>())
    }
}
