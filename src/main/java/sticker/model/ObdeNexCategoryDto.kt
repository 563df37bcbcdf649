/*
 * Holds an id, an icon URL and a list of ElleTo entries, and converts them to and from any
 * kotlinx.serialization format through a hand-written serializer. Decoding reads values into
 * nullable locals and records each field it reads as a bit in seenMarker. It then builds the
 * object only if all three bits are set. The descriptor, the indices used in deserialize and
 * serialize, and childSerializers must keep one order: id 0, icon_url 1, deco_frames 2.
 */
package sticker.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = ObdeNexCategoryDto.ObdeNexCategorySerializer::class)
public data class ObdeNexCategoryDto(
    @SerialName("id")
    public val id: Long,
    @SerialName("icon_url")
    public val iconUrl: String,
    @SerialName("deco_frames")
    public val decoFrames: List<ElleTo>,
) {
    @OptIn(InternalSerializationApi::class)
    public object ObdeNexCategorySerializer : GeneratedSerializer<ObdeNexCategoryDto> {
        /**
         * Element names are the keys a format sees, and their positions are the indices used by
         * every decode and encode call below; reordering them here alone would swap fields.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
            "com.linecorp.caldanor.fusion.model.ObdeNexCategory"
        ) {
            element("id", Long.serializer().descriptor)
            element("icon_url", String.serializer().descriptor)
            element("deco_frames", ListSerializer(ElleTo.serializer()).descriptor)
        }

        override fun deserialize(decoder: Decoder): ObdeNexCategoryDto {
            val descriptor = descriptor
            val composite = decoder.beginStructure(descriptor)
            // Bit 1 marks id, bit 2 icon_url and bit 4 deco_frames, so a complete object ends at
            // 7.
            var seenMarker = 0

            var id: Long? = null
            var iconUrl: String? = null
            var decoFrames: List<ElleTo>? = null

            // When the decoder reports strictly ordered input, elements are read by index in turn
            // without asking for keys, so this path sets all three bits.
            if (composite.decodeSequentially()) {
                id = composite.decodeLongElement(descriptor, 0)
                seenMarker = seenMarker or 1

                iconUrl = composite.decodeStringElement(descriptor, 1)
                seenMarker = seenMarker or 2

                decoFrames = composite.decodeSerializableElement(descriptor, 2, ListSerializer(ElleTo.serializer()))
                seenMarker = seenMarker or 4
            } else {
                @Suppress("LoopWithTooManyJumpStatements")
                iter@ while (true) {
                    // Keys may arrive in any order, and a repeated id or icon_url overwrites the
                    // earlier value; any index outside 0 to 2 other than DECODE_DONE, such as
                    // CompositeDecoder.UNKNOWN_NAME, aborts with SerializationException.
                    when (val ind = composite.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@iter

                        0 -> {
                            id = composite.decodeLongElement(descriptor, 0)
                            seenMarker = seenMarker or 1
                        }

                        1 -> {
                            iconUrl = composite.decodeStringElement(descriptor, 1)
                            seenMarker = seenMarker or 2
                        }

                        2 -> {
                            // decoFrames is passed as the earlier value, so a repeated "deco_frames"
                            // key is handed to the list serializer along with what was already
                            // read.
                            decoFrames = composite.decodeSerializableElement(descriptor, 2, ListSerializer(ElleTo.serializer()), decoFrames)
                            seenMarker = seenMarker or 4
                        }

                        else -> throw SerializationException("An unknown field for index $ind")
                    }
                }
            }

            // The structure is closed before the required-field check, so a missing field is
            // reported only after the whole object has been read.
            composite.endStructure(descriptor)
            // Every field is required.
            if ((seenMarker and 7) != 7) {
                // Example: input with id and deco_frames but no icon_url leaves seenMarker at 5 (1
                // or 4), and 5 and 7 is 5, so icon_url is reported missing.
                throwMissingFieldException(seenMarker, 7, descriptor)
            }
            // Each bit is set only right after its local receives a decoded value, so once the
            // check passes none of these locals is null.
            return ObdeNexCategoryDto(
                id = id!!,
                iconUrl = iconUrl!!,
                decoFrames = decoFrames!!
            )
        }

        override fun serialize(encoder: Encoder, value: ObdeNexCategoryDto) {
            val descriptor = descriptor
            val composite = encoder.beginStructure(descriptor)

            // All three fields are written on every call, in index order, and none is skipped for
            // a default value.
            composite.encodeLongElement(descriptor, 0, value.id)

            composite.encodeStringElement(descriptor, 1, value.iconUrl)

            composite.encodeSerializableElement(
                descriptor,
                2,
                ListSerializer(ElleTo.serializer()),
                value.decoFrames
            )
            composite.endStructure(descriptor)
        }

        /**
         * Order must match the descriptor indices: Long for 0, String for 1, the ElleTo list
         * for 2.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            Long.serializer(),
            String.serializer(),
            ListSerializer(ElleTo.serializer())
        )
    }
}
