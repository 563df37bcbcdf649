/*
 * Renders one effect cell by index, flagging it selected when it equals selectedEffect and passing
 * onSelect through unchanged.
 */
package effectlist

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.linecorp.caldanor.filter.core.FilterType
import app.filter.EffectCategoryIndex

internal class EffectItemContent(
    private val effects: List<FilterType.EffectType>,
    private val selectedEffect: FilterType.EffectType,
    private val categoryIndex: EffectCategoryIndex,
    private val onSelect: (FilterType.EffectType) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val effectType = effects[index]
        effectItem(
            effectType = effectType,
            isSelected = selectedEffect == effectType,
            modifier = if (categoryIndex.isFirstInCategory(effectType)) Modifier.padding(end = 8.dp) else Modifier,
            onSelect = onSelect
        )
    }
}
