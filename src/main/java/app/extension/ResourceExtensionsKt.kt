/*
 * Converts dimension resources and dp values to pixels for a Context or a View.
 */
package app.extension

import android.content.Context
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.annotation.Px

@Dimension
fun Context.getDimensionPixels(@DimenRes resource: Int) =
    resources.getDimensionPixelSize(resource)

@Dimension
fun View.getViewDimensionPixels(@DimenRes resource: Int) =
    resources.getDimensionPixelSize(resource)

@Px
fun Context.dpToPx(value: Int): Int {
    val density = resources.displayMetrics.density
    // Truncates toward zero, e.g. 3 dp at density 1.5 gives 4 px.
    return (value * density).toInt()
}

@Px
fun View.viewDpToPx(value: Int): Int {
    return context.dpToPx(value)
}
