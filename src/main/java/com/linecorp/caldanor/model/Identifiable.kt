package com.linecorp.caldanor.model

/**
 * An item with a stable identity. Two items are the same item when their identities match, and
 * hasSameContents tells whether the same item has changed.
 */
interface Identifiable<T> {
    val identity: Long

    fun isSameItem(item: Identifiable<T>): Boolean = identity == item.identity

    fun hasSameContents(item: T): Boolean
}

/**
 * Two nulls count as the same item; null against non-null never does.
 */
fun <E> Identifiable<E>?.isSameItem(other: Identifiable<E>?) =
    if (this == null || other == null) {
        this == null && other == null
    } else {
        isSameItem(other)
    }
