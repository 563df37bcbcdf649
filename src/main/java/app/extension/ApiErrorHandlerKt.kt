/*
 * Turns a failed API request into user feedback: errors from a host other than the language-pack
 * server URL resource's host are logged and toasted, while that host's errors branch on HTTP
 * status.
 */
package app.extension

import android.content.Context
import android.net.Uri
import app.R
import app.sticker.api.FusionApiException
import app.caldanor.routing.routeNavigator
import logging.Logger2 as AppLog
import logging.CompositeLogger
import logging.LogTag

fun handleApiError(
    error: FusionApiException,
    context: Context,
    toastMessage: (String) -> Unit
) {

    val uri = Uri.parse(context.getString(R.string.caldanor_langpack_server_url)).host
    val errorHost = error.host
    if (errorHost != uri) {
        AppLog.error(error)
        CompositeLogger.error(
            error,
            LogTag.NON_LCM_API_ERROR,
            "An error happened while requesting a non LCM API(host = $errorHost)"
        )
        toastMessage(context.getParenthesizedString())
        return
    }

    when (error.apiError.statusCode) {
        // A null status means no HTTP response came back, so it is reported as a network error.
        null -> {
            val text = context.getString(R.string.sticker_toast_network_error)
            toastMessage(text)
        }

        // 401 and 403 open the login screen rather than showing a toast.
        401, 403 -> {
            context.routeNavigator.loginIntentFactory.createLoginIntent(isWebLogin = false).let(context::startActivity)
        }

        else -> {
            toastMessage(context.getParenthesizedString())
        }
    }
}
