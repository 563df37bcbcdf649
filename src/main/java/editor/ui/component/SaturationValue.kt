/*
 * Immutable saturation and value pair, both defaulting to 1.
 */
package editor.ui.component

data class SaturationValue(
    val saturation: Float = 1f,
    val value: Float = 1f
)
