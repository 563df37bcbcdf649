/*
 * Lets list rows be swiped left to delete, drawing a coloured strip with a label behind the row
 * and fading the row out as it moves. A swipe is allowed only when isSwipeEnabled is set, no swipe
 * is in progress and the per-row predicate accepts the row. When a swipe starts,
 * shouldBlockSwipeAction is set and a pair carrying the callback that clears it is pushed to
 * buttonLockSubject. onSwiped then rebinds the row while the block is still set, or passes the
 * position to onItemSwiped once it has been cleared. clearView resets both flags when the
 * interaction ends.
 */
package com.linecorp.usersticker.adapter.touchhelper

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import b.i.e.a
import com.linecorp.usersticker.R
import com.linecorp.usersticker.adapter.BaseAdapter
import e.a.b.m.c_2

class DeleteItemTouchHelperCallback<E>(val buttonLockSubject: c_2<Pair<Any, (Int) -> Unit>>, val adapter: BaseAdapter<E>,
                                       val shouldPerformSwipe: (RecyclerView.ViewHolder) -> Boolean = { false },
                                       val onItemSwiped: (Int) -> Unit) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private var isDoingSwipeAction = false
    private var shouldBlockSwipeAction = false
    // Sent out through buttonLockSubject; calling it with any Int lifts the block, so a completed
    // swipe is reported to onItemSwiped instead of restoring the row.
    private val unsetSwipeActionBlock: (Int) -> Unit = {
        shouldBlockSwipeAction = false
    }

    // Defaults to false, so no row can be swiped until a caller enables it.
    var isSwipeEnabled: Boolean = false

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        shouldBlockSwipeAction = false
        isDoingSwipeAction = false
        super.clearView(recyclerView, viewHolder)
    }

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // A holder with no adapter position gets no swipe directions.
        if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) {
            return 0
        }

        // The default predicate returns false, so rows are swipeable only when a predicate is
        // supplied.
        return if (shouldPerformSwipe.invoke(viewHolder)) {
            super.getSwipeDirs(recyclerView, viewHolder)
        } else {
            0
        }
    }

    /**
     * 스와이프 동작을 활성화 및 비활성화 합니다
     */
    override fun isItemViewSwipeEnabled(): Boolean {
        // isDoingSwipeAction keeps a second swipe from starting until clearView resets it.
        return this.isSwipeEnabled && !isDoingSwipeAction
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // Only the swipe state draws anything, and super.onChildDraw is never called, so the
        // translation below is the only movement applied.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return
        }
        val itemView = viewHolder.itemView

        // Paint customizing
        val background = Paint()
        background.color = a.d(recyclerView.context, R.color.swipe_delete_background)

        val textPaint = Paint()
        textPaint.textSize = 50f
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.CENTER

        // dX is negative for a left swipe. With right = 1000 and dX = -300, the strip covers x 700
        // to 1000, exactly the area the row has uncovered.
        c.drawRect(itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(),
                itemView.bottom.toFloat(), background)
        // The label is centred 100 px left of the right edge. Its baseline sits half the text size
        // below the row's vertical middle (height / 2 uses integer division).
        c.drawText(recyclerView.context.getString(R.string.swipe_delete_label), (
                itemView.right - 100).toFloat(), (
                itemView.bottom.toFloat() - (itemView.height / 2) + textPaint.textSize / 2), textPaint)

        // Fading out the item view
        val alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.width
        viewHolder.itemView.alpha = alpha
        viewHolder.itemView.translationX = dX
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The block is set before onNext, so a subscriber that runs the callback synchronously
            // still clears it afterwards.
            shouldBlockSwipeAction = true
            buttonLockSubject.onNext(Pair(0, unsetSwipeActionBlock))
            isDoingSwipeAction = true
        }

        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        // While blocked, notifyItemChanged rebinds the row so it returns to place instead of being
        // deleted.
        if (shouldBlockSwipeAction) {
            adapter.notifyItemChanged(position)
        } else {
            onItemSwiped.invoke(position)
        }
    }
}
