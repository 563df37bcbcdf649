/*
 * Holds an editable list of sticker metadata entries, one per language code, and publishes it as a
 * state flow. loadEditMetaDataUiState seeds the list and fetches the language catalogue.
 * addMetaFor, remove and update each copy the current list, change the copy and emit a new
 * UiState. UiState derives the name-paired entries and the languages not yet used. A failed fetch
 * sets isError and sends a one-off effect on a separate shared flow.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.imageutil.WithLanguageName
import app.lifecycle.GeneralDataManager

import com.linecorp.caldanor.model.Language
import com.linecorp.caldanor.model.StickerMeta

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await

import logging.Logger2

class EditStickerMetaDataViewModel(
    private val generalDataManager: GeneralDataManager,
) : ViewModel() {
    sealed class Effect {
        data class HandleApiError(val error: Throwable) : Effect()
    }

    data class UiState(
        val isLoading: Boolean = false,
        val isError: Boolean = false,
        val stickerMetaList: List<StickerMeta>,
        val languageList: List<Language> = emptyList()
    ) {
        /**
         * Codes already present; yetAddedLanguageList filters against these.
         */
        private val currentAddedLanguageCodeList = stickerMetaList.map { it.language }
        /**
         * Entries whose code is absent from languageList are dropped, so this is empty while
         * loading or after a fetch error.
         */
        val stickerMetaListWithLanguageName =
            stickerMetaList.mapNotNull { meta ->
                languageList.find { (languageCode) -> languageCode == meta.language }
                    ?.let { WithLanguageName(meta, it.name) }
            }
        /**
         * For example, languages en, ja and ko with entries for en and ja leave only ko.
         */
        val yetAddedLanguageList = languageList.filter { it.code !in currentAddedLanguageCodeList }
    }

    /**
     * Starts in loading with no entries until loadEditMetaDataUiState runs.
     */
    private val uiStateFlow = MutableStateFlow(UiState(isLoading = true, stickerMetaList = emptyList()))
    val uiState = uiStateFlow.asStateFlow()

    /**
     * With no replay, an effect emitted while nothing collects is lost.
     */
    private val effectFlow = MutableSharedFlow<Effect>()
    val effect = effectFlow.asSharedFlow()

    fun addMetaFor(language: Language) {
        viewModelScope.launch {
            val newStickerMetaList = uiStateFlow.value.stickerMetaList.toMutableList()
            // No duplicate check is made, so the same code can be added twice.
            newStickerMetaList.add(StickerMeta(language = language.code))
            uiStateFlow.emit(
                uiStateFlow.value.copy(
                    stickerMetaList = newStickerMetaList
                )
            )
        }
    }

    fun loadEditMetaDataUiState(stickerMetaList: List<StickerMeta>) {
        viewModelScope.launch {
            // The loading state is shown with the given entries while the fetch suspends.
            uiStateFlow.emit(
                UiState(
                    isLoading = true,
                    stickerMetaList = stickerMetaList
                )
            )
            try {
                val languages = generalDataManager.getLanguages().await()
                uiStateFlow.emit(
                    UiState(
                        stickerMetaList = stickerMetaList,
                        languageList = languages
                    )
                )
            } catch (e: Exception) {
                Logger2.e(e)
                uiStateFlow.emit(
                    UiState(
                        isLoading = false,
                        isError = true,
                        stickerMetaList = stickerMetaList
                    )
                )
                effectFlow.emit(Effect.HandleApiError(e))
            }
        }
    }


    fun remove(stickerMeta: StickerMeta) {
        viewModelScope.launch {
            val newStickerMetaList = uiStateFlow.value.stickerMetaList.toMutableList()
            // Removes the first element equal to stickerMeta; the list is unchanged if none
            // matches.
            newStickerMetaList.remove(stickerMeta)
            uiStateFlow.emit(
                uiStateFlow.value.copy(stickerMetaList = newStickerMetaList)
            )
        }
    }


    fun update(metaIndex: Int, metaDataType: MetaDataType, value: String) {
        viewModelScope.launch {
            val newStickerMetaList = uiStateFlow.value.stickerMetaList.toMutableList()
            // metaIndex refers to stickerMetaList, not the name-paired list, and an out-of-range
            // index throws inside the coroutine.
            val meta = newStickerMetaList[metaIndex]
            val copy = when (metaDataType) {
                MetaDataType.Title -> meta.copy(title = value)
                MetaDataType.Description -> meta.copy(description = value)
            }
            newStickerMetaList[metaIndex] = copy
            uiStateFlow.emit(uiStateFlow.value.copy(stickerMetaList = newStickerMetaList))
        }
    }
}
