package app.settings.navigation

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType

/**
 * A navigation argument whose value is read from a [SavedStateHandle].
 *
 * [T] The type of the argument value.
 */
internal class TypedNavArgument<T : Any>(
    override val name: String,
    val navType: NavType<out T?>,
    private val reader: NavBackStackEntry.(name: String) -> T? = { null },
) : NavArgument<T>() {

    /**
     * Reads the value stored under [name] in the given [SavedStateHandle].
     */
    fun resolve(context: SavedStateHandle): T? {
        // Null when nothing is stored under name; a stored value is cast to T unchecked.
        return context[name]
    }

    /** Reads the value from the entry's arguments. */
    fun readValue(entry: NavBackStackEntry): T? = entry.reader(name)
}
