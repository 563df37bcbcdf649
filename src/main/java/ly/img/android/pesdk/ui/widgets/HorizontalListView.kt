/*
 * A horizontal RecyclerView for option lists that can scroll a given entry into view and halves
 * horizontal fling speed. A custom layout manager reports each finished layout pass, so a scroll
 * requested before the first layout is retried once items exist. On Android Q and later, each
 * layout excludes the left and right system gesture strips so edge swipes reach the list. Touches
 * with more than one pointer, or with the event time in `ignoredEventTime`, are rejected.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import animators.ListItemAnimator
import kotlin.math.min
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.BaseRecyclerView
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.EmptyAdapter
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import resources.Styleable

open class HorizontalListView @JvmOverloads @Throws(StateHandler.StateHandlerNotFoundException::class) constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : BaseRecyclerView(
  context, attrs, defStyle
) {

  /**
   * Two reusable rectangles, one for the left edge strip and one for the right, refilled in
   * onLayout instead of allocated per pass.
   */
  private val systemGestureRects = listOf(Rect(), Rect())
  /**
   * Only the horizontal fling velocity is scaled: 3000 px/s becomes 1500.
   */
  protected var velocityMultiplier = 0.5
  val linearLayoutManager = LinearLayoutManager(context)

  init {
    // An adapter is set before any caller supplies one; onDetachedFromWindow sets an EmptyAdapter
    // again.
    super.setAdapter(EmptyAdapter())
    var isAnimated = false
    if (attrs != null) {
      val a = context.theme.obtainStyledAttributes(
        attrs, Styleable.HorizontalListView, defStyle, 0
      )
      isAnimated = a.getBoolean(
        Styleable.HorizontalListView_animated,
        isAnimated
      )
      a.recycle()
    }

    linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
    linearLayoutManager.setItemPrefetchEnabled(true)
    // A count of 0 asks for no extra items to be prefetched on the first layout.
    linearLayoutManager.setInitialPrefetchItemCount(0)
    layoutManager = linearLayoutManager

    setAnimated(isAnimated)
  }

  /**
   * Scrolls to the given list entry with an offset.
   *
   * @param dataSource the list entry
   * @param offset     the offset in pixel
   */
  open fun scrollToItemWithOffset(
    dataSource: DataSourceInterface,
    offset: Int
  ) {

    val adapter = adapter
    if (adapter is OptionAdapter) {
      val position = adapter.indexOf(dataSource)
      linearLayoutManager.scrollToPositionWithOffset(position, offset)
    }
  }

  fun scrollItemToVisibleAreaInstantly(dataSource: DataSourceInterface) {
    scrollItemToVisibleArea(dataSource, false, true)
  }

  /**
   * scroll the item to visibility.
   */
  open fun scrollItemToVisibleArea(
    dataSource: DataSourceInterface,
    smooth: Boolean = false,
    smoothNext: Boolean = true
  ) {
    val adapter = adapter
    if (adapter is OptionAdapter) {
      // A negative result means no child is laid out yet, so the index cannot be brought into view
      // yet.
      if (linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
        val index = adapter.indexOf(dataSource)

        if (smooth) {
          smoothScrollToPosition(index)
        } else {
          if (smoothNext && childCount > 0) {
            // Targets the entry after the requested one, clamped to the last index, so one
            // following item is revealed too: index 4 of 10 gives 5, index 9 of 10 stays 9.
            smoothScrollToPosition(min(index + 1, adapter.itemCount - 1))
          } else {
            val i = min(index + 1, adapter.itemCount - 1)
            val off = 0
            val f = linearLayoutManager.findFirstVisibleItemPosition()
            val l = linearLayoutManager.findLastVisibleItemPosition()
            // Jumps only when the target lies outside the visible range: with items 2..6 visible
            // and i = 7, item 7 is placed at the start; with i = 4 nothing moves.
            if (f > i || i > l) {
              linearLayoutManager.scrollToPositionWithOffset(
                i, off
              )
            }
          }
        }
      } else {
        // retry once the layout manager has completed a layout pass
        linearLayoutManager.setLayoutCompleteListener(object : LayoutCompleteListener {
          override fun onLayoutCompleted(state: RecyclerView.State) {
            scrollItemToVisibleArea(
              dataSource,
              smooth,
              smoothNext
            )
            // The listener clears itself, so the retry runs after only one layout pass.
            linearLayoutManager.setLayoutCompleteListener(null)
          }
        })
      }
    }
  }

  override fun fling(velocityX: Int, velocityY: Int): Boolean {
    return super.fling((velocityX * velocityMultiplier).toInt(), velocityY)
  }

  fun setupItemAnimator() {
    val animator = ListItemAnimator()
    animator.addDuration = 300
    animator.removeDuration = 0
    animator.moveDuration = 300
    animator.changeDuration = 300
    itemAnimator = animator
  }

  open fun startSmoothScroll(
    position: Int,
    anchorMiddle: Boolean
  ) {
    // Centering scroller when anchorMiddle is true, otherwise the default snap with the same fixed
    // short timing.
    val smoothScroller = if (anchorMiddle) CenterSmoothScroller(context) else FastSmoothScroller(context)

    smoothScroller.targetPosition = position
    val layoutManager = layoutManager
    layoutManager?.startSmoothScroll(smoothScroller)
  }

  override fun smoothScrollToPosition(position: Int) {
    startSmoothScroll(position, false)
  }

  override fun onDetachedFromWindow() {
    // The adapter is swapped for an EmptyAdapter before the superclass detach runs.
    super.setAdapter(EmptyAdapter())
    super.onDetachedFromWindow()
  }

  public override fun onLayout(
    changedCanvas: Boolean,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
  ) {
    super.onLayout(changedCanvas, left, top, right, bottom)
    // let the user swipe from the borders
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
    val insets = rootView.rootWindowInsets.systemGestureInsets

    // Left strip spans from x 0 to the left gesture inset; the right strip covers the last
    // insets.right pixels of the width.
    systemGestureRects[0].set(0, 0, insets.left, height)
    systemGestureRects[1].set(width - insets.right, 0, width, height)
    setSystemGestureExclusionRects(systemGestureRects)
  }


  /**
   * Final, so subclasses cannot replace the layout manager that scrollItemToVisibleArea and
   * scrollToItemWithOffset use.
   */
  final override fun setLayoutManager(value: LayoutManager?) {
    super.setLayoutManager(value)
  }

  override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
    super.setAdapter(adapter)
  }

  open fun setAdapter(adapter: OptionAdapter?) {
    super.setAdapter(adapter)
  }

  interface LayoutCompleteListener {
    fun onLayoutCompleted(state: RecyclerView.State)
  }

  /**
   * Layout manager that notifies a listener after each completed layout pass.
   */
  inner class LinearLayoutManager(context: Context) : androidx.recyclerview.widget.LinearLayoutManager(context) {
    private var layoutCompleteListener: LayoutCompleteListener? = null

    fun setLayoutCompleteListener(layoutCompleteListener: LayoutCompleteListener?) {
      this.layoutCompleteListener = layoutCompleteListener
    }

    override fun onLayoutCompleted(state: RecyclerView.State) {
      super.onLayoutCompleted(state)
      layoutCompleteListener?.onLayoutCompleted(state)
    }
  }

  companion object {

    /**
     * Shared across all instances: a touch event whose eventTime matches this value is refused by
     * every list.
     */
    @JvmField
    var ignoredEventTime = -1L
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    val ignored = (ignoredEventTime == event.eventTime)
    // Multi-pointer events return false without reaching RecyclerView scrolling.
    return if (ignored) false else event.pointerCount == 1 && super.onTouchEvent(event)
  }

  private open class FastSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    /**
     * Returns a fixed duration no matter the distance: 5 for sub-pixel moves, 60 otherwise.
     */
    override fun calculateTimeForScrolling(dx: Int) = if (dx < 1) 5 else 60
  }

  private class CenterSmoothScroller(context: Context) : FastSmoothScroller(context) {

    /**
     * Ignores snapPreference and returns the shift between centers: box 0..1000 and view 100..200
     * give 500 − 150 = 350.
     */
    override fun calculateDtToFit(
      viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int,
      snapPreference: Int
    ): Int = (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
  }

  fun setAnimated(animate: Boolean) {
    if (animate) setupItemAnimator() else itemAnimator = null
  }
}
