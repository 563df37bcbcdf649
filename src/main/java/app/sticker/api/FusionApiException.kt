/*
 * Wraps a Fusion ApiError and an optional host in an unchecked exception that always carries the
 * same fixed message.
 */
package app.sticker.api

import fusion.client.ApiError

class FusionApiException(
    val apiError: ApiError,
    val host: String?,
) : IllegalStateException("Fusion API request failed")
