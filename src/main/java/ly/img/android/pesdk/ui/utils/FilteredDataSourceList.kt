package ly.img.android.pesdk.ui.utils

import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * You can apply filters to exclude items from list based on the element that you want to appear in
 * it. If needed, this can be changed without invalidating the parent/source list. After changing the
 * filter the "filtered" list invalidates themselves.
 *
 */
class FilteredDataSourceList<T> : DataSourceArrayList<T>(), DataSourceArrayList.Callback {

    private var sourceList: DataSourceArrayList<T> = DataSourceArrayList()
    private var filter: Filter<T>? = null

    /**
     * Removes entries the source no longer holds, while keeping the order of the rest.
     */
    private fun removeMissing() {
        // size is captured once, so after removals get(i) can go past the end. The catch swallows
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

    /**
     * Should be called when filter changes.
     */
    fun applyFilter() {
        // Walks the source in order, so insertFiltered can place each accepted item after its
        // earlier neighbours.
        val sourceSize = sourceList.size
        for (i in 0 until sourceSize) {
            val item = sourceList[i]
            val currentlyAdded = contains(item)
            val filter = filter
            // Without a filter, every item is accepted.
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

    private fun insertFiltered(index: Int) {
        // Inserts after the closest preceding source item already present, or at index 0. With
        // source [x, y, z] and this list [x, z], y lands at index 1.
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
     * Set the filter that will filter the source list elements.
     *
     */
    fun setFilter(filter: Filter<T>?) {
        this.filter = filter
        applyFilter()
    }

    /**
     * Set the source list that will be used to get elements to add it to the filtered list.
     *
     */
    fun setSourceList(list: DataSourceArrayList<T>) {
        // If the list has not changed, there is no need to set anything
        if (this.sourceList === list) return

        // Unregisters from the previous source before switching, so only one source sends
        // callbacks.
        this.sourceList.removeCallback(this)
        this.sourceList = list
        list.addCallback(this)
        applyFilter()
    }

    override fun beforeListItemRemoved(data: MutableList<*>, index: Int) {
        // Runs before the source removes the item, so the index still points at it.
        remove(sourceList[index])
    }

    override fun beforeListItemsRemoved(data: MutableList<*>, fromIndex: Int, toIndex: Int) {
        // toIndex is exclusive, as positionEnd is in listItemsAdded.
        for (i in fromIndex until toIndex) {
            remove(sourceList[i])
        }
    }

    override fun listInvalid(data: MutableList<*>) {
        applyFilter()
    }

    override fun listItemAdded(data: MutableList<*>, position: Int) {
        val addedElement = sourceList[position]

        // Add item if it should be added
        val filter = this.filter
        // A null filter accepts all, and a rejected item is also removed in case it is already
        // present.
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
        // Pruning comes first, because the changed position may have referenced an item the source
        // no longer holds.
        removeMissing()

        val filter = filter
        val item = sourceList[position]
        val currentlyAdded = contains(item)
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
