/*
 * Fetches the terms-of-use URL once, when the view model is created, on the injected dispatcher.
 * It exposes the result as a StateFlow that starts out empty.
 */
package com.linecorp.caldanor.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import app.imageutil.LanGateway
import logging.Logger2

class LoginViewModel(
    private val lanUtil: LanGateway,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {
    private val termsOfUseUrlState = MutableStateFlow("")
    val termsOfUseUrl: StateFlow<String> = termsOfUseUrlState.asStateFlow()

    init {
        fetchTermsOfUseUrl()
    }

    private fun fetchTermsOfUseUrl() {
        viewModelScope.launch(ioDispatcher) {
            // Any exception from the gateway is logged and replaced by the empty string, so a
            // failure is emitted like an empty result rather than rethrown.
            runCatching {
                lanUtil.getTermsOfUseUrl()
            }.onFailure { throwable ->
                Logger2.warn(throwable, "Failed to get term of use url")
            }.getOrDefault("").let {
                termsOfUseUrlState.emit(it)
            }
        }
    }
}
