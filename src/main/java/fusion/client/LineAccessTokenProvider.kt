package fusion.client

/**
 * Implementers expose a single read-only access token string.
 */
interface LineAccessTokenProvider {
    val lineAccessToken: String
}
