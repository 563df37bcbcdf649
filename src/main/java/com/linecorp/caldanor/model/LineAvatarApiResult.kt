/*
 * Serializable payloads for the result field of LineAvatarApiResponse, one subclass per avatar
 * call; sealing the class lets a when over results be exhaustive.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.Serializable

sealed class LineAvatarApiResult {
    @Serializable
    data class GetAvatarListApiResult(
        val avatarLimitation: Long,
        val avatarList: List<Avatar>
    ) : LineAvatarApiResult()

    @Serializable
    data class GetAvatarStickerUrlApiResult(
        val stickerUrl: String
    ) : LineAvatarApiResult()

    @Serializable
    data class GetAvatarStickerImgMetaListApiResult(
        val metaList: List<AvatarStickerImgMeta>
    ) : LineAvatarApiResult()

    /**
     * The sticker ids are kept as strings, as the server sends them.
     */
    @Serializable
    data class GetAvatarPoseImgMetaApiResult(
        val packageId: String,
        val stickerVersion: String,
        val stickerIds: List<String>
    ) : LineAvatarApiResult()

    /**
     * Both fields are nullable, so a result may hold a preview, retry parameters, both or neither.
     */
    @Serializable
    data class GetAvatarPosePreviewApiResult(
        val previewMeta: AvatarPosePreviewMeta?,
        val retryParams: AvatarPosePreviewApiRetryParams?
    ) : LineAvatarApiResult()
}
