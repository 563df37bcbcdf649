package com.linecorp.caldanor.push_notification

import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import timber.log.Timber

internal class PushNotificationParser {
    companion object {
        private val json = Json {
            ignoreUnknownKeys = true
        }

        // Entries whose body is blank are skipped.
        private fun Map<String, String>.parseLocalized(languages: List<String>): Map<String, PushNotificationMessage.Localized> {
            // Languages absent from the payload are dropped. For example, languages [en, ja] with
            // ja's body "  " give a map holding only en.
            return languages.mapNotNull { language ->
                this[language]
                    ?.let { localizedString ->
                        val decoded: PushNotificationMessage.Localized = json.decodeFromString(localizedString)

                        if (decoded.body.isBlank()) {
                            null
                        } else {
                            language to decoded
                        }
                    }
            }.toMap()
        }

        /**
         * Parses remote notification payload and returns [PushNotificationMessage] object.
         * Returns null if a required field is missing or
         * if a localized message couldn't be parsed successfully.
         *
         * @param data - Push notification payload.
         *
         * @param supportedLanguages keys of the localized messages to read from the payload.
         *
         * @return [PushNotificationMessage]?
         */
        fun parsePushNotification(
            data: Map<String, String>,
            supportedLanguages: List<String>,
        ): PushNotificationMessage? {
            // A missing required field or one undecodable localized entry makes the whole result
            // null, not just that language.
            return try {
                PushNotificationMessage(
                    notificationId = data["notificationId"]
                        ?: error("'notificationId' field is missing"),
                    url = data["url"]
                        ?: error("'url' field is missing"),
                    imageUrl = data["imageUrl"],
                    localized = data.parseLocalized(supportedLanguages),
                )
            } catch (e: IllegalStateException) {
                Timber.w("Malformed push notification data. $e")
                null
            } catch (e: SerializationException) {
                Timber.w("Failed to parse localized notification payload. '$e'")
                null
            } catch (e: IllegalArgumentException) {
                Timber.w("Failed to parse localized notification payload. '$e'")
                null
            }
        }
    }
}
