// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.views.abstracts.BaseRecyclerView

/** A slider between min and max, in steps. */
class SeekSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface SeekListener {
        fun onOnSeekBarValueChange(seekSlider: SeekSlider, value: Float)
        fun onOnSeekBarThumbLeaved(seekSlider: SeekSlider, value: Float)
    }
    interface OnSeekBarChangeListener : SeekListener
    interface a_2 : SeekListener
    private var listener: SeekListener? = null
    var min = 0f
    var max = 1f
    var steps = 100
    /** The value at which the setting does nothing. */
    var neutralStartPoint = 0f
    fun m(min: Float, max: Float) { this.min = min; this.max = max }
    /** A value the thumb snaps to. */
    var snapValue = Float.NaN
    private var current = 0f
    /** Setting the value tells the listener, as a drag of the thumb does. */
    var value: Float
        get() = current
        set(v) { current = v.coerceIn(min, max); listener?.onOnSeekBarValueChange(this, current) }
    var percentageProgress: Float
        get() = if (max > min) (current - min) / (max - min) else 0f
        set(p) { current = min + p * (max - min) }
    fun setOnSeekBarChangeListener(listener: SeekListener?) { this.listener = listener }
    override fun onDraw(canvas: Canvas) {
        val paint = Paint().apply { color = Color.DKGRAY; strokeWidth = 6f }
        canvas.drawLine(0f, height / 2f, width.toFloat(), height / 2f, paint)
        canvas.drawCircle(width * percentageProgress, height / 2f, 12f, paint)
    }
}

/** A panel part that the user drags open. */
class DraggableExpandView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var expanded = false
    var dragEnabled = false
    fun collapse() { expanded = false }
    fun c() = collapse()
    fun d(enabled: Boolean) { dragEnabled = enabled }
}

/** Shows the brush's size and hardness. */
class BrushToolPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    class RelativeContext(private val view: View) { fun toRelativeSize(size: Float): Double = size.toDouble() / (view.width.coerceAtLeast(1)) }
    val relativeContext = RelativeContext(this)
    var size = 0f
    var hardness = 0f
    fun redraw() = invalidate()
    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, size * width / 2f, Paint().apply { color = Color.BLACK; alpha = (128 + 127 * hardness).toInt() })
    }
}

open class GridListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    BaseRecyclerView(context, attrs, defStyle) {
    init { layoutManager = GridLayoutManager(context, 4) }
}

open class VerticalListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    BaseRecyclerView(context, attrs, defStyle) {
    init { layoutManager = LinearLayoutManager(context) }
}

/** A panel that opens ([b]) and closes ([a]). */
class ExpandableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun b() { visibility = View.VISIBLE }
    fun a() { visibility = View.GONE }
}

/** A question in a dialog; the answer (true for the first button) goes to the callback set with [g]. */
class x_2(private val context: Context) {
    private var callback: (Boolean) -> Unit = {}
    fun g(callback: (Boolean) -> Unit) = apply { this.callback = callback }
    fun i(anchor: View?, title: String, message: String, yes: String, no: String) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(yes) { _, _ -> callback(true) }.setNegativeButton(no) { _, _ -> callback(false) }.show()
    }
}
