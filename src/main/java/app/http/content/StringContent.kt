package app.http.content

import io.ktor.http.HttpStatusCode
import io.ktor.http.ContentType
import io.ktor.http.charset
import io.ktor.utils.io.core.toByteArray

/**
 * Content that holds a [text] string with the specified [contentType] and optional [status].
 */
class StringContent(
    private val text: String,
    override val contentType: ContentType,
    override val status: HttpStatusCode? = null
) : OutgoingContent.BytesContent() {
    /**
     * Encoded once at construction with contentType's charset, or UTF-8 when
     * that is null.
     */
    override val bytes: ByteArray = text.toByteArray(contentType.charset() ?: Charsets.UTF_8)

    override val contentLength: Long
        get() = bytes.size.toLong()

    /**
     * Shows only the first 30 characters of the text.
     */
    override fun toString(): String = "TextContent[$contentType] \"${text.take(30)}\""
}
