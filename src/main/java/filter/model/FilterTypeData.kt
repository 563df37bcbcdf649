/*
 * Defines the closed set of filter kinds. Adjustments are stateless singletons, each identified by
 * a short serial name. An effect carries an id and a name and is serialized by
 * EffectTypeDataSerializer. Because the hierarchy is sealed, the generated serializer knows every
 * subclass and records which one it wrote through its serial name.
 */
package filter.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.editor.model.filter.FilterTypeData")
sealed class FilterTypeData {

    /**
     * Nested sealed group, so adjustments can be matched as a whole or one by one.
     */
    @Serializable
    @SerialName("com.linecorp.caldanor.editor.model.filter.FilterTypeData.AdjustmentTypeData")
    sealed class AdjustmentTypeData : FilterTypeData() {
        /**
         * Each object has one instance, so identity equality is enough; its serial name is the
         * stored type tag.
         */
        @Serializable
        @SerialName("brightness")
        object Brightness : AdjustmentTypeData()

        @Serializable
        @SerialName("contrast")
        object Contrast : AdjustmentTypeData()

        @Serializable
        @SerialName("exposure")
        object Exposure : AdjustmentTypeData()

        @Serializable
        @SerialName("highlights")
        object Highlights : AdjustmentTypeData()

        @Serializable
        @SerialName("saturation")
        object Saturation : AdjustmentTypeData()

        @Serializable
        @SerialName("shadows")
        object Shadows : AdjustmentTypeData()

        @Serializable
        @SerialName("sharpen")
        object Sharpen : AdjustmentTypeData()
    }

    /**
     * The generated serializer is replaced by the hand-written one, which fixes the element
     * layout.
     */
    @Serializable(with = EffectTypeDataSerializer::class)
    class EffectTypeData(
        val id: Int,
        val name: String
    ) : FilterTypeData() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EffectTypeData) return false
            // Distinct instances with the same id and name are equal.
            return id == other.id && name == other.name
        }

        override fun hashCode(): Int {
            // For example, id 2 gives 62 plus the hash of name.
            return 31 * id.hashCode() + name.hashCode()
        }

        override fun toString(): String {
            return "EffectTypeData(id=$id, name=$name)"
        }
    }
}
