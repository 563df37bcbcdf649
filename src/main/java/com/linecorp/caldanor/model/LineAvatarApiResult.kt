package com.linecorp.caldanor.model

sealed class LineAvatarApiResult {
    /**
     * avatarLimitation is reported separately from avatarList, so it need not equal the list size.
     */
    data class GetAvatarListApiResult(
        val avatarLimitation: Long,
        val avatarList: List<Avatar>
    ) : LineAvatarApiResult()

    data class GetAvatarStickerUrlApiResult(
        val stickerUrl: String
    ) : LineAvatarApiResult()

    data class GetAvatarStickerImgMetaListApiResult(
        val metaList: List<AvatarStickerImgMeta>
    ) : LineAvatarApiResult()

    data class GetAvatarPoseImgMetaApiResult(
        val packageId: String,
        val stickerVersion: String,
        val stickerIds: List<String>
    ) : LineAvatarApiResult()

    /**
     * Either field may be null, so callers must check each one before use.
     */
    data class GetAvatarPosePreviewApiResult(
        val previewMeta: AvatarPosePreviewMeta?,
        val retryParams: AvatarPosePreviewApiRetryParams?
    ) : LineAvatarApiResult()
}
