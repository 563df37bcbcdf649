/*
 * Suspends to fetch sellable areas via getSellableAreaList; any exception reaches the caller.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.SellableArea

private suspend fun PackagingViewModel.loadSellableAreaList(): List<SellableArea> =
    getSellableAreaList()
