/*
 * Sends the receive-info option to the server, emitting the returned friendship on success, or
 * clearing the caller's success flag and posting an API error effect on failure.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.ReceiveOfficialAccountInfoOption
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

private suspend fun MyInformationViewModel.saveSellerRequest(
    option: ReceiveOfficialAccountInfoOption,
    isSaveSuccess: Ref.BooleanRef,
) {
    // Cancellation is rethrown; any other exception becomes a failed result
    val result = try {
        Result.success(
            saveReceiveOAInfoSettingToServer(
                isReceiveInfo = option.value,
            )
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
    result.onFailure { exception ->
        isSaveSuccess.element = false
        effectChannel.send(MyInformationViewModel.Effect.HandleApiError(exception))
    }.onSuccess { variable ->
        officialAccountFriendshipFlow.emit(variable)
    }
}
