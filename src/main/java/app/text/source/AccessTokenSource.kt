package app.text.source

/**
 * Supplies the access token and refreshes it.
 */
interface AccessTokenSource {
    val currentAccessToken: String

    /**
     * This is a suspend function, so callers must invoke it from a coroutine or another suspend
     * function.
     */
    suspend fun refreshAccessToken(): String
}
