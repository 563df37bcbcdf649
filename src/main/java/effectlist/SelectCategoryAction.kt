/*
 * Zero-argument handler that passes its stored theme to onSelect when invoked.
 */
package effectlist

import filter.FilterTheme

internal class SelectCategoryAction(private val onSelect: (FilterTheme) -> Unit, private val theme: FilterTheme) : () -> Unit {
    override fun invoke() {
        onSelect(theme)
    }
}
