/*
 * Builds the title, description, large icon and deep-link URI for each local notification; every
 * kind uses the local push channel and the same title resource. Each subclass fills these at
 * construction from a Context and, except NeedToCreateGroup, from a LanviLio's sticker count, main
 * sticker image and id. The private companion assembles the deep links. The scheme, authority and
 * base path come from string resources, and then the sub-paths and the non-null tracking query
 * parameters are appended.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.net.Uri
import com.linecorp.caldanor.model.tracking.DeepLinkUriQueryParameters
import resources.R.string as StringIds

sealed class LocalNotificationContents(
    channel: NotificationChannelConfig,
    title: String,
    description: String,
    largeIconImageFileUri: Uri?,
    deepLinkUri: Uri
) : NotificationContents(
    channel = channel,
    title = title,
    description = description,
    largeIconImageUri = largeIconImageFileUri,
    deepLinkUri = deepLinkUri
) {

    /**
     * There is no group to read, so this kind has no large icon and links to the folder list
     * rather than to one folder.
     */
    class NeedToCreateGroup(context: Context) : LocalNotificationContents(
        NotificationChannelConfig.LOCAL_PUSH_NOTIFICATION_CHANNEL,
        title = context.getString(StringIds.caldaNorPush1Text1),
        description = context.getString(StringIds.caldaNorPush1Text2),
        largeIconImageFileUri = null,
        deepLinkUri = getUriGoToLanviLioList(
            context = context,
            queryParams = DeepLinkUriQueryParameters.LOCAL_NOTIFICATION_EXIT_BEFORE_CREATE_STICKER
        )
    )

    /**
     * Formats the description with the group's current sticker count; the icon is null when the
     * group has no main sticker image.
     */
    class ReadyForSale(context: Context, lanviLio: LanviLio) : LocalNotificationContents(
        NotificationChannelConfig.LOCAL_PUSH_NOTIFICATION_CHANNEL,
        title = context.getString(StringIds.caldaNorPush1Text1),
        description = context.getString(StringIds.caldaNorPush2Text2, lanviLio.stickerCount),
        largeIconImageFileUri = lanviLio.mainStickerImage?.imageFileUri,
        deepLinkUri = getUriGoToExistingStickerList(
            context = context,
            lanviLioId = lanviLio.id,
            queryParams = DeepLinkUriQueryParameters.LOCAL_NOTIFICATION_EXIT_AFTER_CREATE_8_STICKER
        )
    )

    /**
     * Formats the description with how many stickers remain to reach eight: a group with 6 gives
     * 2, and one with 10 gives 0 because the difference is clamped at zero.
     */
    class NeedSomeMoreStickers(context: Context, lanviLio: LanviLio) : LocalNotificationContents(
        NotificationChannelConfig.LOCAL_PUSH_NOTIFICATION_CHANNEL,
        title = context.getString(StringIds.caldaNorPush1Text1),
        description = context.getString(StringIds.caldaNorPush3Text2, (8 - lanviLio.stickerCount).coerceAtLeast(0)),
        largeIconImageFileUri = lanviLio.mainStickerImage?.imageFileUri,
        deepLinkUri = getUriGoToExistingStickerList(
            context = context,
            lanviLioId = lanviLio.id,
            queryParams = DeepLinkUriQueryParameters.LOCAL_NOTIFICATION_EXIT_AFTER_CREATE_5_7_STICKER
        )
    )

    /**
     * Same shape as ReadyForSale, but with its own description resource and tracking parameters.
     */
    class CreatedFewStickers(context: Context, lanviLio: LanviLio) : LocalNotificationContents(
        NotificationChannelConfig.LOCAL_PUSH_NOTIFICATION_CHANNEL,
        title = context.getString(StringIds.caldaNorPush1Text1),
        description = context.getString(StringIds.caldaNorPush4Text2, lanviLio.stickerCount),
        largeIconImageFileUri = lanviLio.mainStickerImage?.imageFileUri,
        deepLinkUri = getUriGoToExistingStickerList(
            context = context,
            lanviLioId = lanviLio.id,
            queryParams = DeepLinkUriQueryParameters.LOCAL_NOTIFICATION_EXIT_AFTER_CREATE_1_4_STICKER
        )
    )

    private companion object {
        // The base-path resource is appended from its second character, so its first character is
        // dropped. appendEncodedPath takes it as already encoded, while appendPath encodes each
        // sub-path. Query parameters follow in the order getNotNullQueryParams yields them.
        private fun getLocalNotificationAppLinkUri(context: Context, subPaths: List<String>, queryParams: DeepLinkUriQueryParameters): Uri {
            return Uri.Builder()
                .scheme(context.getString(StringIds.url_scheme))
                .authority(context.getString(StringIds.application_id))
                .appendEncodedPath(context.getString(StringIds.local_notification_app_link_uri_base_path).substring(1))
                .apply {
                    subPaths.forEach { subPath ->
                        appendPath(subPath)
                    }
                    queryParams.getNotNullQueryParams().forEach {
                        appendQueryParameter(it.first, it.second)
                    }
                }
                .build()
        }

        // Produces the base path plus "folder/<lanviLioId>".
        private fun getUriGoToExistingStickerList(context: Context, lanviLioId: Long, queryParams: DeepLinkUriQueryParameters): Uri {
            return getLocalNotificationAppLinkUri(
                context = context,
                subPaths = mutableListOf("folder", "$lanviLioId"),
                queryParams = queryParams
            )
        }

        // Appends only the "folder" segment after the base path.
        private fun getUriGoToLanviLioList(context: Context, queryParams: DeepLinkUriQueryParameters): Uri {
            return getLocalNotificationAppLinkUri(
                context = context,
                subPaths = listOf("folder"),
                queryParams = queryParams
            )
        }
    }
}
