/*
 * Renders one frame onto a fresh canvas of output size. It scales the source bitmap by a Fit
 * scale, applies the caller's matrix, draws the editor elements at the given time, then crops the
 * result to the usecase's stamp area and target size.
 */
package animatedsticker.apng

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.Size
import app.extension.ScaleType
import com.linecorp.usersticker.app.extension.computeScale
import com.linecorp.usersticker.app.extension.renderToSize
import com.linecorp.usersticker.editor.element.project.ElementTransformSource
import com.linecorp.usersticker.editor.element.project.drawAllElements
import kotlin.time.Duration

internal class BitmapTransformer(
  private val outputSize: Size,
  private val usecase: ApngEncodeUsecase,
  private val elements: List<ElementTransformSource>
) : ApngEncodeUsecase.BitmapTransform {
  override suspend fun transformBitmap(
    duration: Duration,
    bitmap: Bitmap,
    matrix: Matrix
  ): Bitmap {
    // A zero-sized input is rejected with IllegalArgumentException before any allocation.
    require(bitmap.width > 0 && bitmap.height > 0) {
      "Either of the bitmap dimension is less than 0: [${bitmap.width}, ${bitmap.height}]"
    }
    // A new ARGB_8888 buffer is allocated on each call, and the input bitmap is never drawn into.
    val outputBuffer = Bitmap.createBitmap(outputSize.width, outputSize.height, Bitmap.Config.ARGB_8888)
    val bitmapSize = Size(bitmap.width, bitmap.height)
    val scale = bitmapSize.computeScale(outputSize, type = ScaleType.Fit)
    // postScale then postConcat applies the fit scale first, so the caller's matrix acts on the
    // already scaled image.
    val transformMatrix = Matrix().apply {
      postScale(scale, scale)
      postConcat(matrix)
    }
    val canvas = Canvas(outputBuffer)
    canvas.drawBitmap(bitmap, transformMatrix, null)
    // Elements are drawn after the frame, so they sit on top of it, placed for the given time.
    canvas.drawAllElements(elements, duration, usecase.paint)
    val croppedBuffer = outputBuffer.renderToSize(
      usecase.targetSize(usecase.encodeConfig),
      usecase.stampAreaRect(usecase.encodeConfig),
      false
    )
    return croppedBuffer
  }

}
