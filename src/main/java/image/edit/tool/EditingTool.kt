/*
 * Base class for touch tools that hold the object they edit. Subclasses override the touch
 * handlers and call super so that the callbacks fire and the down count grows.
 */
package image.edit.tool

import android.view.MotionEvent

/**
 * タッチイベントに応じて編集対象を操作するツールの基底クラス
 *
 */
open class EditingTool<out T>(
    val editingObject: T
) {
    companion object {
        const val MAX_POINTERS = 8;
    }

    var onTouchUpAction: () -> Unit = {}
    private var touchCount = 0L
    var onTouchDownAction: () -> Unit = {}

    open fun onTouchDown(event: MotionEvent) {
        touchCount++
        onTouchUpAction()
    }

    open fun onTouchUp(event: MotionEvent) {
        onTouchDownAction()
    }

    /**
     * Becomes true from the third onTouchDown call on, because the count is then 3 and 3 > 2.
     */
    fun isDragged(): Boolean {
        return touchCount > 2
    }
}
