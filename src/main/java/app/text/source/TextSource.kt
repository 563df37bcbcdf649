package app.text.source

/**
 * An abstraction for a text source.
 */
interface TextSource {
    val label: String

    /**
     * This is a suspend function, so callers must invoke it from a coroutine or another suspend
     * function.
     */
    suspend fun fetchText(): String
}
