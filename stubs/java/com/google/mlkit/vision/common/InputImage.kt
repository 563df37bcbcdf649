// A stand-in for ML Kit's InputImage (ML Kit is not served): it holds the bitmap that the face
// detector stand-in (../face/FaceDetection.kt) reads. Members that app/imageutil/FaceProcessor.kt calls only.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = InputImage(bitmap, rotationDegrees)
    }
}
