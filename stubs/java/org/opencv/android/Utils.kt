// OpenCV's Android glue (the Android SDK of OpenCV is not served): copies between an Android
// Bitmap (ARGB_8888) and an OpenCV Mat of RGBA (CV_8UC4) pixels, or of gray (CV_8UC1) ones.
package org.opencv.android

import android.graphics.Bitmap
import android.graphics.Color
import org.opencv.core.CvType
import org.opencv.core.Mat

object Utils {
    /** [mat] becomes the bitmap's pixels as 8-bit RGBA. */
    @JvmStatic
    fun bitmapToMat(bitmap: Bitmap, mat: Mat) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val bytes = ByteArray(pixels.size * 4)
        pixels.forEachIndexed { i, pixel ->
            bytes[i * 4] = Color.red(pixel).toByte()
            bytes[i * 4 + 1] = Color.green(pixel).toByte()
            bytes[i * 4 + 2] = Color.blue(pixel).toByte()
            bytes[i * 4 + 3] = Color.alpha(pixel).toByte()
        }
        mat.create(bitmap.height, bitmap.width, CvType.CV_8UC4)
        mat.put(0, 0, bytes)
    }

    /** Draws [mat] (8-bit RGBA or gray, the bitmap's size) into [bitmap]. */
    @JvmStatic
    fun matToBitmap(mat: Mat, bitmap: Bitmap) {
        require(mat.cols() == bitmap.width && mat.rows() == bitmap.height) { "Mat and bitmap sizes differ" }
        val channels = mat.channels()
        require(channels == 1 || channels == 4) { "Only gray or RGBA mats are drawn" }
        val bytes = ByteArray(mat.cols() * mat.rows() * channels)
        mat.get(0, 0, bytes)
        val pixels = IntArray(mat.cols() * mat.rows()) { i ->
            fun at(c: Int) = bytes[i * channels + c].toInt() and 0xFF
            if (channels == 1) Color.rgb(at(0), at(0), at(0)) else Color.argb(at(3), at(0), at(1), at(2))
        }
        bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }
}
