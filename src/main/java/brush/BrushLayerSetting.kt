/*
 * Models one brush layer as one of four serializable variants; kotlinx.serialization writes each
 * variant's serial name as the type tag, so decoding picks the subtype from that tag.
 */
package brush

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.editor.model.brush.BrushLayerSetting")
sealed interface BrushLayerSetting {
    @Serializable
    @SerialName("soft_circle")
    data class SoftCircle(
        @SerialName("size") val sizePx: Float,
        @SerialName("color") val colorStr: String,
        val hardness: Float,
    ) : BrushLayerSetting

    @Serializable
    @SerialName("solid_circle")
    data class SolidCircle(
        @SerialName("size") val sizePx: Float,
        @SerialName("color") val colorStr: String,
    ) : BrushLayerSetting

    /**
     * Eraser has no color, so it encodes only "size" plus the type tag.
     */
    @Serializable
    @SerialName("eraser")
    data class Eraser(
        @SerialName("size") val sizePx: Float,
    ) : BrushLayerSetting;

    @Serializable
    @SerialName("image")
    data class Image(
        @SerialName("size") val sizePx: Float,
        @SerialName("color") val colorStr: String,
    ) : BrushLayerSetting
}
