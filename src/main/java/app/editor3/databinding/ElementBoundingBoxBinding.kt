/*
 * Inflates the bounding-box layout and returns its root along with the delete, flip, color and
 * orientation views already looked up, so callers reach them as typed properties. The constructor
 * is private, so inflate is the only way to get an instance.
 */
package app.editor3.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.editor3.R

/**
 * The views of res/layout/element_bounding_box.xml, as a view-binding class names them.
 */
class ElementBoundingBoxBinding private constructor(
    val root: ConstraintLayout,
    val toolDelete: ImageView,
    val toolFlipHorizontal: ImageView,
    val toolChangeColor: ImageView,
    val orientationIcon: ImageView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ElementBoundingBoxBinding {
            // With no parent and attachToRoot false, the caller must add root to a hierarchy
            // itself; the cast fails unless the layout's root is a ConstraintLayout.
            val root = inflater.inflate(R.layout.element_bounding_box, null, false) as ConstraintLayout
            return ElementBoundingBoxBinding(
                root,
                root.requireViewById<ImageView>(R.id.tool_delete),
                root.requireViewById<ImageView>(R.id.tool_flip_horizontal),
                root.requireViewById<ImageView>(R.id.tool_change_color),
                root.requireViewById<ImageView>(R.id.orientation_icon),
            )
        }
    }
}
