/*
 * Keeps a list of items for a RecyclerView and turns each change to it into the matching
 * RecyclerView notification. Subclasses build and bind views through the two abstract hooks, which
 * onCreateViewHolder and onBindViewHolder call; onBindViewHolder also attaches any click listener
 * first. Selection state comes from a ChoiceKind RecyclerView, captured in
 * onAttachedToRecyclerView and read again on every bind. updateOnlyChangedItems compares the
 * stored list with a new one through Identifiable items, and stable item ids also come from
 * Identifiable.
 */
package com.linecorp.usersticker.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.extension.setItemClickListener
import com.linecorp.usersticker.common.EventBusProvider
import com.linecorp.usersticker.common.widget.ChoiceKind
import com.linecorp.usersticker.model.Identifiable
import com.linecorp.usersticker.listener.ItemSelectionListener
import com.linecorp.usersticker.listener.OnItemClickListener

abstract class BaseAdapter<E : Any> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list: every mutator changes it first and then notifies, so notified positions refer
     * to the list after the change.
     */
    val baseItemList = ArrayList<E>()

    /**
     * For an empty list this is 0..-1, an empty range.
     */
    open val baseItemIndexRange: IntRange
        get() = 0..(baseItemList.size - 1)

    open val baseItemPositionRange: IntRange
        get() = 0..(itemCount - 1)

    private var listener: OnItemClickListener? = null

    /**
     * Positions of selected items in selection order, shared by reference with the ChoiceKind
     * RecyclerView; it stays null on any other RecyclerView, and then no selection callback is
     * made.
     */
    private var selectedItems: ArrayList<Int>? = null

    protected abstract fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    protected abstract fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            onCreateBasicItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Re-applied on every bind, so a recycled holder gets the current listener through the
        // setItemClickListener extension.
        listener?.let {
            holder.setItemClickListener(it)
        }

        onBindBasicItemView(holder, position)

        selectedItems?.let {
            (holder as? ItemSelectionListener)?.apply {
                // The index in selectedItems doubles as an ordinal: with selectedItems [4, 2],
                // position 2 gives index 1, so it is selected with ordinal 2; position 7 gives -1,
                // so it is unselected with ordinal 0.
                val positionIndex = it.indexOf(position)
                val isSelected = (positionIndex != -1)
                onItemSelected(position, isSelected, positionIndex + 1)
            }
        }
    }

    override fun getItemCount(): Int = baseItemList.size

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        this.listener = object : OnItemClickListener {
            override fun onItemClick(position: Int) = listener.invoke(position)
        }
    }

    /**
     * Rather than running listener directly, posts the pair of position and listener to the event
     * bus for context; context is set only in onAttachedToRecyclerView, so the adapter must be
     * attached before a click arrives.
     */
    fun onClickWithLock(listener: (position: Int) -> Unit) {
        setOnItemClickListener { position ->
            EventBusProvider.getEventBus(context).onNext(position to listener)
        }
    }

    private lateinit var context: Context

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        context = recyclerView.context
        (recyclerView as? ChoiceKind)?.let {
            selectedItems = it.selectedItems
        }
    }

    open fun add(index: Int, item: E) {
        baseItemList.add(index, item)
        notifyItemInserted(index)
    }

    open fun add(item: E, notifyItem: Boolean = true) {
        baseItemList.add(item)
        if (notifyItem) {
            notifyItemInserted(itemCount - 1)
        }
    }

    /**
     * Notifies the range at the tail: with 2 old items and 3 added, itemCount is 5 and the range
     * starts at 2; isEmpty is checked after adding, so it is true only when both lists were empty.
     */
    open fun addAll(list: List<E>) {
        baseItemList.addAll(list)
        if (isEmpty()) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(itemCount - list.size, list.size)
        }
    }

    open fun remove(item: E, notifyItem: Boolean = true) {
        // The index must be found before removal because the notification needs it; an absent item
        // notifies nothing.
        val index = indexOf(item)
        baseItemList.remove(item)
        if (notifyItem && index != -1) {
            notifyItemRemoved(index)
        }
    }

    open fun removeAll() {
        baseItemList.clear()
        notifyDataSetChanged()
    }

    open fun set(index: Int, item: E) {
        baseItemList[index] = item
        notifyItemChanged(index)
    }

    fun isEmpty(): Boolean = baseItemList.isEmpty()

    val isNotEmpty: Boolean
        get() = isEmpty().not()

    open fun indexOf(item: E): Int = baseItemList.indexOf(item)

    open fun getBaseItem(position: Int): E = baseItemList[position]

    /**
     * Stable ids need the element to be Identifiable, otherwise ClassCastException is thrown;
     * positions past the list fall back to RecyclerView's default id.
     */
    override fun getItemId(position: Int): Long {
        if (position < baseItemList.size) {
            val item = baseItemList[position]
            return (item as? Identifiable)?.identity ?: throw ClassCastException("For using setHasStableIds, E(lement) must inherit Identifiable.")
        }

        return super.getItemId(position)
    }

    fun updateAll(newList: List<E>) {
        baseItemList.clear()
        baseItemList.addAll(newList)
        notifyDataSetChanged()
    }

    fun updateOnlyChangedItems(newList: List<E>) {
        // An empty adapter takes the full refresh with no diff.
        if (isEmpty()) {
            updateAll(newList)
        } else {
            // Only the last element is checked; in the callback, any pair that is not Identifiable
            // on both sides counts as different items.
            if (baseItemList.last() !is Identifiable) {
                throw ClassCastException("For using updateOnlyChangedItems, E(lement) must inherit Identifiable.")
            }
            // The diff must run before clearing, because the old list passed here is baseItemList
            // itself; move detection is on.
            val result = DiffUtil.calculateDiff(BaseItemListDiffUtilCallback(newList, baseItemList), true)
            baseItemList.clear()
            baseItemList.addAll(newList)
            result.dispatchUpdatesTo(this)
        }
    }

    /**
     * Constructor order is the new list first, then the old one.
     */
    internal class BaseItemListDiffUtilCallback<E : Any> internal constructor(
            private val newList: List<E>,
            private val oldList: List<E>
    ) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Out-of-range positions are reported as different instead of throwing.
            if (oldItemPosition >= oldList.size || newItemPosition >= newList.size) {
                return false
            }

            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            if (oldItem is Identifiable && newItem is Identifiable) {
                return oldItem.isSameItem(newItem)
            }

            return false
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            if (oldItemPosition >= oldList.size || newItemPosition >= newList.size) {
                return false
            }

            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            if (oldItem is Identifiable && newItem is Identifiable) {
                return oldItem.hasSameContents(newItem)
            }

            return false
        }
    }
}
