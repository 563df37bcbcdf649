package gesture

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Zooms the view last touched down on ([onDown]) with the pinches of the touches handed on
 * ([onTouchEvent]).
 */
class EditorGestureDetector(context: Context) {
    private var target: View? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val view = target ?: return false
            view.scaleX *= detector.scaleFactor
            view.scaleY *= detector.scaleFactor
            return true
        }
    })

    fun onDown(v: View) {
        target = v
    }

    fun onTouchEvent(event: MotionEvent): Boolean = scaleDetector.onTouchEvent(event)
}
