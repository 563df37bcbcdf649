/*
 * Suspends to fetch available price tiers via getAvailablePriceTierList, passing any failure to
 * the caller.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.PriceTier

private suspend fun PackagingViewModel.loadAvailablePriceTierList(): List<PriceTier> =
    getAvailablePriceTierList()
