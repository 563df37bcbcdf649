/*
 * Contract for logging at four levels, each taking an optional error, an optional tag and a
 * message.
 */
package logging

/**
 * Logger interface
 */
interface Logger {
    fun warn(throwable: Throwable? = null, logTag: LogTag? = null, message: String)
    fun debug(throwable: Throwable? = null, logTag: LogTag? = null, message: String)
    fun error(throwable: Throwable? = null, logTag: LogTag? = null, message: String)
    /**
     * Only info has no defaults, so callers must pass throwable and logTag, even as null.
     */
    fun info(throwable: Throwable?, logTag: LogTag?, message: String)
}
