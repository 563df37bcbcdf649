package app.caldanor.routing

/**
 * Looked up through EntryPointAccessors.fromApplication to reach the app's RouteNavigator.
 */
interface RouteNavigatorProvider {
    val routeNavigator: RouteNavigator
}
