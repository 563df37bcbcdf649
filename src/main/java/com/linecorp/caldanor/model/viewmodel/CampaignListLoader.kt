/*
 * Suspends to fetch campaigns via getCampaignList; unlike the author-name loader, failures are not
 * caught.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.Campaign

private suspend fun PackagingViewModel.loadCampaignList(): List<Campaign> = getCampaignList()
