/*
 * Keeps a residence-country list, the chosen country and a loading flag in three state flows, and
 * merges them into one screen state. loadResidenceList fetches the countries on the injected
 * dispatcher and logs any failure. It then publishes the result, which is null when the fetch
 * threw. If the given code matches an entry, it selects that entry before clearing the flag.
 * selectResidence and resetSelection change the choice directly at any time.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lifecycle.GeneralDataManager
import com.linecorp.caldanor.model.ResidenceCountry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import logging.Logger2

class ResidenceViewModel(
    private val generalDataManager: GeneralDataManager,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Starts as an empty list, so the state reads Empty before any load; null marks a failed
     * fetch.
     */
    private val residenceListFlow = MutableStateFlow<List<ResidenceCountry>?>(emptyList())
    private val selectedResidenceFlow = MutableStateFlow<ResidenceCountry?>(null)
    private val isLoading = MutableStateFlow(false)

    sealed class UiState {
        object Empty : UiState()
        object Error : UiState()
        object Loading : UiState()
        data class Main(
            val selectedResidence: ResidenceCountry? = null,
            val residenceList: List<ResidenceCountry> = emptyList()
        ) : UiState()
    }

    /**
     * Collected only while observed, starting at Empty; Loading wins over every other case, so a
     * failure shows Error only once the flag drops back to false.
     */
    val uiState: StateFlow<UiState> =
        combine(
            residenceListFlow,
            selectedResidenceFlow,
            isLoading
        ) { residenceList, selectedResidence, isLoading ->
            when {
                isLoading -> UiState.Loading
                residenceList == null -> UiState.Error
                residenceList.isEmpty() -> UiState.Empty
                else -> UiState.Main(selectedResidence, residenceList)
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), UiState.Empty)

    fun loadResidenceList(selectedResidenceCode: String? = null) {
        viewModelScope.launch(ioDispatcher) {
            isLoading.emit(true)

            val loadResidenceCountriesResult = kotlin.runCatching {
                generalDataManager.getResidenceCountries()
            }
            loadResidenceCountriesResult.exceptionOrNull()?.let {
                Logger2.log(it, "Failed to load residence list")
            }

            val loadResidenceCountries = loadResidenceCountriesResult.getOrNull()
            residenceListFlow.emit(loadResidenceCountries)

            // With a null code or no matching entry, any earlier selection is kept.
            loadResidenceCountries?.apply {
                find { it.code == selectedResidenceCode }?.let { residenceCountry ->
                    selectResidence(residenceCountry)
                }
            }

            isLoading.emit(false)
        }
    }

    fun resetSelection() {
        // Clearing sets the Main state's selection back to null without touching the list.
        selectedResidenceFlow.value = null
    }

    fun selectResidence(residenceCountry: ResidenceCountry) {
        selectedResidenceFlow.value = residenceCountry
    }

}
