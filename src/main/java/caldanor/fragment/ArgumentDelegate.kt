package caldanor.fragment

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ArgumentDelegate<T>(private val key: String) : ReadOnlyProperty<Fragment, T> {
    // InstanceHolder marks an argument that has not been read yet
    private var value: Any? = InstanceHolder
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // The argument is read once and cached. A missing key caches null, and later changes to
        // the arguments are not seen.
        if (value == InstanceHolder) {
            val args = thisRef.arguments
            value = args?.get(key)
        }
        return value as T
    }
}

/** Marks an argument that has not been read yet. */
private object InstanceHolder
