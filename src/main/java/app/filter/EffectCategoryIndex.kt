/*
 * Groups effects by styleCategory, keeping the order in which each category first appears, to list
 * categories and to find each category's first effect and where it starts.
 */
package app.filter

import filter.FilterTheme
import com.linecorp.caldanor.filter.core.FilterType.EffectType
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

internal class EffectCategoryIndex(
    val effects: ImmutableList<EffectType>,
) {
    private val effectsByCategory = effects.groupBy { it.styleCategory }
    private val firstEffectByCategory = effectsByCategory.mapValues { it.value.first() }

    val categories = effectsByCategory.keys.toImmutableList()

    fun indexOfCategory(category: FilterTheme): Int {
        // Returns -1 when no effect has the category.
        return effects.indexOfFirst { it.styleCategory == category }
    }

    fun isFirstInCategory(effect: EffectType): Boolean {
        return firstEffectByCategory[effect.styleCategory] == effect
    }
}
