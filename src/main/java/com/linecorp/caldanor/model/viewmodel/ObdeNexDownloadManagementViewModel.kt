/*
 * Exposes the downloaded ObdeNex list to a screen as a StateFlow of loading, success or error
 * states. One-off effects go out on a SharedFlow. loadDownloadedObdeNexList fetches the list from
 * the store and replaces the state. deleteDownloadedObdeNex acts only while a Success state is
 * shown: it marks that state as deleting and passes each target to the store. It then reloads
 * without showing Loading, so a new Success or Error state is built from the store.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.ObdeNex
import dratador.ObdeNexStore
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger2

class ObdeNexDownloadManagementViewModel(
    private val obdeNexRepository: ObdeNexStore,
) : ViewModel() {
    private val uiStateFlow =
        MutableStateFlow<ObdeNexDownloadManagementUiState>(ObdeNexDownloadManagementUiState.Loading)
    val uiState: StateFlow<ObdeNexDownloadManagementUiState> = uiStateFlow.asStateFlow()

    /**
     * Has no replay, so an effect emitted while no collector is active is dropped.
     */
    private val effectFlow = MutableSharedFlow<ObdeNexDownloadManagementEffect>()
    val effect: SharedFlow<ObdeNexDownloadManagementEffect> = effectFlow.asSharedFlow()

    fun deleteDownloadedObdeNex(targets: List<ObdeNex>) {
        viewModelScope.launch {
            // Does nothing unless a list is shown, so a call during Loading or Error is ignored.
            val prevUiState = uiStateFlow.value as? ObdeNexDownloadManagementUiState.Success ?: return@launch
            uiStateFlow.value = prevUiState.copy(isDeleting = true)

            // The first failing target stops the loop, so later targets are never passed to the
            // store. A single DeletionFailed is emitted for the whole batch.
            kotlin.runCatching {
                targets.forEach {
                    obdeNexRepository.updateObdeNex(it)
                }
            }.onFailure {
                effectFlow.emit(ObdeNexDownloadManagementEffect.DeletionFailed)
            }
            // Skips the Loading state, so the old list stays visible until the reloaded Success or
            // Error replaces it.
            loadDownloadedObdeNexList(showLoadingProgress = false)
        }
    }

    fun loadDownloadedObdeNexList(showLoadingProgress: Boolean = true) {
        viewModelScope.launch {
            if (showLoadingProgress) {
                uiStateFlow.value = ObdeNexDownloadManagementUiState.Loading
            }

            uiStateFlow.value = runCatching {
                obdeNexRepository.getDownloadedObdeNex()
            }.fold(
                onSuccess = {
                    ObdeNexDownloadManagementUiState.Success(
                        obdeNexList = it.toImmutableList(),
                    )
                },
                onFailure = {
                    Logger2.error(it)
                    ObdeNexDownloadManagementUiState.Error
                }
            )
        }
    }
}
