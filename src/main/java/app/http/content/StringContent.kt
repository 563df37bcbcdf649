package app.http.content

import nv.c0_2
import nv.g_2
import nv.i_2

/**
 * Content that holds a [text] string with the specified [contentType] and optional [status].
 */
class StringContent(
    private val text: String,
    override val contentType: g_2,
    override val status: c0_2? = null
) : OutgoingContent.BytesContent() {
    /**
     * Encoded once at construction with the charset i_2.a gives for contentType, or UTF-8 when
     * that is null.
     */
    override val bytes: ByteArray = lw.i_2.c(text, i_2.a(contentType) ?: Charsets.UTF_8)

    override val contentLength: Long
        get() = bytes.size.toLong()

    /**
     * Shows only the first 30 characters of the text.
     */
    override fun toString(): String = "TextContent[$contentType] \"${text.take(30)}\""
}
