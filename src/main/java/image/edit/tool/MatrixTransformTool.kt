/*
 * Applies the registered MatrixTransformers to a private copy of the given Matrix, feeding them
 * the current positions of at most the first two tracked pointer ids.
 */
package image.edit.tool

import android.graphics.Matrix
import android.graphics.PointF
import android.view.MotionEvent
import transformer.MatrixTransformer

/**
 * マトリクス操作をするツール
 *
 */
class MatrixTransformTool(matrix: Matrix, private val pointIds: List<Int>)
    : EditingTool<Matrix>(Matrix(matrix)) {

    /**
     * Android returns -1 when the id is not among the event's pointers.
     */
    private fun getPointerIndex(id: Int, event: MotionEvent) : Int {
        return event.findPointerIndex(id)
    }

    private var transformers = arrayListOf<MatrixTransformer<Matrix>>()

    override fun onTouchDown(event: MotionEvent) {

        if(pointIds.isEmpty()) {
            //タッチポインタがない場合は何もしない
            return
        }
        // Holds zero, one or two points in pointIds order. With pointIds [3, 5] and only pointer 5
        // down, it holds one point, the one for id 5.
        val touchePoints = arrayListOf<PointF>()

        val pIndex0 = getPointerIndex(pointIds[0], event)

        if(pIndex0 >= 0) {
            //ポインタが画面上にあった場合
            touchePoints.add(PointF(event.getX(pIndex0), event.getY(pIndex0)))
        }

        if(pointIds.size >= 2) {
            val pIndex1 = getPointerIndex(pointIds[1], event)
            if(pIndex1 >= 0) {
                //ポインタが画面上にあった場合
                touchePoints.add(PointF(event.getX(pIndex1), event.getY(pIndex1)))
            }
        }

        // Transformers run in the order they were added, and each one mutates the same matrix.
        transformers.forEach {
            it.transform(editingObject, touchePoints)
        }
        super.onTouchDown(event)
    }

    fun addTransformer(transformer: MatrixTransformer<Matrix>) {
        transformers.add(transformer)
    }
}
