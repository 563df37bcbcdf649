package brush.model

import androidx.annotation.DrawableRes

/**
 * How a brush shows in the brush list: an icon, tinted with the brush's colour.
 */
sealed interface BrushType {
    data class Icon(@DrawableRes val iconRes: Int) : BrushType
}
