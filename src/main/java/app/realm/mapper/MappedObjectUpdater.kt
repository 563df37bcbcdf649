package app.realm.mapper

import io.realm.Realm

/**
 * MappedObjectUpdater updates an object with the values of a mappedObject,
 * optionally using the given [Realm].
 */
interface MappedObjectUpdater<T> {
    /** The mapped object this object stands for. */
    fun toMappedObject(): T

    /**
     * Callers that omit realm pass null.
     */
    fun updateWithMappedObject(mappedObject: T, realm: Realm? = null)
}
