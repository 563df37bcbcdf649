/*
 * Serializable Long settings for retrying the pose preview API: wait, duration, times.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.Serializable

@Serializable
data class AvatarPosePreviewApiRetryParams(
    val wait: Long,
    val duration: Long,
    val times: Long,
)
