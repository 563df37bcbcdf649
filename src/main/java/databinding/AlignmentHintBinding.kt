package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.R

/**
 * The views of res/layout/alignment_hint.xml, as a view-binding class names them.
 */
class AlignmentHintBinding private constructor(
    val root: FrameLayout,
    val horizontalCenterAlignmentHint: View,
    val verticalCenterAlignmentHint: View,
    val horizontalAngleAlignmentHint: View,
    val verticalAngleAlignmentHint: View,
    val clockwiseDiagonalAlignmentHint: View,
    val counterClockDiagonalAlignmentHint: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): AlignmentHintBinding {
            val root = inflater.inflate(R.layout.alignment_hint, null, false) as FrameLayout
            return AlignmentHintBinding(
                root,
                root.findViewById<View>(R.id.horizontal_center_alignment_hint)!!,
                root.findViewById<View>(R.id.vertical_center_alignment_hint)!!,
                root.findViewById<View>(R.id.horizontal_angle_alignment_hint)!!,
                root.findViewById<View>(R.id.vertical_angle_alignment_hint)!!,
                root.findViewById<View>(R.id.clockwise_diagonal_alignment_hint)!!,
                root.findViewById<View>(R.id.counter_clock_diagonal_alignment_hint)!!,
            )
        }
    }
}
