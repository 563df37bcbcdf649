/*
 * Turns a deep-link Uri into a deep_link analytics event, copying the link, label and
 * notificationId query parameters and the URI scheme into a Bundle. It reads them with the same
 * keys that DeepLinkUriQueryParameters writes.
 */
package com.linecorp.caldanor.model.tracking

import android.net.Uri
import android.os.Bundle
import com.linecorp.caldanor.model.tracking.DeepLinkUriQueryParameters.Companion.QUERY_PARAM_KEY_LABEL
import com.linecorp.caldanor.model.tracking.DeepLinkUriQueryParameters.Companion.QUERY_PARAM_KEY_LINK_SRC
import com.linecorp.caldanor.model.tracking.DeepLinkUriQueryParameters.Companion.QUERY_PARAM_KEY_NOTIFICATION_ID

internal class DeepLinkEvent(private val deepLinkUri: Uri) {

    /**
     * The Bundle is built once, on first access. A key missing from the URI is stored as null, and
     * when a key repeats only its first value is used.
     */
    val firebaseAnalyticsParam by lazy {
        FirebaseAnalyticsParam(eventName = EVENT_NAME, values = Bundle().apply {
            putString(EVENT_PARAM_KEY_LINK, deepLinkUri.getQueryParameters(QUERY_PARAM_KEY_LINK_SRC).firstOrNull())
            putString(EVENT_PARAM_KEY_LABEL, deepLinkUri.getQueryParameters(QUERY_PARAM_KEY_LABEL).firstOrNull() ?: deepLinkUri.toString())
            putString(EVENT_PARAM_KEY_NOTIFICATION_ID, deepLinkUri.getQueryParameters(QUERY_PARAM_KEY_NOTIFICATION_ID).firstOrNull())
            putString(EVENT_PARAM_KEY_URL_SCHEME, deepLinkUri.scheme)
        })
    }

    companion object {
        const val EVENT_NAME = "deep_link"
        const val EVENT_PARAM_KEY_LINK = "link"
        const val EVENT_PARAM_KEY_LABEL = "label"
        const val EVENT_PARAM_KEY_NOTIFICATION_ID: String = "notificationId"
        const val EVENT_PARAM_KEY_URL_SCHEME = "urlScheme"
    }
}
