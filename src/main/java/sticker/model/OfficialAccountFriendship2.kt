package sticker.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.serializer

/**
 * Encoding goes through the serializer object below, so the wire key, element index and required
 * check are all defined there.
 */
@Serializable(with = OfficialAccountFriendship.OfficialAccountFriendshipSerializer::class)
public data class OfficialAccountFriendship(
    @SerialName("friendship")
    public val friendship: FriendStatus,
) {
    @OptIn(InternalSerializationApi::class)
    public object OfficialAccountFriendshipSerializer : GeneratedSerializer<OfficialAccountFriendship> {
        /**
         * Element index 0 is "friendship". The same index must be used in deserialize, serialize
         * and childSerializers.
         */
        override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            "com.linecorp.caldanor.fusion.model.OfficialAccountFriendship", this, 1
        ).apply {
            // false marks the element as required, so an input without it fails to decode.
            addElement("friendship", false)
        }

        override fun deserialize(decoder: Decoder): OfficialAccountFriendship {
            val descriptor = descriptor
            val composite = decoder.beginStructure(descriptor)
            var seenMarker = 0

            var local0: FriendStatus? = null

            // A format that decodes sequentially supplies every element in declaration order, so
            // no index lookup is done.
            if (composite.decodeSequentially()) {
                local0 = composite.decodeSerializableElement(descriptor, 0, serializer<FriendStatus>())
                seenMarker = seenMarker or 1
            } else {
                @Suppress("LoopWithTooManyJumpStatements")
                iter@ while (true) {
                    when (val ind = composite.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@iter

                        0 -> {
                            // The earlier value is passed so that, on a repeated key, the decoder
                            // decides whether to merge or replace.
                            local0 = composite.decodeSerializableElement(descriptor, 0, serializer<FriendStatus>(), local0)
                            seenMarker = seenMarker or 1
                        }

                        else -> throw UnknownFieldException(ind)
                    }
                }
            }

            composite.endStructure(descriptor)
            // Every field is required.
            if ((seenMarker and 1) != 1) {
                // Bit 1 unset means "friendship" never arrived. This reports the field by name
                // instead of failing at the !! below.
                throwMissingFieldException(seenMarker, 1, descriptor)
            }
            return OfficialAccountFriendship(
                friendship = local0!!
            )
        }

        override fun serialize(encoder: Encoder, value: OfficialAccountFriendship) {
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
