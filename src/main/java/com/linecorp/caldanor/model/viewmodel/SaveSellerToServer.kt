/*
 * Sends a seller to the service held by the view model. A seller that has finished registration is
 * updated with putSeller; any other seller gets a language tag from the device's default locale
 * and is created with postSeller.
 */
package com.linecorp.caldanor.model.viewmodel

import extension.toAppLanguageTag
import com.linecorp.caldanor.model.Seller
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

internal class SaveSellerToServer(
    private val seller: Seller,
    private val model: MyInformationViewModel,
) : suspend (CoroutineScope) -> Seller {
    override suspend fun invoke(scope: CoroutineScope): Seller {
        val saveToServer: SuspendableCaldaNorService = model.suspendableCaldaNorService
        return if (seller.hasFinishedRegistration) {
            saveToServer.putSeller(seller)
        } else {
            val language: String = Locale.getDefault().toAppLanguageTag()
            // This mutates the passed seller in place, so the caller's object keeps the language
            // afterwards.
            seller.language = language
            saveToServer.postSeller(seller)
        }
    }
}
