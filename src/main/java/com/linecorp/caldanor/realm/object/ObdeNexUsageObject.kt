package com.linecorp.caldanor.realm.`object`

import com.linecorp.caldanor.model.ObdeNexUsage
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

internal open class ObdeNexUsageObject : RealmObject() {

    @PrimaryKey
    var id: Long = 0
    var obdeNexObject: ObdeNexObject? = null
    var recentlyUsedAt: Long = 0
    var frameId: Long = 0

    /**
     * A missing obdeNexObject gives a null frame. frameId is not carried over.
     */
    fun toMappedObject(): ObdeNexUsage {
        return ObdeNexUsage(id, recentlyUsedAt, obdeNexObject?.toMappedObject())
    }
}
