/*
 * Suspends on getSellerAndResidenceCountry and returns the seller with its residence country list
 * as one Pair.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.ResidenceCountry
import com.linecorp.caldanor.model.Seller

internal suspend fun MyInformationViewModel.sellerAndResidenceCountryDeferred():
    Pair<Seller, List<ResidenceCountry>> {
    return getSellerAndResidenceCountry()
}
