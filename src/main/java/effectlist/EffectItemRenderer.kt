/*
 * Renders one row of a Compose lazy list of effect types, as the item-content function that
 * receives the item scope, the index, the composer and the change flags. It first records in the
 * flag bits whether each argument changed, then lets the composer skip the row when nothing
 * changed. Otherwise it takes the effect at the index and calls effectItem inside a replace group,
 * marking the row selected when the effect equals selectedEffect.
 */
package effectlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.linecorp.caldanor.filter.core.FilterType

class EffectItemRenderer(
    private val _list: List<FilterType.EffectType>,
    private val selectedEffect: FilterType.EffectType?,
    private val onEffectClick: (FilterType.EffectType) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(separatorMetadata: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var i = changed

        // Bits 1–2 of changed describe the scope argument. When both are 0, the composer is asked,
        // and 4 is set if the scope changed or 2 if it did not.
        if ((changed and 6) == 0) {
            i = i or if (composer.changed(separatorMetadata)) 4 else 2
        }
        // Bits 4–5 (mask 48) do the same for index, with 32 for changed and 16 for unchanged.
        if ((changed and 48) == 0) {
            i = i or if (composer.changed(index)) 32 else 16
        }
        // The mask 147 is 128+16+2+1. Skipping is possible only when the masked bits equal 146,
        // that is, both arguments are unchanged (2 and 16), bit 128 is set and bit 0 is clear.
        if (!composer.shouldExecute((i and 147) != 146, i and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(802480018, i, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }
        // The index must lie within _list, and an out-of-range index throws.
        val effect = _list[index]
        // startReplaceGroup must be paired with endReplaceGroup below on this path.
        composer.startReplaceGroup(-693243848)

        // Selection uses equals, so a null selectedEffect leaves every row unselected.
        effectItem(
            effect = effect,
            isSelected = selectedEffect == effect,
            modifier = null,
            onClick = onEffectClick,
            composer = composer,
            i = FilterType.EffectType.SIZE,
            i2 = 4 // default for modifier
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
