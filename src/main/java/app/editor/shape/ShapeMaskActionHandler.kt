/*
 * Lets a shape picker read, set or clear the mask selection and check whether it is locked.
 */
package app.editor.shape

import app.mask2.MaskState
import app.solvetec.ShapeKind

interface ShapeMaskActionHandler {
    fun getSelection(): MaskState

    fun selectShape(shapeMaskOption: ShapeKind)

    fun clearSelection()

    fun dismiss()

    fun isSelectionLocked(): Boolean
}
