package com.linecorp.caldanor.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import av.a_2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.k0_2
import kotlinx.coroutines.launch
import util.LanUtil

class LoginViewModel(
    private val lanUtil: LanUtil,
    private val ioDispatcher: k0_2,
) : ViewModel() {
    private val termsOfUseUrlState = MutableStateFlow("")
    val termsOfUseUrl: StateFlow<String> = termsOfUseUrlState.asStateFlow()

    init {
        fetchTermsOfUseUrl()
    }

    /**
     * On failure the error is logged and an empty string is emitted, the same value observers hold
     * before the fetch finishes.
     */
    private fun fetchTermsOfUseUrl() {
        viewModelScope.launch(ioDispatcher) {
            runCatching {
                lanUtil.getTermsOfUseUrl()
            }.onFailure { throwable ->
                a_2.f(throwable, "Failed to get term of use url")
            }.getOrDefault("").let {
                termsOfUseUrlState.emit(it)
            }
        }
    }
}
