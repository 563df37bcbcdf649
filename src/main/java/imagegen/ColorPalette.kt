/*
 * Maps each palette to an Android color constant, and fromValue turns an integer code from 1 to 6
 * into a palette, falling back to JP_ANIME for any other code.
 */
package imagegen

import android.graphics.Color

// Define available color palettes
enum class ColorPalette(val colorValue: Int) {
    JP_ANIME(Color.MAGENTA),
    MANGA(Color.CYAN),
    WATERCOLOR(Color.YELLOW),
    SKETCH(Color.BLUE),
    PIXEL_AR(Color.GREEN),
    POPUP_ART(Color.RED);

    companion object {
        fun fromValue(value: Int): ColorPalette {
            // Codes are one-based and separate from the ordinal, e.g. 4 gives SKETCH (ordinal 3),
            // while 0, 7 or a negative code gives JP_ANIME.
            return when(value) {
                1 -> JP_ANIME
                2 -> MANGA
                3 -> WATERCOLOR
                4 -> SKETCH
                5 -> PIXEL_AR
                6 -> POPUP_ART
                else -> JP_ANIME
            }
        }
    }
}
