/*
 * Open holder for one notification's channel, texts, optional large icon and deep link.
 */
package com.linecorp.caldanor.model

import android.net.Uri

open class NotificationContents(
    val channel: NotificationChannelConfig,
    val title: String?,
    val description: String,
    val largeIconImageUri: Uri?,
    val deepLinkUri: Uri,
)
