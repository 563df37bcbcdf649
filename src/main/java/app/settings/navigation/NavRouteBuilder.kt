package app.settings.navigation

import androidx.navigation.NavController
import app.navigation.createRoute

/**
 * Appends one "{name}" path segment per argument to the route base.
 */
fun NavRouteBase.generateRoute(
    vararg args: NavArgument<*>,
): String {
    return value + if (args.isNotEmpty()) {
        // Base "font_license_route" with fontId and fontName gives
        // "font_license_route/{fontId}/{fontName}".
        args.joinToString(separator = "/", prefix = "/") { "{${it.name}}" }
    } else { "" }
}

/**
 * Navigates to the route base with each argument value appended as a path segment.
 */
fun NavController.navigate(
    routeBase: NavRouteBase,
    vararg args: Any?,
) {
    val command = routeBase.value + if (args.isNotEmpty()) {
        // Each value uses toString, so null becomes "null".
        args.joinToString(separator = "/", prefix = "/") { it.toString() }
    } else { "" }
    navigate(command)
}

/** A plain route name (see [createRoute]). */
internal fun checkRoute(name: String): String = createRoute(name)

/** The route [route] with one "{name}" path segment per argument. */
internal fun generateRoute(route: String, vararg args: NavArgument<*>): String =
    NavRouteBase(route).generateRoute(*args)

/** Navigates to [route] with each argument value appended as a path segment. */
internal fun NavController.navigateWithArgs(route: String, vararg args: Any?) =
    navigate(NavRouteBase(route), *args)
