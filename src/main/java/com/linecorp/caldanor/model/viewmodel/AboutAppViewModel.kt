/*
 * Holds the app version string in a StateFlow that shows "-" until a fetch completes. The fetch
 * runs in viewModelScope on the injected dispatcher, retries getAppVersion through retryIO, logs
 * any failure and publishes "-" in that case.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lifecycle.GeneralDataManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.imageutil.retryIO
import logging.Logger2

internal class AboutAppViewModel(
    private val generalDataManager: GeneralDataManager,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {
    private val _versionString: MutableStateFlow<String> = MutableStateFlow("-")
    val versionString: StateFlow<String> = _versionString

    fun fetchLatestVersionString() {
        viewModelScope.launch(ioDispatcher) {
            val retrieveFromServerResult = runCatching {
                retryIO(3, 0L) { generalDataManager.getAppVersion() }
            }
            retrieveFromServerResult.onFailure { e ->
                Logger2.error(e, "Failed to retrieve version from LAN")
            }
            // Emitted after success or failure alike, so each call ends with a fresh value.
            _versionString.emit(retrieveFromServerResult.getOrDefault("-"))

        }
    }
}
