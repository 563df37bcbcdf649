package app.startup

import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException
import io.reactivex.rxjava3.exceptions.UndeliverableException
import functional.ThrowingConsumer
import logging.Logger2 as Logger

internal object RxErrorHandler : ThrowingConsumer<Throwable> {
    override fun accept(t: Throwable) {
        handleError(t)
    }

    /**
     * The two listed types are logged at warn with their cause. Everything else is logged at warn
     * without rethrow.
     */
    private fun handleError(error: Throwable) {
        when (error) {
            is UndeliverableException -> Logger.warn(
                error,
                "UndeliverableException received. ${error.cause}"
            )

            is OnErrorNotImplementedException -> Logger.warn(
                error,
                "OnErrorNotImplementedException received. ${error.cause}"
            )

            else -> Logger.warn(
                error,
                "Unhandled Rx error received. ${error.cause}"
            )
        }
    }
}
