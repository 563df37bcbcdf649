package com.linecorp.caldanor.model

import kotlinx.serialization.Serializable

/**
 * Each subclass fixes T to its matching result type, so callers read a typed result. The result is
 * nullable whatever the code.
 */
sealed class LineAvatarApiResponse<T : LineAvatarApiResult> {
    abstract val code: Long
    abstract val message: String
    abstract val result: T?

    @Serializable
    class GetLineAvatarApiResponse(override val code: Long, override val message: String, override val result: LineAvatarApiResult.GetAvatarListApiResult?)
        : LineAvatarApiResponse<LineAvatarApiResult.GetAvatarListApiResult>()
    @Serializable
    class GetLineAvatarStickerUrlApiResponse(override val code: Long, override val message: String, override val result: LineAvatarApiResult.GetAvatarStickerUrlApiResult?)
        : LineAvatarApiResponse<LineAvatarApiResult.GetAvatarStickerUrlApiResult>()
    @Serializable
    class GetLineAvatarStickerImgMetaApiResponse(override val code: Long, override val message: String, override val result: LineAvatarApiResult.GetAvatarStickerImgMetaListApiResult?)
        : LineAvatarApiResponse<LineAvatarApiResult.GetAvatarStickerImgMetaListApiResult>()
    @Serializable
    class GetLineAvatarPoseImgMetaApiResponse(override val code: Long, override val message: String, override val result: LineAvatarApiResult.GetAvatarPoseImgMetaApiResult?)
        : LineAvatarApiResponse<LineAvatarApiResult.GetAvatarPoseImgMetaApiResult>()
    @Serializable
    class GetLineAvatarPosePreviewApiResponse(override val code: Long, override val message: String, override val result: LineAvatarApiResult.GetAvatarPosePreviewApiResult?)
        : LineAvatarApiResponse<LineAvatarApiResult.GetAvatarPosePreviewApiResult>()

    /**
     * Codes 400 to 599 reuse HTTP meanings. Codes 1410 and above are service-specific, covering
     * avatar data, retries, rendering and third-party parts.
     */
    enum class StatusCode(val code: Long) {
        SUCCESS(0), // The request data was processed successfully

        // 400 ~ 599 Codes same as the HTTP status codes.
        INVALID_REQUEST_PARAM(400), // Invalid request parameter
        ACCESS_DENIED(403), // Access Denied
        AVATAR_NOT_FOUND(404), // Avatar not found
        METHOD_NOT_ALLOWED(405), // Method (e.g. GET) not allowed
        CONTENT_TYPE_NOT_SUPPORT(415), // Unsupported content type
        INVALID_REQ_HEADER(420), // Invalid request headers
        DUPLICATE_REQ(421), // Duplicate request
        THUMBNAIL_NOT_FOUND(431), // Thumbnail image not found
        TEMPLATE_NOT_FOUND(432), // Template not found
        SHARE_DENIED(433), // Sharing avatar denied
        SERVICE_INTERNAL_ERROR(500), // Service internal error
        SERVICE_UNAVAILABLE(503), // Service not available
        AVATAR_DOES_NOT_EXIST(1410), // Avatar not exist
        AVATAR_META_DATA_IS_NOT_VALID(1411), // Avatar meta data is not valid
        IMAGE_TEMPLATE_NOTE_FOUND(1412), // Image template not found
        RETRY(1413), // The client is required to retry
        ON_GOING_RENDER(1414), // Rendering still on going
        TIMEOUT(1510), // Rendering time out
        AVATAR_HAS_THIRD_PARTY_PARTS(1511); // Avatar contains third party parts
    }

    /**
     * Only the code is compared with 0. The message and result are not consulted, so a successful
     * response can still carry a null result.
     */
    val isSuccess: Boolean
        get() = code == StatusCode.SUCCESS.code
}
