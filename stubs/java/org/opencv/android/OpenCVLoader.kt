// OpenCV's Android glue (the Android SDK of OpenCV is not served): the library itself comes from
// the served org.openpnp:opencv, whose jar carries the native library for this machine.
package org.opencv.android

object OpenCVLoader {
    /** Loads OpenCV's native library once; false when it can't be loaded here. */
    @JvmStatic
    fun initLocal(): Boolean = runCatching { nu.pattern.OpenCV.loadLocally() }.isSuccess
}
