package app.navigation

import androidx.navigation.NavController

/**
 * The route of a screen named [name]: the name itself. A route is matched as a pattern, so a name
 * holding one of the pattern's characters (/ ? & = { }) is refused.
 */
fun createRoute(name: String): String {
    require(name.isNotEmpty() && name.none { it in "/?&={}" }) { "Not a plain route name: $name" }
    return name
}

/**
 * Goes to the screen registered under [route].
 */
fun NavController.navigateToRoute(route: String) {
    navigate(route)
}
