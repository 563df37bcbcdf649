/*
 * Collection view counting how often each distinct element was added.
 */
package apng

interface MultiSet<T> : Collection<T> {

    fun elementSet(): Set<T>

    fun count(element: T): Int
}
