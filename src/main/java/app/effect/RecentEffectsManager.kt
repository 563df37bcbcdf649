/*
 * Keeps a list of effect ids in a RecentEffectStore, most recent first, and turns it into effect
 * entries. The default effects are indexed by id once, at construction, and on every read any
 * stored id missing from that index is dropped.
 */
package app.effect

import com.linecorp.caldanor.filter.core.FilterType
import filter.FilterTheme

class RecentEffectsManager(
    private val recentEffectIdsDataSource: RecentEffectStore,
    defaultEffectTypesProvider: () -> List<FilterType.EffectType>,
) {

    private val effectTypesById: Map<Int, FilterType.EffectType>

    init {
        effectTypesById = defaultEffectTypesProvider().associateBy { it.id }
    }

    private fun getKnownRecentIds(): List<Int> {
        val knownIds = effectTypesById.keys
        return recentEffectIdsDataSource.loadRecentIds().filter { it in knownIds }
    }

    fun recordRecentEffect(effectId: Int) {
        val mutableList = getKnownRecentIds()
            .toMutableList()
            .apply {
                // Removing the id before adding it moves an id that is already stored to the front
                // instead of duplicating it: stored [3, 7] plus 7 saves [7, 3].
                remove(effectId)
                add(0, effectId)
            }

        recentEffectIdsDataSource.saveRecentIds(mutableList)
    }

    /**
     * A negative recentItemCount makes take throw.
     */
    fun getRecentEffectTypes(recentItemCount: Int): List<FilterType.EffectType> {
        // Recent copies come first, followed by every default effect.
        return getKnownRecentIds().mapNotNull { effectId -> effectTypesById[effectId] }
            .map { it.copy(styleCategory = FilterTheme.RECENT) }
            .take(recentItemCount) + effectTypesById.values
    }
}
