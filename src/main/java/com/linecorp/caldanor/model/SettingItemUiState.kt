/*
 * Three settings-screen flags, all false by default, filled in by toSettingItemUiState.
 */
package com.linecorp.caldanor.model

data class SettingItemUiState(
    val showAuthorNameItem: Boolean = false,
    val hasNoAuthorName: Boolean = false,
    val hasNoInformation: Boolean = false,
)
