package app.effect

import app.prefs.AppPreferences

/**
 * A [RecentEffectStore] backed by user preference.
 * The [Int] ids are persisted as a comma-separated String.
 */
class PreferenceRecentEffectStore(
    private val userPreferences: AppPreferences,
) : RecentEffectStore {

    /**
     * For example, [3, 7] is stored as "3,7".
     */
    override fun saveRecentIds(ids: List<Int>) {
        userPreferences.recentSelectedEffectIds = ids.joinToString(",")
    }

    /**
     * Any token that does not parse as an Int is skipped.
     */
    override fun loadRecentIds(): List<Int> {
        return userPreferences.recentSelectedEffectIds
            .split(",")
            .mapNotNull { it.toIntOrNull() }
    }

    companion object
}
