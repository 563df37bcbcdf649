package app.settings.navigation

/**
 * Base type for a navigation argument, identified by its name.
 */
abstract class NavArgument<T : Any> {
    /**
     * Returns the navigation argument name.
     */
    abstract val name: String
}
