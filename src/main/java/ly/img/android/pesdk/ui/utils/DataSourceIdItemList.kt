package ly.img.android.pesdk.ui.utils

import android.os.Parcel
import android.os.Parcelable

import ids.MultiIdItem
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This is a [DataSourceArrayList] that can do access to it items by id in a fast way.
 *
 */
open class DataSourceIdItemList<TYPE : AbstractIdItem?> : DataSourceArrayList<TYPE> {

    // Index of the items by their ids
    private val itemsById = HashMap<String?, TYPE>()

    /**
     * This creates a new list with items
     *
     * @param c the items form this collection will inserted
     */
    constructor(c: Collection<TYPE>) : super(c)

    /**
     * This creates a new DataSourceIdItemList by default size.
     */
    constructor() : super()

    /**
     * This creates a new DataSourceIdItemList by the expected size.
     *
     * @param initialCapacity it that case a starting capacity for the list
     */
    constructor(initialCapacity: Int) : super(initialCapacity)

    /**
     * Restores the List from given parcel
     *
     * @param parcel the input to read from
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        // Layout after the superclass data: a count, then per entry the id, the item's class or
        // null, and the value only when a class was written. This must match writeToParcel.
        val size = parcel.readInt()
        for (i in 0 until size) {
            val key = parcel.readString()
            val clazz = parcel.readSerializable() as Class<*>?

            if (clazz != null) {
                // A null class marks a null value, and such an id is left out of the index.
                itemsById[key] = parcel.readValue(clazz.classLoader) as TYPE
            }
        }
    }

    /**
     * Write the `DataSourceIdItemList` to a given parcel
     *
     * @param dest the out put to write on
     * @param flags optional flags how to write the `DataSourceIdItemList`
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Superclass data goes first because the parcel constructor lets super read before it
        // reads the index.
        super.writeToParcel(dest, flags)
        dest.writeInt(itemsById.size)
        val eSet = itemsById.entries
        for ((key, value) in eSet) {
            dest.writeString(key)
            if (value != null) {
                // The class is written so the reader can use its class loader to read the value
                // back.
                dest.writeSerializable(value.javaClass)
                dest.writeValue(value)
            } else {
                dest.writeSerializable(null)
            }
        }
    }

    /**
     * Adds the [AbstractIdItem] to the id index.
     *
     * @param item the [AbstractIdItem] to index
     */
    private fun indexItem(item: TYPE) {
        // A MultiIdItem can be found under every one of its ids.
        if (item is MultiIdItem) {
            for (it in (item as MultiIdItem).ids) {
                // The first item indexed under an id keeps it, and later items with the same id
                // are not indexed.
                if (!itemsById.containsKey(it)) {
                    itemsById[it] = item
                }
            }
        } else {
            if (!itemsById.containsKey(item?.id)) {
                itemsById[item?.id] = item
            }
        }
    }

    /**
     * The item is indexed before it is added to the backing list.
     */
    override fun add(element: TYPE): Boolean {
        indexItem(element)
        return super.add(element)
    }

    /**
     * Check if the list contains the exact item
     *
     * @param item the item to look for
     * @return true if it is found
     */
    open fun containsItem(item: TYPE): Boolean {
        return super.contains(item)
    }

    /**
     * Return a item by the indexed identifier.
     *
     * @param id the id of the searched item
     * @return the item if it is found otherwise null
     */
    fun getById(id: String?): TYPE? {
        return findById(id)
    }

    /**
     * Return a item by the indexed identifier.
     * This can search deep inside this list by all [FolderItem]
     *
     * @param id the id of the searched item
     * @param deepSearch search all [FolderItem] inside this list if item was not found, false by default
     * @return the item if it is found otherwise null
     */
    fun findById(id: String?, deepSearch: Boolean = false): TYPE? {
        var result = itemsById[id]

        if (result == null && deepSearch) {
            for (item in this) {
                // Folders are searched one level deep: their findById is called without passing
                // deepSearch.
                result = (item as? FolderItem)?.itemList?.findById(id) as TYPE?
                if (result != null) {
                    break
                }
            }
        }

        return result
    }

    /**
     * Returns the index of a corresponding item or -1 if this list does not contain this item.
     *
     * @param item the item that will be looked for
     * @return the index of the item of -1
     */
    open fun indexOfItem(item: TYPE): Int {
        return super.indexOf(item)
    }

    /**
     * Returns the last index of a corresponding item or -1 if this list does not contain this item.
     *
     * @param item the item that will be looked for
     * @return the index of the item of -1
     */
    open fun lastIndexOfItem(item: TYPE): Int {
        return super.lastIndexOf(item)
    }

