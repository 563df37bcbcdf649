/*
 * Turns a suspending lambda into content written to a channel; writeTo hands the channel straight
 * to the lambda, and the length stays null unless one is given.
 */
package app.http.content

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.http.HttpStatusCode
import io.ktor.http.ContentType

class LambdaWriteContent(
    private val body: suspend (ByteWriteChannel) -> Unit,
    override val contentType: ContentType?,
    override val status: HttpStatusCode? = null,
    override val contentLength: Long? = null
) : OutgoingContent.WriteChannelContent() {
    override suspend fun writeTo(channel: ByteWriteChannel) = body(channel)
}
