/*
 * Loads ObdeNex packages from the repository into a StateFlow of loading, success or error states,
 * and allows only one fetch at a time. The running Job is kept in a field, and calls made while it
 * is active return at once. A completion handler clears the field so that the next call can start
 * a fetch. Response lists are mapped to UI models before they are published.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dratador.ObdeNexPackageRepository
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger2

class ObdeNexPackageViewModel(
    private val obdeNexPackageRepository: ObdeNexPackageRepository,
) : ViewModel() {

    private var fetchObdeNexPackagesJob: Job? = null

    private val _uiState = MutableStateFlow<ObdeNexPackagesUiState>(ObdeNexPackagesUiState.Loading)
    val uiState: StateFlow<ObdeNexPackagesUiState> = _uiState.asStateFlow()

    fun reloadObdeNexPackages(forceFetchRemoteData: Boolean = false) {
        // Drops the call, even a forced one, while a fetch is still running.
        if (fetchObdeNexPackagesJob?.isActive == true) return

        fetchObdeNexPackagesJob = viewModelScope.launch {
            // Loading replaces the shown list when a fetch is forced, when the cache is missing or stale,
            // or when no list has loaded yet.
            val isForceFetchObdeNexPackages = forceFetchRemoteData || obdeNexPackageRepository.isCacheStale()
            if (isForceFetchObdeNexPackages || _uiState.value !is ObdeNexPackagesUiState.Success) {
                _uiState.value = ObdeNexPackagesUiState.Loading
            }

            val fetchResult = runCatching {
                // Only the caller's flag is passed here, so a stale cache alone shows Loading but
                // does not set fetchRemoteData.
                obdeNexPackageRepository.getObdeNexPackages(fetchRemoteData = forceFetchRemoteData)
                    .getOrThrow()
                    .toObdeNexPackageUiModelList()
                    .toPersistentList()
            }.onFailure { reason ->
                Logger2.error(reason, "Failed to load deco frame packages")
            }

            // A failure from the repository Result or from the mapping ends in Error and replaces
            // any list shown before.
            val updated = fetchResult.fold(
                onSuccess = {
                    ObdeNexPackagesUiState.Success(
                        obdeNexPackages = it,
                    )
                },
                onFailure = {
                    ObdeNexPackagesUiState.Error
                }
            )

            _uiState.value = updated
        }.also {
            // Runs on completion, failure or cancellation, so a finished job never keeps the guard
            // above blocking new calls.
            it.invokeOnCompletion { exception ->
                fetchObdeNexPackagesJob = null
            }
        }
    }
}
