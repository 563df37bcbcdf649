/*
 * Turns one snapshot of the latest combined values into a UiState and emits it. Slots are read by
 * position, so the flows must come in this order: loading, saving, seller info, editing seller,
 * validation error, friendship, info option. A wrong order fails with ClassCastException. Slots 2
 * to 6 use nullable casts, so a null there passes through as an absent value.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.OfficialAccountFriendship
import com.linecorp.caldanor.model.ReceiveOfficialAccountInfoOption
import com.linecorp.caldanor.model.Seller
import com.linecorp.caldanor.network.response.ErrorResponse
import kotlinx.coroutines.flow.FlowCollector

class SpecialCombineTransform :
    suspend (FlowCollector<MyInformationViewModel.UiState>, Array<Any?>) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<MyInformationViewModel.UiState>,
        os: Array<Any?>,
    ) {
        val argsArray = os
        // These first two casts are non-null, so a null in slot 0 or 1 throws instead of
        // defaulting to false.
        val isLoading = argsArray[0] as Boolean
        val isSaving = argsArray[1] as Boolean
        val loadedSellerInfo = argsArray[2] as MyInformationViewModel.SellerInfo?
        val editingSeller = argsArray[3] as Seller?
        val validationError = argsArray[4] as ErrorResponse?
        val officialAccountFriendship = argsArray[5] as OfficialAccountFriendship?
        val isReceivingOfficialAccountInfo = argsArray[6] as ReceiveOfficialAccountInfoOption?
        collector.emit(
            MyInformationViewModel.UiState(
                isLoading = isLoading,
                isSaving = isSaving,
                loadedSellerInfo = loadedSellerInfo,
                editingSeller = editingSeller,
                validationError = validationError,
                officialAccountFriendship = officialAccountFriendship,
                isReceivingOfficialAccountInfo = isReceivingOfficialAccountInfo,
            )
        )
    }
}
