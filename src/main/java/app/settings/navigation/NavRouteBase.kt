package app.settings.navigation

/**
 * Base part of a navigation route, before any argument segments are appended.
 */
@JvmInline
value class NavRouteBase(val value: String)
