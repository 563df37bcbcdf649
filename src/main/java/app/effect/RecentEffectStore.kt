package app.effect

/**
 * Abstraction of the underlying datastore to read and write recent effect ids from.
 */
interface RecentEffectStore {
    /**
     * Saves the list of ids to the persistent store.
     */
    fun saveRecentIds(ids: List<Int>)

    /**
     * Loads the persisted list.
     */
    fun loadRecentIds(): List<Int>
}
