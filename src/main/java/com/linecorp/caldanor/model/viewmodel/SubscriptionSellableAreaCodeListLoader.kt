package com.linecorp.caldanor.model.viewmodel

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.rx3.await

// Falls back to an empty list when the subscription info cannot be loaded.
internal suspend fun PackagingViewModel.loadSubscriptionSellableAreaCodeList(): List<String> {
    return try {
        // await suspends until the Rx call resolves and rethrows its error here.
        generalDataManager.getSubscriptionInfo().await().sellableAreaCodes
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        listOf()
    }
}
