/*
 * Turns errors from Rx chains and direct calls into user-facing reactions such as toasts, a login
 * screen or silence. handleError picks the reaction by exception type. A caller-supplied handler
 * can replace the ApiException path. showRetrofitError first compares the failed request's host
 * with the configured base URL. Requests to other hosts are logged and shown the generic string.
 * Requests to the same host branch on the error kind. The Rx extensions only compose transformers,
 * forwarding the context and reaction.
 */
package app.extension

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import logging.Logger2
import app.sticker.validation.ValidationResult
import app.network.ApiException
import app.resources.R.string as StringIds
import app.config.BuildConfig
import app.sticker.api.FusionApiException
import app.caldanor.routing.routeNavigator
import com.linecorp.caldanor.network.response.ErrorResponse
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import logging.CompositeLogger
import logging.LogTag
import java.util.concurrent.CancellationException

fun Completable.handleCompletableErrors(
    context: Context,
    errorReaction: (Throwable) -> Unit
): Completable =
    compose(ErrorHandlingCompletableTransformer(context, errorReaction))

fun <T : Any> Maybe<T>.handleSingleErrors(
    context: Context,
    errorReaction: (Throwable) -> Unit
): Maybe<T> =
    compose(ErrorHandlingMaybeTransformer(context, errorReaction))

fun <T : Any> Maybe<T>.handleSingleErrorsInActivity(
    activity: FragmentActivity,
    errorReaction: (Throwable) -> Unit
): Maybe<T> {
    // Delegates with the activity's baseContext rather than the activity itself.
    return handleSingleErrors(activity.baseContext, errorReaction)
}

private fun showRetrofitError(
    error: ApiException,
    context: Context,
    toastMessage: (String) -> Unit
) {
    // If error.url is null the right side is null, so the check fails unless the base URL also
    // parses to a null host.
    val isLcmApiUrl = Uri.parse(BuildConfig.API_BASE_URL).host == error.url?.let { Uri.parse(it).host }
    if (isLcmApiUrl.not()) {
        Logger2.error(error)
        CompositeLogger.error(
            error,
            LogTag.NON_LCM_API_ERROR,
            "An error happened while requesting a non LCM API(url = ${error.url})"
        )
        toastMessage(context.getParenthesizedString())
        return
    }

    when (error.kind) {
        ApiException.ErrorKind.UNAUTHENTICATED -> {
            // Unauthenticated errors only launch the non-web login screen; no toast is shown.
            context.startActivity(context.routeNavigator.loginIntentFactory.createLoginIntent(isWebLogin = false))
        }

        ApiException.ErrorKind.NETWORK -> {
            toastMessage(context.getString(StringIds.sticker_toast_network_error))
        }

        ApiException.ErrorKind.BAD_REQUEST -> {
            val errorResponse = error.parseErrorBody(ErrorResponse::class.java)
            // Falls back to the generic string both when the body cannot be parsed and when it has
            // no message.
            toastMessage(errorResponse?.message ?: context.getParenthesizedString())
        }

        else -> {
            Logger2.error(error)
            CompositeLogger.error(
                error,
                LogTag.LCM_API_ERROR,
                "An error happened while requesting a LCM API(url = ${error.url})"
            )
            toastMessage(context.getParenthesizedString())
        }
    }
}

/**
 * Handle errors according to its type and render a displayable error message.
 */
fun handleError(
    error: Throwable,
    context: Context,
    alternativeRetrofitExceptionHandlingAction: ((ApiException) -> Unit)? = null,
    toastMessage: (String) -> Unit = { context.showToastWithDuration(it) },
    extraAction: ((Throwable) -> Unit)? = null
) {
    when (error) {
        is ApiException -> {
            // A supplied handler fully replaces showRetrofitError, so toastMessage is never called
            // for ApiException in that case.
            if (alternativeRetrofitExceptionHandlingAction == null) {
                showRetrofitError(error, context, toastMessage)
            } else {
                alternativeRetrofitExceptionHandlingAction(error)
            }
        }
        is FusionApiException -> {
            handleApiError(error, context, toastMessage)
        }
        is CancellationException -> {
            // Cancellations are not shown to the user.
        }
        else -> {
            // Any unrecognised type gets the generic string.
            toastMessage(context.getParenthesizedString())
        }
    }
    // Runs after whichever branch ran, so every handled error except a cancellation is logged at
    // warn level.
    if (error !is CancellationException) {
        Logger2.warn(error, "Handled an error.")
    }
    // Runs last and for every error, cancellations included.
    extraAction?.let { it(error) }
}

/**
 * Take response errors into account and perform relevant actions.
 */
fun Observable<ValidationResult>.handleResponseErrors(
    errorReaction: ((ErrorResponse) -> Observable<ValidationResult>)? = null
): Observable<ValidationResult> = compose(ErrorResponseTransformer(errorReaction))
