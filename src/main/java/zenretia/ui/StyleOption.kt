/*
 * Pairs an art style with the thumbnail drawable and the two colors used to show it as a choice.
 */
package zenretia.ui

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import imagegen.ArtStyle

internal data class StyleOption(
    @DrawableRes val thumbnail: Int,
    val style: ArtStyle,
    val backgroundColor: Color,
    val imageBorderColor: Color
)
