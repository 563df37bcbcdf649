package editor.filter

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import app.effect.DefaultEffectTypes
import com.linecorp.caldanor.filter.core.FilterType
import filter.FilterTheme

/**
 * The filter sheet's effects: the built-in ones, led by the recently chosen ones (newest first,
 * in the RECENT category).
 */
class FilterViewModel : ViewModel() {

    private val recentIds = mutableStateListOf<Int>()

    /** The effects the sheet lists: the recent ones first, then every built-in effect. */
    val effectTypesWithRecentList: List<FilterType.EffectType>
        get() {
            val all = DefaultEffectTypes.getEffectTypes()
            val recent = recentIds.mapNotNull { id -> all.find { it.id == id } }
                .map { it.copy(styleCategory = FilterTheme.RECENT) }
            return recent + all
        }

    /** The effect [id] was chosen: it moves to the front of the recent ones. */
    fun selectEffect(id: Int) {
        recentIds.remove(id)
        recentIds.add(0, id)
        while (recentIds.size > MAX_RECENT) recentIds.removeAt(recentIds.lastIndex)
    }

    private companion object {
        const val MAX_RECENT = 10
    }
}
