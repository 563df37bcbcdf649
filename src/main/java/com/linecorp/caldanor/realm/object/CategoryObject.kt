/*
 * Realm record that pairs a numeric id with a type string.
 */
package com.linecorp.caldanor.realm.`object`

import io.realm.RealmObject

open class CategoryObject() : RealmObject() {
    var id: Int = 0
    var type: String

    init {
        type = ""
    }
}
