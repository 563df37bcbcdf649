package editor.ui

import android.content.Context
import util.dpToPx as toPx

/** Converts lengths between dp and pixels of a context's display. */
object UnitConverter {
    fun dpToPx(dp: Float, context: Context): Float = dp.toPx(context)

    fun pxToDp(px: Float, context: Context): Float = px / context.resources.displayMetrics.density
}
