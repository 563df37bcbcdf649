package app.http.content

import nv.c0_2
import nv.g_2

/**
 * Content that holds a byte array.
 */
class ByteArrayContent(
    override val bytes: ByteArray,
    override val contentType: g_2? = null,
    override val status: c0_2? = null
) : OutgoingContent.BytesContent() {
    /**
     * Always equals the array size, read on each access.
     */
    override val contentLength: Long get() = bytes.size.toLong()
}
