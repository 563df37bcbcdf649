package units

import android.content.Context
import android.util.TypedValue

/** This size in pixels, in sp of [context]'s display and font scale. */
fun Float.convertUnit(context: Context): Float =
    TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_SP, this, context.resources.displayMetrics)
