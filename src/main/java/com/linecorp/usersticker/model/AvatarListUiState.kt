/*
 * States for loading an avatar list: initial, loading, success with avatars and a maximum count,
 * or error.
 */
package com.linecorp.usersticker.model

import com.linecorp.caldanor.model.Avatar

sealed class AvatarListUiState {
    object INITIAL : AvatarListUiState()

    object LOADING : AvatarListUiState()

    data class SUCCESS(
        val avatarList: List<Avatar>,
        val avatarMaxCount: Long,
    ) : AvatarListUiState()

    data class ERROR(
        val e: Throwable
    ) : AvatarListUiState()
}
