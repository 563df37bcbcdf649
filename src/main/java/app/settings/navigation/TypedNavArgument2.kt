package app.settings.navigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType

class TypedNavArgument2<T : Any>(
    override val name: String,
    val navType: NavType<out T>,
    private val valueGetter: (
        entryContext: NavBackStackEntry,
        name: String
    ) -> T
) : NavArgument<T>() {
    
    /**
     * Reads the value of this typed navigation argument from the back stack entry in context.
     */
    context(NavBackStackEntry)
    /**
     * Needs a NavBackStackEntry in scope; the entry and this argument's name go to valueGetter.
     */
    public fun readValue(): T =
        valueGetter(this@NavBackStackEntry, name)
    
}
