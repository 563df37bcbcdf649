package com.linecorp.caldanor.push_notification

import kotlinx.serialization.Serializable

/**
 * localized maps a language key to its message. When PushNotificationParser builds it, it holds
 * only languages with a non-blank body.
 */
internal data class PushNotificationMessage(
    val notificationId: String,
    val url: String,
    val imageUrl: String?,
    val localized: Map<String, Localized>,
) {
    /**
     * Get localized notification message for a specified language.
     *
     * @param currentLanguage - language key of the localized message
     * @return [Localized] for that language, or null if there is none.
     */
    fun getLocalizedMessageFor(currentLanguage: String): Localized? =
        localized[currentLanguage]

    @Serializable
    data class Localized(
        val title: String? = null,
        val body: String,
    )
}
