package apng

interface MutableMultiSet<T> : MultiSet<T> {
    /** Adds the [count] of this [element]. */
    fun addCount(element: T, count: Int = 1)
}
