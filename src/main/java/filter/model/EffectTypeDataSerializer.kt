/*
 * Encodes and decodes EffectTypeData by hand as a two-element structure, with id at index 0 and
 * name at index 1. Serialization and deserialization share one descriptor, so the hard-coded
 * indices must stay in step with it. serialize writes both elements in fixed order. deserialize
 * accepts them in whatever order the format reports, loops until DECODE_DONE, and then requires
 * both to be present.
 */
package filter.model

import filter.model.FilterTypeData.EffectTypeData
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object EffectTypeDataSerializer : KSerializer<EffectTypeData> {
    /**
     * The order of the element calls fixes the indices: id becomes 0 and name becomes 1.
     */
    private fun buildDescriptor(builder: ClassSerialDescriptorBuilder) {
        builder.element("id", Int.serializer().descriptor, annotations = emptyList(), isOptional = false)
        builder.element("name", String.serializer().descriptor, annotations = emptyList(), isOptional = false)
    }

    /**
     * If simpleName is null, the literal class name is used as the serial name.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(EffectTypeData::class.simpleName ?: "EffectTypeData") {
        buildDescriptor(this)
    }

    override fun deserialize(decoder: Decoder): EffectTypeData {
        val decoderInput = decoder.beginStructure(descriptor)
        // The nullable locals record which fields were seen; a repeated field overwrites its
        // earlier value.
        var id: Int? = null
        var name: String? = null
        while (true) {
            // Any index other than 0 or 1 throws, so unexpected elements are rejected rather than
            // skipped.
            when (val index = decoderInput.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> id = decoderInput.decodeIntElement(descriptor, 0)
                1 -> name = decoderInput.decodeStringElement(descriptor, 1)
                else -> throw SerializationException("Unknown index $index")
            }
        }
        decoderInput.endStructure(descriptor)
        // For example, input holding only id 5 leaves name null and throws here.
        if (id == null || name == null) {
            throw SerializationException("Missing required fields")
        }
        return EffectTypeData(id, name)
    }

    override fun serialize(encoder: Encoder, value: EffectTypeData) {
        val encoderOut = encoder.beginStructure(descriptor)

        // Both elements are always written, so the output always satisfies the required-field
        // check in deserialize.
        encoderOut.encodeIntElement(descriptor, 0, value.id)
        encoderOut.encodeStringElement(descriptor, 1, value.name)
        encoderOut.endStructure(descriptor)
    }
}
