/*
 * Acts as a coroutine scope for a multipart form body and, on construction, passes the byte
 * channel, content type, length and per-field limit to t_2.k, keeping the channel it returns.
 */
package app.http

import io.ktor.utils.io.g_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlin.coroutines.CoroutineContext
import app.http.s_2
import app.http.t_2
import app.http.content.c_2

internal class MultipartFormData(
    override val coroutineContext: CoroutineContext,
    channel: g_2,
    contentType: CharSequence,
    contentLength: Long?,
    formFieldLimit: Long = 65536
) : c_2, CoroutineScope {

    private val parts: ReceiveChannel<s_2> =
        t_2.k(this, channel, contentType, contentLength, formFieldLimit)
}
