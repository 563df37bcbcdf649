/*
 * Models a chat room background as either a solid Compose color or a drawable resource, defaulting
 * to a sample image.
 */
package app.theme

import app.R
import androidx.compose.ui.graphics.Color

sealed class BackgroundConfig {
    data class ColorType(val color: Color) : BackgroundConfig()

    data class ImageType(val resId: Int) : BackgroundConfig()

    companion object {
        val default: ImageType = ImageType(R.drawable.bg_chat_sample)
    }
}
