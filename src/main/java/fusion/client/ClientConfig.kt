/*
 * Holds client settings with defaults; the token expiry default of ten minutes is stored as 600
 * seconds.
 */
package fusion.client

import kotlin.time.Duration.Companion.minutes

data class ClientConfig(
    val supportedLanguage: String = "en",
    val loginVersion: String = "2.1",
    val enableLog: Boolean = false,
    val tokenExpireTimeInSeconds: Long = (10).minutes.inWholeSeconds,
    val tokenRefreshPolicy: RefreshPolicy = RefreshPolicy.Auto
)
