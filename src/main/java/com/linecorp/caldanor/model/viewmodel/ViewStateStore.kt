/*
 * Contract for keeping states under Int keys and reading them back by key and class, possibly as
 * null.
 */
package com.linecorp.caldanor.model.viewmodel

interface ViewStateStore {
    fun <T> putState(key: Int, state: T)

    fun <T> popState(key: Int, clazz: Class<T>): T?
}
