package app.trimming

import android.graphics.Matrix

/**
 * Implementations pass the matrix on to the trimming state they switch to.
 */
interface MatrixActions {
    fun onApply(imageMatrix: Matrix) // invoke this onclick of trace
    fun onCancel(imageMatrix: Matrix) // invoke this onclick of grabcut
    fun onReset(imageMatrix: Matrix) // invoke this onclick of image eraser
}
