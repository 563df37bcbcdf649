package com.linecorp.caldanor.realm.`object`

import io.realm.RealmObject

/**
 * Realm object wrapping a single String value.
 */

open class RealmString : RealmObject() {
        /**
         * Defaults to empty until set, so empty and unset look the same.
         */
        var value: String = ""
}
