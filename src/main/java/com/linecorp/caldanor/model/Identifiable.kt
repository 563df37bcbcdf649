package com.linecorp.caldanor.model

/**
 * Two nulls count as the same item; null against non-null never does.
 */
fun <E> Identifiable<E>?.isSameItem(other: Identifiable<E>?) =
    if (this == null || other == null) {
        this == null && other == null
    } else {
        isSameItem(other)
    }
