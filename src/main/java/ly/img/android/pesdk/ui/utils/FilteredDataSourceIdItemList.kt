package ly.img.android.pesdk.ui.utils

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Same as [FilteredDataSourceList] but with the [DataSourceIdItemList] You can apply filters to exclude items from
 * list based on the element that you want to appear in it. If needed, this can be changed without
 * invalidating the parent/source list. After changing the filter the "filtered" list invalidates
 * themselves.
 *
 */
class FilteredDataSourceIdItemList<T : AbstractIdItem> : DataSourceIdItemList<T>(), DataSourceArrayList.Callback {

    /**
     * Starts as an empty list with no callback registered. Only setSourceList registers this list.
     */
    private var sourceList: DataSourceArrayList<T> = DataSourceArrayList()
    private var filter: Filter<T>? = null

    private fun removeMissing() {
        // size is read once, so after removals get(i) can run past the end. The catch absorbs
        // that.
        val size = size
        var i = 0
        while (i < size) {
            try {
                if (!sourceList.contains(get(i))) {
                    removeAt(i)
                    //will check the same item again
                    // in cases like removing two neighbor items
                    i--
                }
            } catch (ignored: Exception) {
                //removed or began to reference some other item
            }
            i++
        }
    }

    private fun insertFiltered(index: Int) {
        // The item goes right after the nearest earlier source item that is already here, which
        // keeps source order. With source [a, b, c] and this list [a, c], b goes to index 1. If no
        // earlier item is present, it goes to index 0.
        val insertItem = sourceList[index]
        var i = index
        while (--i >= 0) {
            val prevIndex = indexOf(sourceList[i])
            if (prevIndex > -1) {
                add(prevIndex + 1, insertItem)
                return
            }
        }
        add(0, insertItem)
    }

    /**
     * Should be called when filter changes.
     */
    fun applyFilter() {
        val sourceSize = sourceList.size
        for (i in 0 until sourceSize) {
            val item = sourceList[i]
            val currentlyAdded = contains(item)
            val filter = filter
            // A null filter accepts every item.
            val acceptItem = filter?.accept(item) ?: true
            if (acceptItem && !currentlyAdded) {
                insertFiltered(i)
            } else if (!acceptItem && currentlyAdded) {
                remove(item)
            }
        }
        // remove items that are in the filtered list but missing in the source
        removeMissing()
    }

    /**
     * Set the filter that will filter the source list elements.
     *
     */
    fun setFilter(filter: Filter<T>?) {
        this.filter = filter
        applyFilter()
    }

    override fun beforeListItemRemoved(data: MutableList<*>, index: Int) {
        // Called before the source removes the item, so sourceList[index] is still that item.
        remove(sourceList[index])
    }

    override fun beforeListItemsRemoved(data: MutableList<*>, fromIndex: Int, toIndex: Int) {
        // toIndex is exclusive, as positionEnd is in listItemsAdded.
        for (i in fromIndex until toIndex) {
            remove(sourceList[i])
        }
    }

    /**
     * Set the source list that will be used to get elements to add it to the filtered list.
     *
     */
    fun setSourceList(list: DataSourceArrayList<T>) {
        // If the list has not changed, there is no need to set anything
        if (this.sourceList === list) return

        // Detaches from the old source so its changes no longer reach this list.
        this.sourceList.removeCallback(this)
        this.sourceList = list
        list.addCallback(this)
        applyFilter()
    }

    override fun listInvalid(data: MutableList<*>) {
        applyFilter()
    }

    override fun listItemAdded(data: MutableList<*>, position: Int) {
        val addedElement = sourceList[position]

        // Add item if it should be added
        val filter = this.filter
        val acceptItem = filter?.accept(addedElement) ?: true
        if (acceptItem) {
            insertFiltered(position)
        } else {
            // remove it in case it is already in the filtered list
            remove(addedElement)
        }
    }

    override fun listItemsAdded(data: MutableList<*>, positionStart: Int, positionEnd: Int) {
        for (position in positionStart until positionEnd) {
            listItemAdded(data, position)
        }
    }

    override fun listItemChanged(data: MutableList<*>, position: Int) {
        // Missing items are pruned first, because the changed slot may have held an item that is
        // no longer in the source.
        removeMissing()

        val filter = filter
        val item = sourceList[position]
        val currentlyAdded = contains(item)
        // The item is inserted or removed only when its filter result disagrees with its presence
        // here.
        val accept = filter?.accept(item) ?: true
        if (accept && !currentlyAdded) {
            insertFiltered(position)
        } else if (!accept && currentlyAdded) {
            remove(item)
        }
    }

    override fun listItemRemoved(data: MutableList<*>, position: Int) {
        // handled by beforeListItemRemoved
    }

    override fun listItemsRemoved(data: MutableList<*>, positionStart: Int, positionEnd: Int) {
        // handled by beforeListItemsRemoved
    }

    interface Filter<T> {
        fun accept(item: T): Boolean
    }

}
