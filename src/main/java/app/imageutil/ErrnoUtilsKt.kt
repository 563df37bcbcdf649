/*
 * Recognises an out-of-space failure: an IOException whose direct cause is an ErrnoException
 * carrying ENOSPC.
 */
package app.imageutil

import android.system.ErrnoException
import android.system.OsConstants

import java.io.IOException

fun Throwable.isNoSpaceError(): Boolean {
    if (this is IOException) {
        val errno = cause as? ErrnoException
        return errno?.errno == OsConstants.ENOSPC
    }
    return false
}
