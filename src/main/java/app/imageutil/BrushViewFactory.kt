/*
 * Applies a Gaussian blur to a bitmap with OpenCV, converting it to a Mat and back through the
 * MatConversions helpers, after loading OpenCV when the object is built.
 */
package app.imageutil

import android.graphics.Bitmap
import selrolin.MatConversions
import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class BrushViewFactory : MatConversions {

    init {
        // Initializes OpenCV.
        OpenCVLoader.initLocal()
    }
    fun blur(sourceBitmap: Bitmap, sigma: Double = 2.5): Bitmap {
        val inputMat = sourceBitmap.bitmapToMat()
        val output = Mat()
        try {
            // A 0×0 kernel size makes OpenCV derive the kernel from sigma.
            Imgproc.GaussianBlur(inputMat, output, Size(0.0, 0.0), sigma)
            return output.matToBitmap()
        } finally {
            inputMat.release()
            output.release()
        }
    }
}
