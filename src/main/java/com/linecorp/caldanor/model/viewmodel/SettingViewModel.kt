/*
 * Holds state for a settings screen. loadUserStatus fetches the user status on ioDispatcher and
 * publishes it through uiState. Fetch errors go out once each as Effect values on effect, and the
 * screen still reaches Main with a fallback status. logOut is a separate suspend call that clears
 * several stores in order.
 */
package com.linecorp.caldanor.model.viewmodel

import app.text.source.AccountManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.SellerStatus
import com.linecorp.caldanor.model.SettingItemUiState
import com.linecorp.caldanor.model.UserStatus
import com.linecorp.caldanor.model.ValidSellerStatusString
import com.linecorp.caldanor.model.toSettingItemUiState
import dratador.ObdeNexPackageRepository
import app.lifecycle.GeneralDataManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.imageutil.LanGateway

class SettingViewModel(
    private val accountManager: AccountManager,
    private val generalDataManager: GeneralDataManager,
    private val obdeNexPackageRepository: ObdeNexPackageRepository,
    private val lanUtil: LanGateway,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    companion object {
        /**
         * Fallback status used when getUserStatus throws, so a failed load still produces a Main
         * state.
         */
        val dummySellerNotExistStatus = UserStatus.SellerNotExist(
            rawSellerStatus = SellerStatus(
                status = ValidSellerStatusString.SELLER_NOT_EXIST.statusString,
            )
        )
    }

    /**
     * Unlimited capacity means send never suspends, and receiveAsFlow hands each effect to only
     * one collector.
     */
    private val effectChannel = Channel<Effect>(Channel.UNLIMITED)

    private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = _uiState
    val effect: Flow<Effect> = effectChannel.receiveAsFlow()

    fun loadUserStatus() {
        viewModelScope.launch(ioDispatcher) {
            // On a reload, the current Main content stays on screen instead of switching back to
            // Loading.
            if (_uiState.value !is UiState.Main) {
                _uiState.emit(UiState.Loading)
            }
            val result = runCatching { accountManager.getUserStatus() }
            result.exceptionOrNull()?.let {
                effectChannel.send(Effect.HandleApiError(it))
            }
            // On failure, fall back to a "seller does not exist" status
            val status = result.getOrElse { dummySellerNotExistStatus }
            _uiState.emit(UiState.Main(status.toSettingItemUiState()))
        }
    }

    /**
     * Runs in the caller's coroutine context, and the steps run in order, so an exception from one
     * step skips the remaining ones.
     */
    suspend fun logOut() {
        accountManager.logout()
        generalDataManager.clear()
        obdeNexPackageRepository.clearCache()
        lanUtil.resetLocale()
    }

    sealed class UiState {
        object Loading : UiState()
        data class Main(val itemUiState: SettingItemUiState) : UiState()
    }

    sealed class Effect {
        data class HandleApiError(val throwable: Throwable) : Effect()
    }
}
