package editor.filter

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.adjustment.EditOperation.FilterHistory
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType

/**
 * The filter sheet's state: the effects it lists, the effect committed to the project
 * ([appliedEffect]), the one selected in the sheet, and the sheet's undo steps
 * ([effectCategories]) and redo steps ([subEffectCategories]).
 */
class FilterState(effectTypes: List<FilterType.EffectType> = emptyList()) {

    var effectTypes: List<FilterType.EffectType> by mutableStateOf(effectTypes)

    var appliedEffect: Filter.Effect? by mutableStateOf(null)

    private var selectedEffect: Filter.Effect? by mutableStateOf(null)

    val effectCategories: MutableList<FilterHistory> = mutableStateListOf()

    val subEffectCategories: MutableList<FilterHistory> = mutableStateListOf()

    fun findSelectedEffect(): Filter.Effect? = selectedEffect

    /** What the sheet shows: the selected effect (its strength on the slider) and its type. */
    val effects: List<Filter.Effect> get() = listOfNotNull(selectedEffect)

    val selectedType: FilterType.EffectType? get() = selectedEffect?.effectType

    val isUndoEnabled: Boolean get() = effectCategories.isNotEmpty()

    val isRedoEnabled: Boolean get() = subEffectCategories.isNotEmpty()

    /** Makes [effect] the sheet's selection (null: no effect). */
    fun applyEffect(effect: Filter.Effect?) {
        selectedEffect = effect
    }
}
