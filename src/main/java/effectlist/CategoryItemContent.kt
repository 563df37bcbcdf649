/*
 * Renders one category cell by index. It looks up the theme at that position and marks it selected
 * when it equals selectedTheme. FilterTheme.RECENT gets the recent layout and every other theme
 * gets the style-category layout. The click handlers are remembered per callback and theme, so
 * recomposition reuses them.
 */
package effectlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import filter.FilterTheme

class CategoryItemContent(
    private val themes: List<FilterTheme>,
    private val selectedTheme: FilterTheme,
    private val onSelect: (FilterTheme) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within themes, or the lookup throws.
        val theme = themes[index]
        val isSelected = theme == selectedTheme
        if (theme == FilterTheme.RECENT) {
            recentCategory(
                isSelected = isSelected,
                onSelect = remember(onSelect, theme) { SelectRecentAction(onSelect, theme) }
            )
        } else {
            effectStyleCategory(
                theme,
                isSelected = isSelected,
                onSelect = remember(onSelect, theme) { SelectCategoryAction(onSelect, theme) }
            )
        }
    }
}
