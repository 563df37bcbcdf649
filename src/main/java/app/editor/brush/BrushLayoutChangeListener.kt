/*
 * Restores the view model's current paths into a brush view once it has been laid out.
 */
package app.editor.brush

import android.view.View
import drawtool.BrushView

internal class BrushLayoutChangeListener(
    private val brushViewModel: BrushHistoryViewModel,
): View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removing itself first limits the restore to one run; the cast throws if the listener is
        // attached to any other view type.
        v.removeOnLayoutChangeListener(this)

        (v as BrushView).brushOperationManager.replacePaths(brushViewModel.currentPaths)
    }
}
