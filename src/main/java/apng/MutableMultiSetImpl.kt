/*
 * Stores per-element counts in a map plus a running total, so size reports all additions while
 * elementSet and isEmpty see distinct keys; the nested iterator walks map entries and repeats each
 * key by its count.
 */
package apng

class MutableMultiSetImpl<T> : MutableMultiSet<T> {

    private val counts = mutableMapOf<T, Int>()

    private var total = 0

    constructor()

    constructor(source: Collection<T>) {
        addEach(source)
    }

    private fun addEach(source: Collection<T>) {
        source.forEach {
            addCount(it)
        }
    }

    override fun addCount(element: T, count: Int) {
        // Adds onto the existing count, treating an absent key as 0; e.g. count 2 plus 3 stores 5
        // and raises total by 3.
        counts[element] = this.count(element) + count
        total += count
    }

    override fun elementSet(): Set<T> {
        return counts.keys
    }

    override fun count(element: T): Int {
        return counts[element] ?: 0
    }

    override fun iterator(): Iterator<T> {
        return MultiSetIterator(this)
    }

    override fun contains(element: T): Boolean {
        return counts.containsKey(element)
    }

    override fun containsAll(elements: Collection<T>): Boolean {
        elements.forEach {
            if (!this.counts.containsKey(it)) {
                return false
            }
        }
        return true
    }

    override fun isEmpty(): Boolean {
        return counts.isEmpty()
    }

    /**
     * Sum of all added counts, not the number of distinct elements.
     */
    override val size: Int
        get() = total

    /** Yields each element as many times as it was counted. */
    class MultiSetIterator<T>(private val multiSet: MutableMultiSetImpl<T>) : Iterator<T> {

        private val entries = multiSet.counts.entries.iterator()

        private var current: T? = null

        private var remaining = 0

        private var consumed = false

        override fun hasNext(): Boolean {
            return remaining > 0 || entries.hasNext()
        }

        override fun next(): T {
            if (!hasNext()) {
                throw NoSuchElementException()
            }

            // Loads the next map entry only after the previous key's count is used up; e.g. counts
            // {a=2, b=1} yield a, a, b.
            if (remaining == 0) {
                val entry = entries.next()
                current = entry.key
                remaining = entry.value
            }
            remaining--
            consumed = false
            return requireNotNull(current)
        }

    }


}
