/*
 * Keeps the last id recorded for each object name, keyed by that name.
 */
package com.linecorp.caldanor.realm.`object`

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

internal open class LastIdObject : RealmObject() {

    @PrimaryKey
    var objectName: String
    var lastId: Long = 0

    init {
        objectName = ""
    }
}
