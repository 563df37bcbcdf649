package app.config

/**
 * Build settings of this build. Every backend URL points at the backend stand-in on this machine
 * (stubs/server), which serves all backend paths.
 */
object BuildConfig {
    /** Base URL of the app's REST API (Retrofit services and the Fusion client); ends in "/". */
    const val API_BASE_URL: String = "http://127.0.0.1:18080/"

    /** Base URL of the notice API. */
    const val LAN_API_BASE_URL: String = "http://127.0.0.1:18080/"

    /** URL of the notice GraphQL endpoint. */
    const val LAN_GRAPHQL_BASE_URL: String = "http://127.0.0.1:18080/graphql"

    /** Where Sentry sends error reports (the backend stand-in keeps them). */
    const val SENTRY_DSN: String = "http://public@127.0.0.1:18080/1"

    const val IS_TEST_BUILD: Boolean = false
}
