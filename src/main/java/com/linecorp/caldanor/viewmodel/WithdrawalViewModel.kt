/*
 * Runs account withdrawal for a confirmation screen and publishes its progress through a state
 * flow. withdraw() starts a coroutine in viewModelScope that sets LOADING and calls the account
 * withdrawal. It then clears local data held in four stores and ends in SUCCESS or ERROR. Errors
 * during local cleanup are only logged, so they never turn a completed withdrawal into ERROR.
 */
package com.linecorp.caldanor.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import av.Logger
import com.linecorp.caldanor.model.WithdrawalConfirmationUiState
import ek.WithdrawalReasonCodes
import gi.GeneralDataManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import np.a_2
import oi.UserPreferences
import qi.RealmManager
import vd.AccountManager
import vh.AppFileManager

internal class WithdrawalViewModel(
    private val accountManager: AccountManager,
    private val appFileManager: AppFileManager,
    private val generalDataManager: GeneralDataManager,
    private val realmManager: RealmManager,
    private val userPreferences: UserPreferences,
) : ViewModel() {
    /**
     * Writable state stays private so that only this view model can move it between INITIAL,
     * LOADING, SUCCESS and ERROR.
     */
    private val mutableUiState = MutableStateFlow<WithdrawalConfirmationUiState>(WithdrawalConfirmationUiState.INITIAL)
    val uiState: StateFlow<WithdrawalConfirmationUiState> = mutableUiState.asStateFlow()

    @Suppress("TooGenericExceptionCaught")
    fun withdraw() {
        viewModelScope.launch {
            mutableUiState.value = WithdrawalConfirmationUiState.LOADING
            try {
                // Local data is deleted only after this call returns. If it throws, nothing local
                // is removed and the state becomes ERROR.
                accountManager.withdraw()
                deleteLocalUserData()
                mutableUiState.value = WithdrawalConfirmationUiState.SUCCESS
            } catch (e: Exception) {
                // Let coroutine cancellation propagate instead of reporting it as an error.
                if (e is CancellationException) {
                    throw e
                }
                mutableUiState.value = WithdrawalConfirmationUiState.ERROR(e)
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun deleteLocalUserData() {
        try {
            // All four steps share one try block, so a failure in one skips every later step.
            generalDataManager.clearAll()
            userPreferences.clear()
            realmManager.deleteAll()
            appFileManager.deleteAllFiles()
        } catch (e: Exception) {
            Logger.logError(e, "Fail to delete all user data in the app.")
        }
    }

    companion object {
        /**
         * Six reason codes in a fixed order, from UNKNOWN to OTHER.
         */
        internal val withdrawalReasonCodes = a_2.b(
            WithdrawalReasonCodes.UNKNOWN,
            WithdrawalReasonCodes.DISRUPTED,
            WithdrawalReasonCodes.UNSATISFYING_SERVICE,
            WithdrawalReasonCodes.NOT_USING,
            WithdrawalReasonCodes.JUST_WANNA,
            WithdrawalReasonCodes.OTHER,
        )
    }
}
