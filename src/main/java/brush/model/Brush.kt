/*
 * Holds a brush's id, type, style and four input-config lists (spacing, scale, opacity, rotation),
 * all empty by default.
 */
package brush.model

data class Brush(
    val id: String,
    val type: BrushType,
    val style: BrushStyle,
    val spacingInputConfigs: List<InputConfig2> = emptyList(),
    val scaleInputConfigs: List<InputConfig2> = emptyList(),
    val opacityInputConfigs: List<InputConfig2> = emptyList(),
    val rotationInputConfigs: List<InputConfig2> = emptyList()
)
