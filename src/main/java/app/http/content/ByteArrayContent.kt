/*
 * Wraps an in-memory byte array as outgoing bytes content, with an optional content type and
 * status; the length is always the array size.
 */
package app.http.content

import io.ktor.http.HttpStatusCode
import io.ktor.http.ContentType

/**
 * Content that holds a byte array.
 */
class ByteArrayContent(
    override val bytes: ByteArray,
    override val contentType: ContentType? = null,
    override val status: HttpStatusCode? = null
) : OutgoingContent.BytesContent() {
    override val contentLength: Long get() = bytes.size.toLong()
}
