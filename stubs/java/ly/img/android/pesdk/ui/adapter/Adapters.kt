// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.panels.item.AbstractItem

/** An entry that an option list shows. */
interface DataSourceInterface

class EmptyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    override fun getItemCount() = 0
}

/** The list of options a panel shows: each item's name on a button; a tap goes to the listener. */
open class OptionAdapter : RecyclerView.Adapter<OptionAdapter.ViewHolder<*, *>>() {
    interface ItemClickListener<T> { fun onItemClick(entity: T) }
    open class ViewHolder<D, P>(view: View) : RecyclerView.ViewHolder(view)

    var data: List<DataSourceInterface> = emptyList()
        private set
    private var listener: ItemClickListener<*>? = null
    var selected: DataSourceInterface? = null
        private set
    var bigMode = false

    var items: List<DataSourceInterface>
        get() = data
        set(value) = setData(value)
    var itemClickListener: ItemClickListener<*>?
        get() = listener
        set(value) { listener = value }

    @Suppress("NotifyDataSetChanged")
    fun setData(list: List<DataSourceInterface>?) { data = list ?: emptyList(); notifyDataSetChanged() }
    fun setDataSource(list: List<DataSourceInterface>?) = setData(list)
    fun d0(list: List<DataSourceInterface>?) = setData(list)
    fun setOnItemClickListener(listener: ItemClickListener<*>?) { this.listener = listener }
    fun setSelection(item: DataSourceInterface?) { select(item) }
    fun setSelectedItem(item: DataSourceInterface?) { select(item) }
    fun setSelectedOption(item: DataSourceInterface?) { select(item) }
    fun L(item: DataSourceInterface?) { select(item) }
    fun i0(item: DataSourceInterface?) { select(item); listener?.let { l -> item?.let { click(l, it) } } }
    /** The item that is selected, when it is at [index]. */
    fun N(index: Int): DataSourceInterface? = data.getOrNull(index)
    fun indexOf(item: DataSourceInterface?) = data.indexOf(item)
    fun invalidateItem(item: DataSourceInterface) { indexOf(item).takeIf { it >= 0 }?.let(::notifyItemChanged) }
    fun updateItem(item: DataSourceInterface) = invalidateItem(item)
    fun updateOption(item: DataSourceInterface) = invalidateItem(item)
    fun T(item: DataSourceInterface) = invalidateItem(item)
    fun k(index: Int) = notifyItemChanged(index)

    private fun select(item: DataSourceInterface?) {
        val old = indexOf(selected); selected = item
        if (old >= 0) notifyItemChanged(old)
        indexOf(item).takeIf { it >= 0 }?.let(::notifyItemChanged)
    }
    @Suppress("UNCHECKED_CAST")
    private fun click(listener: ItemClickListener<*>, item: DataSourceInterface) =
        (listener as ItemClickListener<DataSourceInterface>).onItemClick(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*, *> =
        ViewHolder<Any, Any>(TextView(parent.context).apply {
            gravity = Gravity.CENTER; setPadding(24, 24, 24, 24)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    /**
     * This stub binds each entry only as a text label of its name on a grey or clear background
     * and never shows the item's icon, while the SDK's option lists show item icons.
     */
    override fun onBindViewHolder(holder: ViewHolder<*, *>, position: Int) {
        val item = data[position]
        (holder.itemView as TextView).apply {
            text = (item as? AbstractItem)?.name ?: item.toString()
            setBackgroundColor(if (item == selected) Color.LTGRAY else Color.TRANSPARENT)
            setOnClickListener {
                if ((item as? AbstractItem)?.isSelectable() != false) select(item)
                listener?.let { click(it, item) }
            }
        }
    }
    override fun getItemCount() = data.size
}

/** The option adapter as the camera preview names it; [l_2] is its click listener. */
open class b_2 : OptionAdapter() {
    interface l_2<T> : ItemClickListener<T?>
    fun e0(list: List<DataSourceInterface>?, animate: Boolean) = setData(list)
    fun g0(listener: ItemClickListener<*>?) = setOnItemClickListener(listener)
}
