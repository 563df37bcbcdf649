/*
 * Narrows areas to the countries whose codes a campaign lists, and drops any area left with no
 * countries.
 */
@file:JvmName("SellableAreaKt")

package com.linecorp.caldanor.model

fun List<SellableArea>.fillterByParticipatingCampaign(participatingCampaign: Campaign?): List<SellableArea> {
    // With no campaign, the same list is returned unfiltered.
    if (participatingCampaign == null) return this
    return map {
        val list = it.countryList.filter { country ->
            participatingCampaign.sellableAreaCodes.contains(country.code)
        }
        it.copy(
            countryList = list
        )
    }.filter {
        // Example: areas A{JP,US} and B{FR} with campaign codes {JP} give [A{JP}], and B is
        // dropped.
        it.countryList.isNotEmpty()
    }
}
