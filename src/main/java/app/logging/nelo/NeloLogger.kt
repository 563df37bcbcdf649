package app.logging.nelo

import android.content.Context
import com.navercorp.nelo2.android.NeloLog
import logging.LogTag
import logging.Logger

/**
 * Sends each log call to the Nelo2 log sender as one record, at the level of the method called,
 * with the log tag as its error code and the throwable attached.
 */
class NeloLogger : Logger {
    override fun warn(throwable: Throwable?, logTag: LogTag?, message: String) {
        NeloLog.warn(throwable, logTag?.tag, message)
    }

    override fun debug(throwable: Throwable?, logTag: LogTag?, message: String) {
        NeloLog.debug(throwable, logTag?.tag, message)
    }

    override fun error(throwable: Throwable?, logTag: LogTag?, message: String) {
        NeloLog.error(throwable, logTag?.tag, message)
    }

    override fun info(throwable: Throwable?, logTag: LogTag?, message: String) {
        NeloLog.info(throwable, logTag?.tag, message)
    }
}

/**
 * Sets the sender up first, so the logger already sends when it is returned.
 */
fun createNeloLogger(
    context: Context,
    reportServer: String,
    projectName: String,
    projectVersion: String,
): Logger {
    NeloLog.init(context, reportServer, projectName, projectVersion)
    return NeloLogger()
}
