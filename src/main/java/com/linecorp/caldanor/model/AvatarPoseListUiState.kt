/*
 * Pose-list screen states: initial, loading, a loaded pose list, or an error carrying its
 * Throwable.
 */
package com.linecorp.caldanor.model

sealed class AvatarPoseListUiState {
    object INITIAL : AvatarPoseListUiState()
    object LOADING : AvatarPoseListUiState()
    data class SUCCESS(val avatarPoseList: List<AvatarPose>) : AvatarPoseListUiState()
    data class ERROR(val exception: Throwable) : AvatarPoseListUiState()
}
