/*
 * Two filter categories, ADJUSTMENT and EFFECT, passed to FilterListener.onCategorySelected.
 */
package filter

enum class FilterCategory {
    ADJUSTMENT,
    EFFECT,
}
