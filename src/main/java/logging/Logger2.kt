package logging

import android.util.Log

/**
 * The app's plain log facade: every call goes to logcat under one tag. Short names (i, d, w, e)
 * are the same levels as info, debug, warn and error.
 */
object Logger2 {
    private const val TAG = "Logger2"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun debug(throwable: Throwable?, message: String) {
        Log.d(TAG, message, throwable)
    }

    /** Writes [format] filled with [args] (String.format). */
    fun debug(format: String, vararg args: Any?) {
        Log.d(TAG, format.format(*args))
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun info(throwable: Throwable?, message: String) {
        Log.i(TAG, message, throwable)
    }

    fun warn(message: String?) {
        Log.w(TAG, message.toString())
    }

    fun warn(throwable: Throwable?) {
        Log.w(TAG, throwable)
    }

    fun warn(throwable: Throwable?, message: String) {
        Log.w(TAG, message, throwable)
    }

    fun warning(throwable: Throwable?, message: String) = warn(throwable, message)

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun error(throwable: Throwable?) {
        Log.e(TAG, throwable?.message.orEmpty(), throwable)
    }

    fun error(throwable: Throwable?, message: String) {
        Log.e(TAG, message, throwable)
    }

    /** Writes at debug level. */
    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun log(throwable: Throwable?, message: String) {
        Log.d(TAG, message, throwable)
    }

    fun i(message: String) = info(message)
    fun i(throwable: Throwable?, message: String) = info(throwable, message)
    fun d(message: String) = debug(message)
    fun w(message: String) = warn(message)
    fun e(throwable: Throwable?) = error(throwable)
    fun e(throwable: Throwable?, message: String) = error(throwable, message)
    fun exception(throwable: Throwable?) = error(throwable)
    fun logMessage(message: String) = log(message)
    fun logException(throwable: Throwable?) = error(throwable)
    fun logFailure(throwable: Throwable?, message: String) = error(throwable, message)
}

/**
 * A logger whose lines carry the owner's class name. extra is the most detailed level (verbose).
 */
class TaggedLogger(private val tag: String) {
    fun info(message: String, detail: String? = null) {
        Log.i(tag, if (detail == null) message else "$message $detail")
    }

    fun warn(message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
    }

    fun extra(message: String) {
        Log.v(tag, message)
    }
}

fun getLogger2(owner: Any): TaggedLogger = TaggedLogger(owner.javaClass.simpleName)
