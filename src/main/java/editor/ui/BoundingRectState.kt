/*
 * Holds the editor overlay's geometry as Compose mutable state, so composables that read a getter
 * recompose when the matching setter runs. The raw rects are written separately. The window rect
 * is then combined with the view transform, the editor rect, the horizontal insets and the right
 * edge of bottomBound to derive rects in editor-local coordinates. Each derived result is null
 * until the inputs it needs have been set.
 */
package editor.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect

class BoundingRectState {
    private val windowRect = mutableStateOf<Rect?>(null)
    private val topBound = mutableStateOf<Rect?>(null)
    private val anchorRect = mutableStateOf<Rect?>(null)
    private val editorRect = mutableStateOf<Rect?>(null)
    private val transform = mutableStateOf(ViewTransformInfo.Identity)
    private val isVisible = mutableStateOf(false)
    private val insets = mutableStateOf(HorizontalInset())
    private val bottomBound = mutableStateOf<Rect?>(null)
    private val selectedRect = mutableStateOf<Rect?>(null)
    private val dragRect = mutableStateOf<Rect?>(null)
    private val stableRect = mutableStateOf<Rect?>(null)

    /**
     * Left is used as an absolute minimum x, while right is subtracted from bottomBound's right
     * edge.
     */
    data class HorizontalInset(
        val left: Float = 0f,
        val right: Float = 0f
    )

    fun getWindowRect(): Rect? = windowRect.value
    fun getTopBound(): Rect? = topBound.value
    fun getAnchorRect(): Rect? = anchorRect.value
    fun getEditorRect(): Rect? = editorRect.value
    fun getTransform(): ViewTransformInfo = transform.value
    fun isVisible(): Boolean = isVisible.value
    fun getInsets(): HorizontalInset = insets.value
    fun getBottomBound(): Rect? = bottomBound.value
    fun getSelectedRect(): Rect? = selectedRect.value
    fun getDragRect(): Rect? = dragRect.value
    fun getStableRect() : Rect? = stableRect.value

    fun setTopBound(rect: Rect?) {
        topBound.value = rect
    }

    fun setAnchorRect(rect: Rect?) {
        anchorRect.value = rect
    }

    fun setEditorRect(rect: Rect?) {
        editorRect.value = rect
    }

    fun setWindowRect(rect: Rect?) {
        windowRect.value = rect
    }

    fun setTransform(transform: ViewTransformInfo) {
        this.transform.value = transform
    }

    fun setVisible(visible: Boolean) {
        this.isVisible.value = visible
    }

    fun setInsets(insets: HorizontalInset) {
        this.insets.value = insets
    }

    fun setBottomBound(rect: Rect?) {
        bottomBound.value = rect
    }

    fun setSelectedRect(rect: Rect?) {
        selectedRect.value = rect
    }

    fun setDragRect(rect: Rect?) {
        dragRect.value = rect
    }

    fun setStableRect(rect: Rect?) {
        stableRect.value = rect
    }

    /**
     * Scale enlarges the raw window rect around its center before the translation shifts it.
     */
    private fun transformedWindowRect(): Rect? {
        val rect = windowRect.value ?: return null
        return rect.translateAndScale(
            translationX = getTransform().translationX,
            translationY = getTransform().translationY,
            scale = getTransform().scale
        )
    }

    private fun clampWindowRect(): Rect? {
        val transformed = transformedWindowRect() ?: return null
        val editor = getEditorRect() ?: return null

        // If the two rects do not overlap, the result has right <= left or bottom <= top, so the
        // check below returns null.
        val targetRect = editor.intersect(transformed)

        // Example: with insets 16 and 16 and a bottomBound right of 400, x is clamped to 16..384;
        // without bottomBound only the left side is limited.
        val left = targetRect.left.coerceAtLeast(insets.value.left)
        val maxX = (bottomBound.value?.right ?: Float.POSITIVE_INFINITY) - insets.value.right
        val right = targetRect.right.coerceAtMost(maxX)

        // The vertical extent comes only from the intersection, and the insets can also close the
        // horizontal range; either case yields null.
        if (right > left && targetRect.bottom > targetRect.top) {
            return targetRect.copy(left = left, right = right)
        }

        return null
    }

    /**
     * Applies the same horizontal clamp to the editor rect alone; its top and bottom are neither
     * changed nor checked.
     */
    fun clampEditorRect(): Rect? {
        val editor = getEditorRect() ?: return null

        val left = editor.left.coerceAtLeast(insets.value.left)
        val maxX = (bottomBound.value?.right ?: Float.POSITIVE_INFINITY) - insets.value.right
        val right = editor.right.coerceAtMost(maxX)

        if (right > left) {
            return editor.copy(left = left, right = right)
        }

        return null
    }

    /**
     * Does no clipping and ignores the transform; it only shifts the raw window rect into
     * editor-local coordinates. Example: a window at 100,200 of size 50x40 with the editor at
     * 20,30 gives 80,170 of size 50x40.
     */
    fun computeEditorWindowIntersection(): Rect? {
        val editor = getEditorRect() ?: return null
        val window = getWindowRect() ?: return null

        return Rect(
            window.topLeft - editor.topLeft,
            window.size
        )
    }

    /**
     * Takes the transformed, editor-clipped and inset-clamped window rect and expresses it
     * relative to the editor's top-left corner.
     */
    fun computeEditorClampedIntersection(): Rect? {
        val editor = getEditorRect() ?: return null
        val clamped = clampWindowRect() ?: return null

        return Rect(
            clamped.topLeft - editor.topLeft,
            clamped.size
        )
    }
}
