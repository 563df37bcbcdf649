/*
 * Models paged loading as immutable states, each holding a key and every item loaded so far.
 * toLoading moves any state into LoadingNextPage, whose toLoaded or toError then yields NotLoading
 * or FailedToLoadNewPage.
 */
package com.linecorp.caldanor.model

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList

/**
 * !!Observe immutable pagingState
 */
sealed class PagingState<T>(val key: Long?, val items: PersistentList<T>) {
    val isEmpty
        get() = items.isEmpty()

    val isLoading get() = this is LoadingNextPage<*>

    data class NotLoading<T>(private val nextKey: Long? = null, private val _items: List<T> = listOf()) :
        PagingState<T>(nextKey, _items.toPersistentList())

    data class LoadingNextPage<T>(private val currentLoadingKey: Long? = null, private val _items: List<T> = listOf()) :
        PagingState<T>(currentLoadingKey, _items.toPersistentList()) {
        // Appends the new page after the existing items: 20 held plus 10 new gives 30, keyed by
        // nextKey.
        fun toLoaded(nextKey: Long?, additionalItems: List<T> = listOf()): NotLoading<T> =
            NotLoading(nextKey, listOf(_items, additionalItems).flatten())

        fun toError(): FailedToLoadNewPage<T> = FailedToLoadNewPage(currentLoadingKey, items)
    }

    data class FailedToLoadNewPage<T>(private val failedLoadingKey: Long? = null, private val _items: List<T> = listOf()) :
        PagingState<T>(failedLoadingKey, _items.toPersistentList())

    /**
     * A state that is already loading is returned unchanged, keeping its key.
     */
    fun toLoading(): LoadingNextPage<T> = when (this) {
        is LoadingNextPage<T> -> this
        else -> LoadingNextPage(key, items)
    }
}
