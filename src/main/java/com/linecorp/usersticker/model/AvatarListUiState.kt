package com.linecorp.usersticker.model

/**
 * Sealed, so a when over these four states needs no else branch.
 */
internal sealed class AvatarListUiState {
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
