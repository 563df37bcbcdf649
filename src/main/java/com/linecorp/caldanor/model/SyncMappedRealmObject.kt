package com.linecorp.caldanor.model

/**
 * Interface for definition of object that has contents back to server
 */
interface SyncMappedRealmObject<T : MappedRealmObject> : MappedRealmObject, Identifiable<T> {

    /**
     * Checks if item has any differences between the content that has been sync back to server.
     *
     * If not, the item is NOT required to sync back to server in case of no sync action is done.
     *
     * @param other contents which represent content synced back to server.
     *
     * @return boolean
     */
    fun hasSameSyncedContents(other: T): Boolean
}
