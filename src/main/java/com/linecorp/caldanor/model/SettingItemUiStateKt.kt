/*
 * Maps each UserStatus case to the flags for the settings screen: whether the author-name item
 * shows, whether that name is missing, and whether seller information is missing.
 */
@file:JvmName("SettingItemUiStateKt")

package com.linecorp.caldanor.model

fun UserStatus.toSettingItemUiState(): SettingItemUiState {
    // Used as an expression with no else branch, so the compiler must see every case covered.
    return when (this) {
        is UserStatus.SellerNotExist,
        is UserStatus.EmailNotVerified,
        -> {
            // No seller or an unverified email: only hasNoInformation is set, and the author-name
            // item stays hidden.
            SettingItemUiState(
                showAuthorNameItem = false,
                hasNoAuthorName = false,
                hasNoInformation = true,
            )
        }

        is UserStatus.AuthorNameNotExist -> {
            // The item shows and is flagged because the author name is absent.
            SettingItemUiState(
                showAuthorNameItem = true,
                hasNoAuthorName = true,
                hasNoInformation = false,
            )
        }

        is UserStatus.SubmissionSuspended,
        is UserStatus.ReadyForSubmission,
        -> {
            // A suspended seller still sees the author-name item, the same as a ready one.
            SettingItemUiState(
                showAuthorNameItem = true,
                hasNoAuthorName = false,
                hasNoInformation = false,
            )
        }

        is UserStatus.NotLogin,
        is UserStatus.Unknown,
        -> {
            // These states leave every flag false, the same as the defaults.
            SettingItemUiState(
                showAuthorNameItem = false,
                hasNoAuthorName = false,
                hasNoInformation = false,
            )
        }
    }
}
