/*
 * Maps each UserStatus case to the string resources shown in the my page empty view. The when is
 * an expression with no else branch, so every case has its own branch. JvmName sets the Java class
 * that holds this extension to MyPageEmptyViewUiStateKt.
 */
@file:JvmName("MyPageEmptyViewUiStateKt")

package com.linecorp.caldanor.model

import app.R

fun UserStatus.toMyPageEmptyViewUiState() = when (this) {
    is UserStatus.SellerNotExist -> {
        // Users with no seller record get the unregistered title and button but the
        // unauthenticated body text.
        MyPageEmptyViewUiState(
            titleStringResId = R.string.app_my_page_unauthenticated_author_name_unregistered_description_title,
            bodyStringResId = R.string.app_my_page_unauthenticated_empty_description_details,
            buttonStringResId = R.string.app_my_page_unauthenticated_author_name_unregistered_button_title,
        )
    }

    is UserStatus.EmailNotVerified, is UserStatus.AuthorNameNotExist -> {
        // An unverified email and a missing author name get identical texts.
        MyPageEmptyViewUiState(
            titleStringResId = R.string.app_my_page_unauthenticated_author_name_unregistered_description_title,
            bodyStringResId = R.string.app_my_page_unauthenticated_author_name_unregistered_description_details,
            buttonStringResId = R.string.app_my_page_unauthenticated_author_name_unregistered_button_title,
        )
    }

    is UserStatus.ReadyForSubmission, is UserStatus.SubmissionSuspended -> {
        // Users who are ready to submit, or whose submission is suspended, see the authenticated
        // empty texts with a reload button.
        MyPageEmptyViewUiState(
            titleStringResId = R.string.app_my_page_authenticated_empty_description_title,
            bodyStringResId = R.string.app_my_page_authenticated_empty_description_details,
            buttonStringResId = R.string.app_common_error_reload_button_title,
        )
    }

    is UserStatus.NotLogin, is UserStatus.Unknown -> {
        // Users who are not logged in, and users with unknown status, get all-null ids.
        MyPageEmptyViewUiState()
    }
}
