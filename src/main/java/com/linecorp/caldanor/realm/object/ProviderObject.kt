/*
 * Realm-stored language and name of a font provider, both defaulting to empty.
 */
package com.linecorp.caldanor.realm.`object`

import io.realm.RealmObject

open class ProviderObject : RealmObject() {

    var language: String
    var name: String

    init {
        language = ""
        name = ""
    }
}
