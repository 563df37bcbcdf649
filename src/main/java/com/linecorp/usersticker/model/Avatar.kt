package com.linecorp.usersticker.model

/**
 * All three fields are required and none may be null.
 */
internal data class Avatar(
    val avatarId: String,
    val preview: String,
    val thirdParty: Boolean
)
