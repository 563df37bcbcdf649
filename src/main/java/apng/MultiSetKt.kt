package apng

/** Creates a new [MultiSet]. */
fun <T> newMultiSet(): MutableMultiSet<T> {
    // Returns the mutable implementation; multiSetOf hands it back typed only as MultiSet.
    return MutableMultiSetImpl()
}

/** Creates a new [MultiSet] with a group of elements. Duplicated elements are counted multiple times. */
fun <T> multiSetOf(vararg elements: T): MultiSet<T> {
    val result = newMultiSet<T>()
    for (element in elements) {
        result.addCount(element)
    }
    return result
}
