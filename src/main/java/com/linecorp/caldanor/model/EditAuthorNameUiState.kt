/*
 * Describes the author-name editing screen as Loading, Error or Main. Only Main carries data, so
 * each helper below returns false for the other two states.
 */
package com.linecorp.caldanor.model

import app.imageutil.WithLanguageName
import kotlinx.collections.immutable.ImmutableList

sealed class EditAuthorNameUiState {
    object Loading : EditAuthorNameUiState()

    object Error : EditAuthorNameUiState()

    data class Main(
        val authorNameWithLanguageList: ImmutableList<WithLanguageName<AuthorName>>,
        val yetAddedLanguageList: List<Language>,
        val isEditMode: Boolean = false,
        val canAllAuthorNamesBeEdited: Boolean = false,
        val nonEditableReason: String? = null,
        val isFullLoading: Boolean = false,
    ) : EditAuthorNameUiState()

    fun isInEditMode(): Boolean {
        return this is Main && isEditMode
    }

    /**
     * Both conditions are needed: an empty yetAddedLanguageList returns false even when
     * canAllAuthorNamesBeEdited is true.
     */
    fun canAddMoreLanguages(): Boolean {
        return this is Main &&
            yetAddedLanguageList.isNotEmpty() &&
            canAllAuthorNamesBeEdited
    }

    fun shouldShowFullLoading(): Boolean {
        return this is Main && isFullLoading
    }
}
