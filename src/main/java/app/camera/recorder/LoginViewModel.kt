/*
 * Fetches the terms-of-use URL once, at creation, and publishes it through a state flow that
 * starts empty. The fetch runs on the injected dispatcher, and a failure is logged and published
 * as the same empty value, so observers cannot tell loading from failure.
 */
package app.camera.recorder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.imageutil.LanGateway

import app.logging.Logger2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(private val lanUtil: LanGateway, private val ioDispatcher: CoroutineDispatcher) : ViewModel() {

    private val mutableTermsOfUseUrl = MutableStateFlow("")
    val termsOfUseUrl = mutableTermsOfUseUrl.asStateFlow()

    init {
        fetchTermsOfUseUrl()
    }

    private fun fetchTermsOfUseUrl() {
        viewModelScope.launch(ioDispatcher) {
            // runCatching turns any exception from the gateway into a failed Result instead of
            // letting it end the coroutine.
            val urlResult = runCatching {
                lanUtil.getTermsOfUseUrl()
            }
            urlResult.onFailure {
                Logger2.error(it, "Failed to get term of use url")
            }
            val url = urlResult.getOrDefault("")
            mutableTermsOfUseUrl.emit(url)
        }
    }
}
