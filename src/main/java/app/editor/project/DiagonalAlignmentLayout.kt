/*
 * Stacks a full-size element container under an inflated alignment-hint overlay and sizes both
 * diagonal hint views to the diagonal of the shorter side. That sizing runs once, either at once
 * if already laid out or from a one-shot layout listener. Clipping is off on this layout and the
 * container so children can draw past their bounds.
 */
package app.editor.project

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import databinding.AlignmentHintBinding
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.sqrt

class DiagonalAlignmentLayout(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

  constructor(context: Context) : this(context, null, 0)

  /**
   * Inflated without a parent, so its root is added by hand in init with explicit layout params.
   */
  private val alignmentHintBinding = AlignmentHintBinding.inflate(LayoutInflater.from(context))

  val elementsLayout = FrameLayout(context)

  init {
    // Added before the hint root, so the hint overlay draws above the elements.
    addView(elementsLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    addView(alignmentHintBinding.root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

    clipChildren = false
    clipToPadding = false

    elementsLayout.apply {
      clipChildren = false
      clipToPadding = false
    }

    // The diagonal hints must span the diagonal of the shorter side.
    if (isLaidOut && !isLayoutRequested) {
      // Example: a 1000×600 view gives ceil(600 × 1.41421…) = ceil(848.5) = 849 px for each hint's
      // height.
      val diagonalHeight = ceil(min(width, height) * sqrt(2.0)).toInt()
      alignmentHintBinding.clockwiseDiagonalAlignmentHint.apply {
        updateLayoutParams<ViewGroup.LayoutParams> {
          height = diagonalHeight
        }
      }
      alignmentHintBinding.counterClockDiagonalAlignmentHint.apply {
        updateLayoutParams<ViewGroup.LayoutParams> {
          height = diagonalHeight
        }
      }
    } else {
      addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
          view: View,
          left: Int, top: Int, right: Int, bottom: Int,
          oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
          // Removed first so the hints are sized only on the first layout pass, not on later size
          // changes.
          view.removeOnLayoutChangeListener(this)
          val diagonalHeight = ceil(min(view.width, view.height) * sqrt(2.0)).toInt()
          alignmentHintBinding.clockwiseDiagonalAlignmentHint.apply {
            updateLayoutParams<ViewGroup.LayoutParams> {
              height = diagonalHeight
            }
          }
          alignmentHintBinding.counterClockDiagonalAlignmentHint.apply {
            updateLayoutParams<ViewGroup.LayoutParams> {
              height = diagonalHeight
            }
          }
        }
      })
    }
  }

  val alignmentHintLayoutBinding: AlignmentHintBinding
    get() = alignmentHintBinding
}
