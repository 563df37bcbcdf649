/*
 * Three themes, where Default counts as light.
 */
package app.theme

enum class ThemeType {
    Default,
    Light,
    Dark;

    val isLightTheme get() = when (this) {
        Default, Light -> true
        Dark -> false
    }
}
