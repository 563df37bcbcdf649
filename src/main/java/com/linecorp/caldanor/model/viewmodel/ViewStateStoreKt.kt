/*
 * Provides a ViewStateStore that ignores every putState call, so popState always returns null
 * whatever key or class is asked for.
 */
@file:JvmName("ViewStateStoreKt")

package com.linecorp.caldanor.model.viewmodel

fun emptyViewStateStore(): ViewStateStore = object : ViewStateStore {
    override fun <T> putState(key: Int, state: T) {
    }

    override fun <T> popState(key: Int, clazz: Class<T>): T? {
        return null
    }
}
