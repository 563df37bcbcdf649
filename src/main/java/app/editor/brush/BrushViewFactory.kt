/*
 * Single-method factory, usable as a lambda, that builds a BrushView from a Context.
 */
package app.editor.brush

import android.content.Context
import drawtool.BrushView

internal fun interface BrushViewFactory {
    fun createBrushView(context: Context): BrushView
}
