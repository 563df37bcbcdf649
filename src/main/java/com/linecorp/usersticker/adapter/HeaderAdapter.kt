/*
 * Puts one header row at adapter position 0 ahead of the base items, so adapter positions are
 * base-list indexes plus one. getItemCount adds the header row, and getItemViewType with
 * onCreateViewHolder routes position 0 to the subclass's header holder. getBaseItem, indexOf, add
 * and set convert between the two numberings.
 */
package com.linecorp.usersticker.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class HeaderAdapter<E> : BaseAdapter<E>() {
    companion object {
        private var TYPE_VIEW_HEADER = 2
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    protected abstract fun onCreateHeaderItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_VIEW_HEADER
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_VIEW_HEADER -> {
                onCreateHeaderItemViewHolder(parent, viewType)
            }
            else -> {
                onCreateBasicItemViewHolder(parent, viewType)
            }
        }
    }

    override fun getBaseItemPositionRange(): IntRange {
        // The range is in base-list indexes, not adapter positions; an empty list gives 0..-1,
        // which is empty.
        return 0..(super.getItemCount() - 1)
    }

    override fun getBaseItem(position: Int): E {
        // Adapter position 1 maps to base index 0.
        return super.getBaseItem(position - 1)
    }

    // Shifted by one for the header; -1 is returned unchanged
    override fun indexOf(item: E): Int {
        val position = baseItemList.indexOf(item)
        return position.takeIf { it == -1 } ?: position + 1
    }

    override fun remove(item: E, notifyItem: Boolean) {
        val position = indexOf(item)
        if (position != -1) {
            baseItemList.remove(item)

            if (notifyItem) {
                // indexOf has already shifted the position, so the adapter position is the one
                // notified.
                notifyItemRemoved(position)
            }
        }
    }

    override fun add(index: Int, item: E) {
        // index is a base-list index, so add(0, x) notifies adapter position 1.
        baseItemList.add(index, item)
        notifyItemInserted(index + 1)
    }

    override fun set(index: Int, item: E) {
        baseItemList[index] = item
        notifyItemChanged(index + 1)
    }
}
