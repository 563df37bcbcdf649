/*
 * Six filter themes, each carrying a fixed English display name string.
 */
package filter

enum class FilterTheme(val displayName: String) {
    RECENT("Recent"),
    SPRING("Spring"),
    SUMMER("Summer"),
    AUTUMN("Autumn"),
    WINTER("Winter"),
    CITY("City")
}
