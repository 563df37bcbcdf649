/*
 * Reads one intent extra the first time the property is accessed and caches it; the UnsetValue
 * sentinel lets a cached null stay cached instead of being re-read.
 */
package com.linecorp.caldanor.activity

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class IntentExtraDelegate<T>(private val key: String) : ReadOnlyProperty<Activity, T> {
    private var value: Any? = UnsetValue

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Activity, property: KProperty<*>): T {
        if (value == UnsetValue) {
            value = thisRef.intent.extras?.get(key)
        }

        return value as T
    }
}
