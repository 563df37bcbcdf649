/*
 * Declares the abstract contract for a ConstraintLayout subclass that exposes an edit area view,
 * reports that view's local bounds through a settable callback, and applies a scrim chosen by mode
 * and aspect ratio.
 */
package editor.ui

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

abstract class EditorAreaLayout : ConstraintLayout {
    abstract val editAreaView: View?

    abstract var onEditAreaLocalBoundsChanged: (RectF) -> Unit

    enum class ScrimMode {
        NONE,
        VERTICAL,
        HORIZONTAL
    }

    abstract fun applyScrim(scrimMode: ScrimMode, aspectRatio: Float)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
