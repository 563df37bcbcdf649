package app.settings.navigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType

class TypedNavArgument2<T : Any>(
    override val name: String,
    val navType: NavType<out T?>,
    readValue: (
        entryContext: NavBackStackEntry,
        name: String
    ) -> T?
) : NavArgument<T>() {
    private val valueGetter = readValue

    /**
     * Reads the value of this typed navigation argument from the back stack entry; the entry and
     * this argument's name go to valueGetter.
     */
    public fun readValue(entry: NavBackStackEntry): T? =
        valueGetter(entry, name)
    
}
