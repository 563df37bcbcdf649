package com.linecorp.caldanor.network.response

import kotlinx.serialization.Serializable

/**
 * Answer to an attachment upload (CaldaNorService.postStickerAttachment). Callers only learn
 * whether the upload succeeded, so it adds nothing to ApiResponse.
 */
@Serializable
class PutAttachmentResponse : ApiResponse()
