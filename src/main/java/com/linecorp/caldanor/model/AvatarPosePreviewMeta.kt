/*
 * Serializable preview data: one preview URL plus a list of per-sticker sub-preview entries.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.Serializable

@Serializable
data class AvatarPosePreviewMeta(
    val previewUrl: String,
    val subPreviews: List<AvatarPoseSubPreviewMeta>,
)
