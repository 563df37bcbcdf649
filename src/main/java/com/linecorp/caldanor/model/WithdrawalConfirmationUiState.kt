/*
 * Screen states for withdrawal confirmation: idle, loading, done, or failed carrying the thrown
 * Throwable.
 */
package com.linecorp.caldanor.model

sealed class WithdrawalConfirmationUiState {
    object INITIAL : WithdrawalConfirmationUiState()
    object LOADING : WithdrawalConfirmationUiState()
    object SUCCESS : WithdrawalConfirmationUiState()
    data class ERROR(val e: Throwable) : WithdrawalConfirmationUiState()
}
