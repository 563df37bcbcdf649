package app.http.content

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.http.HttpStatusCode
import io.ktor.http.ContentType
import io.ktor.http.Headers

/**
 * Every property except headers defaults to null. Subclasses override only what they know.
 */
sealed class OutgoingContent {
        /**
         * Headers of this content
         */
        open val headers: Headers
            get() = Headers.Empty

        /**
         * The Content-Type header value for this content
         */
        open val contentType: ContentType? get() = null

        /**
         * The content length if known in advance or `null` otherwise
         */
        open val contentLength: Long? get() = null

        /**
         * Status code of this content or `null` if none is set
         */
        open val status: HttpStatusCode? get() = null

        /**
         * Represents a byte content placed in memory
         */
        abstract class BytesContent : OutgoingContent() {
            abstract val bytes: ByteArray
        }

        /**
         * I/O channel-based content
         */
        abstract class ChannelContent : OutgoingContent() {
            abstract val channel: io.ktor.utils.io.ByteReadChannel
        }

        /**
         * Content written to a channel by a suspending function.
         */
        abstract class WriteChannelContent : OutgoingContent() {
            abstract suspend fun writeTo(channel: ByteWriteChannel)
        }

        /**
         * Content with no body; adds nothing beyond the defaults.
         */
        abstract class NoContent : OutgoingContent()

        /**
         * Content that takes its properties from [delegate].
         */
        abstract class DelegatingContent protected constructor() : OutgoingContent() {
            /**
             * Must be assigned before any property or delegate is read. Reading it earlier throws
             * UninitializedPropertyAccessException.
             */
            private lateinit var delegateContent: OutgoingContent

            protected constructor(delegate: OutgoingContent) : this() {
                delegateContent = delegate
            }

            val delegate: OutgoingContent
                get() = delegateContent

            abstract fun wrap(delegate: OutgoingContent): DelegatingContent

            /**
             * All four properties forward to the delegate on every read instead of being copied
             * once.
             */
            override val headers: Headers get() = delegateContent.headers
            override val contentType: ContentType? get() = delegateContent.contentType
            override val contentLength: Long? get() = delegateContent.contentLength
            override val status: HttpStatusCode? get() = delegateContent.status
        }
    }
