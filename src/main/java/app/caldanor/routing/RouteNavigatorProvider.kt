package app.caldanor.routing

/**
 * Looked up through ServiceLocator to reach the app's RouteNavigator.
 */
interface RouteNavigatorProvider {
    val routeNavigator: RouteNavigator
}
