/*
 * Runs the seller-and-residence-country lookup and the official account friendship lookup
 * concurrently inside one coroutineScope, then merges both results into a single Triple.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.OfficialAccountFriendship
import com.linecorp.caldanor.model.ResidenceCountry
import com.linecorp.caldanor.model.Seller
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

private suspend fun MyInformationViewModel.loadSellerAndOfficialAccountFriendshipParts():
    Triple<Seller, List<ResidenceCountry>, OfficialAccountFriendship> = coroutineScope {
    val sellerAndResidenceCountryDeferred = async { sellerAndResidenceCountryDeferred() }
    val officialAccountFriendshipDeferred = async { officialAccountFriendshipDeferred() }
    // The seller pair is awaited first; if either child fails, coroutineScope cancels the other
    // and rethrows.
    val (seller, residenceCountries) = sellerAndResidenceCountryDeferred.await()
    val officialAccountFriendship = officialAccountFriendshipDeferred.await()
    Triple(seller, residenceCountries, officialAccountFriendship)
}
