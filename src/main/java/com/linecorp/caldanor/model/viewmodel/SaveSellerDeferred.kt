/*
 * Saves a seller through the view model and publishes the outcome to the model's flows and
 * channels. The caller's isSaveSuccess flag is only ever set to false here; success leaves it as
 * the caller set it. On failure nothing else runs after the error is reported. On success the
 * saved seller is pushed to the origin and editing flows, an email-verification dialog may be
 * requested, and StickerEvent.Loaded is posted last.
 */
package com.linecorp.caldanor.model.viewmodel

import app.eventbus.StickerEvent
import network.isValidationError
import network.toErrorResponse
import com.linecorp.caldanor.model.Seller
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class SaveSellerDeferred(
    private val model: MyInformationViewModel,
    private val seller: Seller,
    private val isSaveSuccess: Ref.BooleanRef,
    private val hasSellerFinishedRegistration: Boolean,
) : suspend (CoroutineScope) -> Result<Seller> {
    override suspend fun invoke(scope: CoroutineScope): Result<Seller> {
        // Cancellation is rethrown; any other failure is kept in the result.
        val result = try {
            Result.success(model.saveSellerToServer(seller))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        result.onFailure {
            isSaveSuccess.element = false
            // Only validation errors are turned into an ErrorResponse for the form; every other
            // failure leaves this null and goes out as a HandleApiError effect.
            val errorResponse = if (it.isValidationError()) {
                it.toErrorResponse()
            } else {
                null
            }
            if (errorResponse != null) {
                model.validationErrorFlow.emit(errorResponse)
            } else {
                model.effectChannel.send(MyInformationViewModel.Effect.HandleApiError(it))
            }
        }
        // Returning here skips all success steps, so a failed save never touches the origin or
        // editing seller.
        if (result.isFailure) {
            return result
        }
        // Both flows get the same server-returned seller, so the editing copy starts equal to the
        // saved baseline.
        model.originSellerFlow.emit(result.getOrThrow())
        model.editingSellerFlow.emit(result.getOrThrow())
        // The dialog effect is sent before the sticker event is posted.
        if (!hasSellerFinishedRegistration) {
            model.effectChannel.send(MyInformationViewModel.Effect.ShowEmailVerificationDialog)
        }
        model.appEventBus.post(StickerEvent.Loaded)
        return result
    }
}
