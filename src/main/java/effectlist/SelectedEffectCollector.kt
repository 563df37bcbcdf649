/*
 * Copies each emitted theme into selectedState. It ignores nulls and values equal to the current
 * selection, so repeated values cause no state write.
 */
package effectlist

import androidx.compose.runtime.MutableState
import filter.FilterTheme
import kotlinx.coroutines.flow.FlowCollector

internal class SelectedEffectCollector(private val selectedState: MutableState<FilterTheme>) : FlowCollector<FilterTheme?> {
    override suspend fun emit(value: FilterTheme?) {
        if (value != null && selectedState.value != value) {
            selectedState.setSelectedCategory(value)
        }
    }
}
