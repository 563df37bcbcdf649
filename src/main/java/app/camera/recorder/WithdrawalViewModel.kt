/*
 * Withdraws the account and then wipes local data, with progress reported as INITIAL, then
 * LOADING, then SUCCESS or ERROR. The remote withdraw must return before anything local is
 * cleared, so a failed withdraw deletes nothing. Local cleanup logs and swallows its own errors,
 * so a partly failed wipe still ends in SUCCESS.
 */
package app.camera.recorder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.lifecycle.GeneralDataManager
import app.prefs.AppPreferences
import app.sticker.tempfile.RootCleaner
import app.text.source.AccountManager

import com.linecorp.caldanor.model.WithdrawalConfirmationUiState

import java.util.concurrent.CancellationException

import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import realm.RealmManager

import app.withdrawal.WithdrawalConstants

import logging.Logger2

internal class WithdrawalViewModel(
    private val accountManager: AccountManager,
    private val appFileManager: RootCleaner,
    private val generalDataManager: GeneralDataManager,
    private val realmManager: RealmManager,
    private val userPreferences: AppPreferences,
) : ViewModel() {

    private val mutableUiState = MutableStateFlow<WithdrawalConfirmationUiState>(WithdrawalConfirmationUiState.INITIAL)

    /**
     * Represents the observable UI state of the withdrawal.
     */
    val uiState: StateFlow<WithdrawalConfirmationUiState> = mutableUiState.asStateFlow()

    private suspend fun deleteLocalUserData() {
        // All four clearing steps share one try, so an exception in one skips the rest; for
        // example, if deleteAll throws, the root folder is not deleted.
        try {
            // clear local data
            generalDataManager.clear()
            userPreferences.clear()
            realmManager.deleteAll()

            // clear files in app
            appFileManager.deleteRootFolder()

        } catch (e: Exception) {
            Logger2.error(e, "Fail to delete all user data in the app.")
        }
    }

    fun withdraw() {
        viewModelScope.launch {
            // LOADING is published before the remote call, so the UI can show progress while it
            // runs.
            mutableUiState.value = WithdrawalConfirmationUiState.LOADING

            try {
                accountManager.withdraw()
                deleteLocalUserData()
                mutableUiState.value = WithdrawalConfirmationUiState.SUCCESS

            } catch (ce: CancellationException) {
                throw ce

            } catch (lce: Exception) {
                // Only a failure from withdraw reaches here, because deleteLocalUserData catches
                // its own exceptions.
                mutableUiState.value = WithdrawalConfirmationUiState.ERROR(lce)
            }
        }
    }

    companion object {
        /**
         * A persistent list cannot be modified, so every caller sees the same six entries.
         */
        val ALLOWED_TYPES = persistentListOf(
            WithdrawalConstants.first,
            WithdrawalConstants.second,
            WithdrawalConstants.third,
            WithdrawalConstants.fourth,
            WithdrawalConstants.fifth,
            WithdrawalConstants.sixth,
        )
    }
}
