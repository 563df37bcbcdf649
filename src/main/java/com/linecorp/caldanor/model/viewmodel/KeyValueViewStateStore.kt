/*
 * Holds view state in memory by integer key for the ViewModel's lifetime, and negative keys are
 * ignored on both put and pop.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel

/**
 * KeyValue ViewState Store with basic ViewModel functionality
 */
class KeyValueViewStateStore : ViewModel(), ViewStateStore {

    private val viewStateMap: MutableMap<Int, Any?> = mutableMapOf()

    internal val size: Int
        get() = viewStateMap.size

    @Suppress("UNCHECKED_CAST")
    override fun <T> popState(key: Int, clazz: Class<T>): T? {
        if (key <= -1) {
            return null
        }

        return try {
            // The entry is removed before the cast, so a state asked for with the wrong class is
            // discarded and null is returned.
            val viewVal = clazz.cast(viewStateMap.remove(key))
            viewVal
        } catch (e: ClassCastException) {
            null
        }
    }

    override fun <T> putState(key: Int, state: T) {
        if (key <= -1) {
            return
        }

        viewStateMap[key] = state
    }

}
