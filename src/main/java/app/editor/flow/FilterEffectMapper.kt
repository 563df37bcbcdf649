/*
 * Converts between editor Effects and the FilterRecord items kept in filter history, storing the
 * style category's display name on each record.
 */
package app.editor.flow

import app.adjustment.FilterRecord
import app.sticker.mapper.toFilterModel
import app.sticker.mapper.toRecentEffect
import com.linecorp.caldanor.filter.core.Filter.Effect
import filter.FilterTheme

internal object FilterEffectMapper {
    fun toEffect(item: FilterRecord): Effect? = item.resolveEffect()

    fun toItem(effect: Effect): FilterRecord = effect.resolveItem()

    private fun FilterRecord.resolveEffect(): Effect? {
        // Records whose categoryName equals the RECENT theme's display name resolve as recent
        // effects.
        val isRecentCategory = this.categoryName == FilterTheme.RECENT.displayName
        return this.filterData.toRecentEffect(isRecentCategory)
    }

    private fun Effect.resolveItem(): FilterRecord {
        return FilterRecord(
            filterData = this.toFilterModel(),
            categoryName = this.effectType.styleCategory.displayName,
        )
    }

}
