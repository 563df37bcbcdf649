package com.linecorp.caldanor.model

/**
 * One preview URL plus per-sticker sub-previews; subPreviews may be empty.
 */
data class AvatarPosePreviewMeta(
    val previewUrl: String,
    val subPreviews: List<AvatarPoseSubPreviewMeta>,
)
