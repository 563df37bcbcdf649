package app.editor.brush

import android.view.View
import com.linecorp.usersticker.brush.BrushView

class BrushLayoutChangeListener(
    private val brushViewModel: BrushViewModel,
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
        // Removed first so paths are replaced on only the first layout after registration.
        v.removeOnLayoutChangeListener(this)

        (v as BrushView).brushOperationManager.replacePaths(brushViewModel.currentPaths)
    }
}