    /**
     * Removes a item.
     *
     * @param item the item to remove
     * @return true if the item was removed
     */
    open fun removeItem(item: TYPE): Boolean {
        // A null item throws here, before the list is changed.
        unindexItem(item!!)
        return super.remove(item)
    }

    /**
     * Drops the [AbstractIdItem] from the id index, under every id it was indexed by.
     */
    private fun unindexItem(item: TYPE) {
        itemsById.remove(item?.id)
        if (item is MultiIdItem) {
            for (it in (item as MultiIdItem).ids) {
                itemsById.remove(it)
            }
        }
    }

    override fun set(index: Int, element: TYPE): TYPE {
        // super.set runs first so the replaced element is known and its ids can be dropped.
        val old = super.set(index, element)
        unindexItem(old)
        indexItem(element)
        return old
    }

    override fun addAll(index: Int, elements: Collection<TYPE>): Boolean {
        val ret = super.addAll(index, elements)
        for (item in elements) {
            indexItem(item)
        }
        return ret
    }

    override fun addAll(elements: Collection<TYPE>): Boolean {
        val ret = super.addAll(elements)
        for (item in elements) {
            indexItem(item)
        }
        return ret
    }

    override fun clear() {
        itemsById.clear()
        super.clear()
    }

    /**
     * Final so that subclasses change behaviour through containsItem, indexOfItem, lastIndexOfItem
     * and removeItem instead.
     */
    final override fun contains(element: TYPE): Boolean {
        return containsItem(element)
    }

    final override fun indexOf(element: TYPE): Int {
        return indexOfItem(element)
    }

    final override fun lastIndexOf(element: TYPE): Int {
        return lastIndexOfItem(element)
    }

    final override fun remove(element: TYPE): Boolean {
        return removeItem(element)
    }

    override fun removeAll(elements: Collection<TYPE>): Boolean {
        val ret = super.removeAll(elements)
        for (item in elements) {
            // Only AbstractIdItem elements touch the index, so nulls are skipped.
            if (item is AbstractIdItem) {
                unindexItem(item)
            }
        }
        return ret
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        // Ids are removed before super.removeRange, while the items can still be read. toIndex is
        // exclusive.
        for (index in fromIndex until toIndex) {
            unindexItem(get(index))
        }
        super.removeRange(fromIndex, toIndex)
    }

    override fun replaceList(list: List<TYPE>) {
        // The index is rebuilt from scratch from the new contents.
        super.replaceList(list)
        itemsById.clear()
        for (item in this) {
            indexItem(item)
        }
    }

    override fun add(index: Int, element: TYPE) {
        indexItem(element)
        super.add(index, element)
    }

    companion object {

        /**
         * Creates a new [DataSourceIdItemList] from a given parcel
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DataSourceIdItemList<*>> = object : Parcelable.Creator<DataSourceIdItemList<*>> {
            override fun createFromParcel(source: Parcel): DataSourceIdItemList<*> {
                // The list from a parcel is always typed to AbstractIdItem.
                return DataSourceIdItemList<AbstractIdItem>(source)
            }

            override fun newArray(size: Int): Array<DataSourceIdItemList<*>?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * This is the same like `new DataSourceIdItemList(Parcel in)` but with
         * possible usage in [android.os.Parcelable]
         *
         * @param parcel the input to read from
         * @param loader an optional [ClassLoader]
         * @return the created [DataSourceIdItemList]
         */
        fun <T : AbstractIdItem> readFromParcel(parcel: Parcel, loader: ClassLoader?): DataSourceIdItemList<T> {
            // This layout is a count and then each item through readValue. It has no id table, so
            // the index is built by add().
            var size = parcel.readInt()
            // A negative count is rejected before any list is allocated.
            if (size < 0) throw RuntimeException("Is required to be not null")
            val data = DataSourceIdItemList<T>(size)

            while (size > 0) {
                data.add(parcel.readValue(loader) as T)
                size--
            }
            return data
        }

        /**
         * This is the same like `new DataSourceIdItemList(Parcel in)` but with
         * possible usage in [android.os.Parcelable]
         *
         * @param parcel the input to read from
         * @param loader an optional [ClassLoader]
         * @return the created [DataSourceIdItemList]
         */
        @JvmStatic
        fun <T : AbstractIdItem> fromParcel(parcel: Parcel, loader: ClassLoader?): DataSourceIdItemList<T> {
            return DataSourceIdItemList.readFromParcel(parcel, loader)
        }
    }

}
