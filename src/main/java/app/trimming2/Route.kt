/*
 * Sealed class that gives each destination object its fixed route string.
 */
package app.trimming2

sealed class Route(val route: String) {
  object MenuRoute : Route("menu")
  object FeatureFlagSettingRoute : Route("feature_flag_setting")
}
