/*
 * Adapter whose item views are built with Anko and filled by one shared Binder, with an optional
 * header at position 0 and an optional footer at the last position. Instances come only from
 * ViewHolderBuilder.createAdapter, which sets the lateinit viewFactory and binder that view holder
 * creation needs. Each base list index maps to an adapter position shifted by headerItemCount, and
 * the add, remove and set overrides notify at these shifted positions.
 */
package com.linecorp.usersticker.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.extension.setClickListener
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

class BoundAnkoAdapter<E : Any, V : ViewGroup> private constructor() : BaseAdapter<E>() {

    enum class ItemViewType(val type: Int) {
        NORMAL(0), HEADER(1), FOOTER(2), SEPARATOR(3)
    }

    interface ViewHolderBuilder<E : Any, V : ViewGroup> {
        fun instantiate(context: Context): V
        val layoutView: (V) -> Unit
        fun binder(): Binder<E, V>
        /**
         * The factory creates one V per view holder: it instantiates V with the AnkoContext's
         * context wrapped for theme, runs layoutView on it, then adds it to the AnkoContext's
         * view.
         */
        fun createAdapter(theme: Int = 0): BoundAnkoAdapter<E, V> {

            return BoundAnkoAdapter<E, V>().apply {
                viewFactory = { ui ->
                    val layout = layoutView
                    instantiate(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ui), theme))
                            .apply { layout(this) }
                            .also { AnkoInternals.addView(ui, it) }
                }
                binder = this@ViewHolderBuilder.binder()
            }
        }
    }

    /**
     * One Binder instance is handed to every BoundViewHolder, so onClick set on it applies to all
     * of them.
     */
    class Binder<E : Any, V : ViewGroup> internal constructor(val bind: (V, E) -> Unit) {
        var onClick: ((V, Int) -> Unit)? = null
    }

    val onClickView: ((V, Int) -> Unit)? = null

    private class BoundViewFactory<E : Any, V : ViewGroup>(
            private val adapter: BoundAnkoAdapter<E, V>) : AnkoComponent<ViewGroup> {
        override fun createView(ui: AnkoContext<ViewGroup>): V {
            return adapter.viewFactory(ui)
        }
    }

    private class BoundViewHolder<E : Any, V : ViewGroup>(
            private val viewGroup: V,
            private val binder: Binder<E, V>) : RecyclerView.ViewHolder(viewGroup) {

        fun bindItem(item: E) {
            binder.bind(viewGroup, item)
            // onClick is read at bind time, so holders bound before setOnClickView get no click
            // listener until they are bound again.
            binder.onClick?.apply {
                viewGroup.setClickListener {
                    // adapterPosition is read when the click happens and includes the header
                    // offset; NO_POSITION is skipped.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        invoke(viewGroup, position)
                    }
                }
            }
        }
    }

    /**
     * With a header and 3 items this is 1..3; without a header it is 0..size-1.
     */
    override val baseItemPositionRange: IntRange
        get() = headerItemCount.let { headerItemCount ->
            headerItemCount..(baseItemList.size - 1 + headerItemCount)
        }

    fun getBaseItemPosition(baseItemIndex: Int): Int = baseItemIndex + headerItemCount

    fun getBaseItemPosition(item: E): Int = indexOf(item) + headerItemCount

    override fun getBaseItem(position: Int): E = super.getBaseItem(position - headerItemCount)

    override fun getItemViewType(position: Int): Int {
        // The header check runs first; SEPARATOR is never returned here.
        return when {
            isHeaderItemPosition(position) -> ItemViewType.HEADER
            isFooterItemPosition(position) -> ItemViewType.FOOTER
            else -> ItemViewType.NORMAL
        }.type
    }

    fun isHeaderItemPosition(position: Int): Boolean = headerView != null && position == 0

    /**
     * With header, footer and 3 items, itemCount is 5 and only position 4 is the footer.
     */
    fun isFooterItemPosition(position: Int): Boolean = footerView != null && position == itemCount - 1

    private val headerItemCount: Int
        get() = if (headerView != null) 1 else 0

    private val footerItemCount: Int
        get() = if (footerView != null) 1 else 0

    override fun getItemCount(): Int = super.getItemCount() + headerItemCount + footerItemCount

    /**
     * Header and footer get -1; other positions are shifted back to a base index before
     * BaseAdapter looks up the item's identity.
     */
    override fun getItemId(position: Int): Long {
        return if (isHeaderItemPosition(position) || isFooterItemPosition(position)) {
            -1
        } else {
            super.getItemId(position - headerItemCount)
        }
    }

    private lateinit var viewFactory: (AnkoContext<out ViewGroup>) -> V

    var headerView: AnkoComponent<in ViewGroup>? = null

    var footerView: AnkoComponent<in ViewGroup>? = null

    private lateinit var binder: Binder<E, V>

    /**
     * Header and footer views are created anew from their AnkoComponent in a plain ViewHolder that
     * is never bound; other types get a BoundViewHolder with the shared binder.
     */
    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == ItemViewType.HEADER.type && headerView != null) {
            return object: RecyclerView.ViewHolder(headerView?.createView(AnkoContext.create(parent.context, parent)) as View) {
            }
        }

        if (viewType == ItemViewType.FOOTER.type && footerView != null) {
            return object: RecyclerView.ViewHolder(footerView?.createView(AnkoContext.create(parent.context, parent)) as View) {
            }
        }

        return BoundViewFactory(this).createView(AnkoContext.create(parent.context, parent)).let {
            BoundViewHolder(it, binder)
        }
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // The cast is unchecked; getBaseItem removes the header offset.
        if (viewType != ItemViewType.HEADER.type && viewType != ItemViewType.FOOTER.type) {
            (holder as BoundViewHolder<E, V>).bindItem(getBaseItem(position))
        }
    }

    /**
     * Requires binder, which createAdapter sets.
     */
    fun setOnClickView(value: ((V, Int) -> Unit)?) {
        binder.onClick = value
    }

    override fun add(index: Int, item: E) {
        baseItemList.add(index, item)
        notifyItemInserted(getBaseItemPosition(index))
    }

    override fun add(item: E, notifyItem: Boolean) {
        baseItemList.add(item)
        if (notifyItem) {
            // With header, footer and 3 items after adding, itemCount is 5 and the new item is
            // notified at 5 - 1 - 1 = 3, its index 2 plus the header.
            notifyItemInserted(itemCount - footerItemCount - 1)
        }
    }

    override fun addAll(list: List<E>) {
        baseItemList.addAll(list)
        if (isEmpty()) {
            notifyDataSetChanged()
        } else {
            // With header, footer, 2 old items and 3 added, itemCount is 7 and the range starts at
            // 7 - 3 - 1 = 3.
            notifyItemRangeInserted(itemCount - list.size - footerItemCount, list.size)
        }
    }

    override fun remove(item: E, notifyItem: Boolean) {
        val index = indexOf(item)
        // Unlike the base version, an absent item leaves the list untouched and notifies nothing.
        if (index != -1) {
            baseItemList.remove(item)
            if (notifyItem) {
                notifyItemRemoved(getBaseItemPosition(index))
            }
        }
    }

    override fun set(index: Int, item: E) {
        baseItemList[index] = item
        notifyItemChanged(getBaseItemPosition(index))
    }
}
