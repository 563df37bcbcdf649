/*
 * Fans each log call out to every registered logger in the order they were added. The list starts
 * empty, so calls made before any addLogger reach nobody, and a logger added twice receives each
 * message twice. Because this is a singleton, a logger added anywhere receives messages from all
 * callers.
 */
package logging

/**
 * Forwards every log call to all added loggers.
 */
object CompositeLogger : Logger {

    /**
     * Held for the life of the process; nothing here removes a logger once added.
     */
    private var loggers = mutableListOf<Logger>()

    override fun warn(throwable: Throwable?, logTag: LogTag?, message: String) =
        loggers.forEach { logger ->
            logger.warn(
                throwable = throwable,
                logTag = logTag,
                message = message
            )
        }

    override fun debug(throwable: Throwable?, logTag: LogTag?, message: String) =
        loggers.forEach { logger ->
            logger.debug(
                throwable = throwable,
                logTag = logTag,
                message = message
            )
        }

    override fun error(throwable: Throwable?, logTag: LogTag?, message: String) =
        loggers.forEach { logger ->
            logger.error(
                throwable = throwable,
                logTag = logTag,
                message = message
            )
        }

    override fun info(throwable: Throwable?, logTag: LogTag?, message: String) =
        loggers.forEach { logger ->
            logger.info(
                throwable = throwable,
                logTag = logTag,
                message = message
            )
        }

    fun addLogger(logger: Logger) {
        loggers.add(logger)
    }
}
