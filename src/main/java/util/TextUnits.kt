package util

import android.content.Context
import android.util.TypedValue
import java.text.BreakIterator

/** This value in dp, in pixels of [context]'s display. */
fun Float.dpToPx(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)

/** This value in sp, in pixels of [context]'s display and font scale. */
fun Float.spToPx(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, context.resources.displayMetrics)

/** The characters of [text] as the reader sees them (grapheme clusters), in order. */
fun splitCharacters(text: String): List<String> {
    val iterator = BreakIterator.getCharacterInstance().apply { setText(text) }
    val characters = mutableListOf<String>()
    var start = iterator.first()
    var end = iterator.next()
    while (end != BreakIterator.DONE) {
        characters += text.substring(start, end)
        start = end
        end = iterator.next()
    }
    return characters
}

/** [size] in pixels of an image drawn for [scale] times the density, as a size in dp. */
fun scaledDpSize(size: androidx.compose.ui.geometry.Size, scale: Float): androidx.compose.ui.unit.DpSize =
    androidx.compose.ui.unit.DpSize(androidx.compose.ui.unit.Dp(size.width / scale), androidx.compose.ui.unit.Dp(size.height / scale))
