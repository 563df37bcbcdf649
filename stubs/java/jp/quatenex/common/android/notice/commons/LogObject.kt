// A stand-in for the notice SDK's LogObject, written from its callers in this project: a tagged
// logger that writes to the Android log.
package jp.quatenex.common.android.notice.commons

import android.util.Log

class LogObject(private val tag: String) {
    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun error(message: String) {
        Log.e(tag, message)
    }
}
