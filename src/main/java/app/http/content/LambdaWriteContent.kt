package app.http.content

import io.ktor.utils.io.l_2
import nv.c0_2
import nv.g_2

class LambdaWriteContent(
    private val body: suspend (l_2) -> Unit,
    override val contentType: g_2?,
    override val status: c0_2? = null,
    override val contentLength: Long? = null
) : OutgoingContent.WriteChannelContent() {
    /**
     * Each call runs body again. contentLength stays null unless the caller supplies it.
     */
    override suspend fun writeTo(channel: l_2) = body(channel)
}
