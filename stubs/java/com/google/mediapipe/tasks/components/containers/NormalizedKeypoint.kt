// Stand-in for MediaPipe's normalized point (MediaPipe is not served): x and y in 0..1 of the
// image's width and height.
package com.google.mediapipe.tasks.components.containers

class NormalizedKeypoint private constructor(val x: Float, val y: Float) {
    companion object {
        @JvmStatic
        fun create(x: Float, y: Float): NormalizedKeypoint = NormalizedKeypoint(x, y)
    }
}
