/*
 * Holds four integers named x, y, width and height, and converts them to and from any
 * kotlinx.serialization format through a hand-written serializer. Decoding reads values into
 * nullable locals, sets one bit of seenMarker per field read, and builds the object only when all
 * four bits are present. The descriptor, the indices in deserialize and serialize, and
 * childSerializers share one order: x 0, y 1, width 2, height 3. No value is range-checked, so
 * zero or negative widths and heights pass through unchanged.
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

@Serializable(with = ObdeNexFaceLocationDto.ObdeNexFaceLocationSerializer::class)
public data class ObdeNexFaceLocationDto(
    @SerialName("x")
    public val x: Int,
    @SerialName("y")
    public val y: Int,
    @SerialName("width")
    public val width: Int,
    @SerialName("height")
    public val height: Int,
) {
    @OptIn(InternalSerializationApi::class)
    public object ObdeNexFaceLocationSerializer : GeneratedSerializer<ObdeNexFaceLocationDto> {
        /**
         * The element positions here are the indices 0 to 3 used by every decode and encode call
         * below.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
            "com.linecorp.caldanor.fusion.model.ObdeNexFaceLocation"
        ) {
            element("x", Int.serializer().descriptor)
            element("y", Int.serializer().descriptor)
            element("width", Int.serializer().descriptor)
            element("height", Int.serializer().descriptor)
        }

        override fun deserialize(decoder: Decoder): ObdeNexFaceLocationDto {
            val descriptor = descriptor
            val composite = decoder.beginStructure(descriptor)
            // Bits 1, 2, 4 and 8 mark x, y, width and height, so a complete object ends at 15.
            var seenMarker = 0

            var x: Int? = null
            var y: Int? = null
            var width: Int? = null
            var height: Int? = null

            // On strictly ordered input the four elements are read by index without key lookup, so
            // this path sets every bit.
            if (composite.decodeSequentially()) {
                x = composite.decodeIntElement(descriptor, 0)
                seenMarker = seenMarker or 1

                y = composite.decodeIntElement(descriptor, 1)
                seenMarker = seenMarker or 2

                width = composite.decodeIntElement(descriptor, 2)
                seenMarker = seenMarker or 4

                height = composite.decodeIntElement(descriptor, 3)
                seenMarker = seenMarker or 8
            } else {
                @Suppress("LoopWithTooManyJumpStatements")
                iter@ while (true) {
                    // Keys may come in any order; a repeated key overwrites the earlier value, and
                    // any index outside 0 to 3 other than DECODE_DONE aborts with
                    // SerializationException.
                    when (val ind = composite.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@iter

                        0 -> {
                            x = composite.decodeIntElement(descriptor, 0)
                            seenMarker = seenMarker or 1
                        }

                        1 -> {
                            y = composite.decodeIntElement(descriptor, 1)
                            seenMarker = seenMarker or 2
                        }

                        2 -> {
                            width = composite.decodeIntElement(descriptor, 2)
                            seenMarker = seenMarker or 4
                        }

                        3 -> {
                            height = composite.decodeIntElement(descriptor, 3)
                            seenMarker = seenMarker or 8
                        }

                        else -> throw SerializationException("An unknown field for index $ind")
                    }
                }
            }

            // Closing the structure first means a missing field is reported only after the whole
            // object has been consumed.
            composite.endStructure(descriptor)
            // Every field is required.
            if ((seenMarker and 15) != 15) {
                // Example: input without height leaves seenMarker at 7 (1 or 2 or 4), and 7 and 15
                // is 7, so height is reported missing.
                throwMissingFieldException(seenMarker, 15, descriptor)
            }
            // Each bit is set only right after its local gets a decoded value, so after the check
            // none of the four is null.
            return ObdeNexFaceLocationDto(
                x = x!!,
                y = y!!,
                width = width!!,
                height = height!!
            )
        }

        override fun serialize(encoder: Encoder, value: ObdeNexFaceLocationDto) {
            val descriptor = descriptor
            val composite = encoder.beginStructure(descriptor)

            // All four fields are written on every call, in index order.
            composite.encodeIntElement(descriptor, 0, value.x)

            composite.encodeIntElement(descriptor, 1, value.y)

            composite.encodeIntElement(descriptor, 2, value.width)

            composite.encodeIntElement(descriptor, 3, value.height)
            composite.endStructure(descriptor)
        }

        /**
         * One Int serializer per element, in the same index order as the descriptor.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            Int.serializer(),
            Int.serializer(),
            Int.serializer(),
            Int.serializer()
        )
    }
}
