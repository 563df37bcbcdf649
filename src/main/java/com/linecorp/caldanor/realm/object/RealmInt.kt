package com.linecorp.caldanor.realm.`object`

import io.realm.RealmObject

/**
 * Realm object wrapping a single Int value.
 */

open class RealmInt : RealmObject() {
        /**
         * Defaults to 0 until set, so zero and unset look the same.
         */
        var value: Int = 0
}
