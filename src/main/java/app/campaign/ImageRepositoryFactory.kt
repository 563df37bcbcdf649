/*
 * Builds the Realm-backed image repository and returns it only as StickerImageRepository, so
 * callers never depend on ImageRepositoryImpl directly.
 */
package app.campaign

import io.realm.Realm
import kotlinx.coroutines.CoroutineDispatcher

internal object ImageRepositoryFactory {

    fun createImageRepository(realm: Realm, realmDispatcher: CoroutineDispatcher): StickerImageRepository =
        ImageRepositoryImpl(realm, realmDispatcher)
}
