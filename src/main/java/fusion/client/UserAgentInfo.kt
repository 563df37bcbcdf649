/*
 * Carries app version, OS version and model name strings, none with a default.
 */
package fusion.client

data class UserAgentInfo(
    val appVersion: String,
    val osVersion: String,
    val modelName: String,
)
