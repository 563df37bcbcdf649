/*
 * Defines the fixed sets of tracking query parameters attached to deep links: four
 * local-notification objects with link push and their own label, and a server-notification class
 * with link serverPush that carries a notificationId. getNotNullQueryParams drops the unset
 * entries, so only the pairs that are present are returned.
 */
package com.linecorp.caldanor.model.tracking

internal sealed class DeepLinkUriQueryParameters(
    link: String,
    label: String? = null,
    notificationId: String? = null
) {

    /**
     * mapOf keeps insertion order, so the returned pairs always follow link, label,
     * notificationId.
     */
    private val paramMap = mapOf(
        QUERY_PARAM_KEY_LINK_SRC to link,
        QUERY_PARAM_KEY_LABEL to label,
        QUERY_PARAM_KEY_NOTIFICATION_ID to notificationId
    )

    object LOCAL_NOTIFICATION_EXIT_BEFORE_CREATE_STICKER :
        DeepLinkUriQueryParameters(link = "push", label = "exit_before_create_sticker")

    object LOCAL_NOTIFICATION_EXIT_AFTER_CREATE_1_4_STICKER :
        DeepLinkUriQueryParameters(link = "push", label = "exit_after_create_1-4_sticker")

    object LOCAL_NOTIFICATION_EXIT_AFTER_CREATE_5_7_STICKER :
        DeepLinkUriQueryParameters(link = "push", label = "exit_after_create_5-7_sticker")

    object LOCAL_NOTIFICATION_EXIT_AFTER_CREATE_8_STICKER :
        DeepLinkUriQueryParameters(link = "push", label = "exit_after_create_8_sticker")

    class SERVER_NOTIFICATION(notificationId: String) :
        DeepLinkUriQueryParameters(link = "serverPush", notificationId = notificationId)

    /**
     * For example, SERVER_NOTIFICATION("42") yields [(link, serverPush), (notificationId, 42)],
     * because its label entry is null and is dropped.
     */
    fun getNotNullQueryParams(): List<Pair<String, String>> =
        paramMap.mapNotNull { (key, value) ->
            value?.let {
                key to value
            }
        }

    companion object {
        const val QUERY_PARAM_KEY_LINK_SRC = "link"
        const val QUERY_PARAM_KEY_LABEL = "label"
        const val QUERY_PARAM_KEY_NOTIFICATION_ID = "notificationId"
    }
}
