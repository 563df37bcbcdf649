/*
 * Builds ObdeNexUsageDaoImpl, which runs every call on realmDispatcher against the given Realm.
 */
package dratador

import io.realm.Realm
import kotlinx.coroutines.CoroutineDispatcher

object ObdeNexUsageDaoFactory {
    fun create(realm: Realm, realmDispatcher: CoroutineDispatcher): ObdeNexUsageDao {
        return ObdeNexUsageDaoImpl(realm, realmDispatcher)
    }
}
